/*
 * Opens a live room from the home grid's first cell and checks the room's scoreboard for two
 * periods. rows reads the scoreboard fragment currently shown and flattens every adapter row into
 * a name followed by its gold, so each expected list alternates names and amounts. The server
 * field is shared with @After, which stops the backend.
 */
package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.HomeTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** A live room's scoreboard: who gave the anchor most, by period. */
@RunWith(RobolectricTestRunner.class)
public class ScoreboardFragmentTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void theRoomsScoreboardListsItsGiversByPeriod() throws Exception {
        server = HomeTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        GridView grid = HomeTestSupport.fragment(main, LiveTypeFragment.class).refreshGridView.getRefreshableView();
        AppTestSupport.waitFor(() -> grid.getChildCount() == 4);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // follow returns the activity that the grid click started.
        Activity room = AppDriver.follow(main);
        assertEquals(LiveActivity.class, room.getClass());

        room.findViewById(R.id.live_scoreboard).performClick();
        AppDriver.run(200);
        // the week first
        AppTestSupport.waitFor(() -> rows(room).equals(Arrays.asList("Alice", "500", "Bob", "100")));
        // Taps the first label of rankArray2Live to switch period; in that period only one giver
        // is listed.
        AppTestSupport.tapText(HomeTestSupport.fragment((android.support.v4.app.FragmentActivity) room, AllScoreboard2LiveFragment.class).getView(), room.getResources().getStringArray(R.array.rankArray2Live)[0]);
        AppTestSupport.waitFor(() -> rows(room).equals(Arrays.asList("Alice", "500")));
    }

    /** Name and gold of each row of the shown period. */
    private static List<String> rows(Activity room) {
        List<String> rows = new ArrayList<String>();
        ScoreboardFragment shown = HomeTestSupport.shownFragment((android.support.v4.app.FragmentActivity) room, ScoreboardFragment.class);
        // Before the fragment or its view exists, an empty list comes back, so waitFor keeps
        // polling instead of failing.
        if (shown == null || shown.getView() == null) {
            return rows;
        }
        // every row of the list, also those below the screen's end (a PK bar leaves it less room)
        for (ListView list : HomeTestSupport.views(shown.getView(), ListView.class)) {
            // Each row is built through the adapter's getView with no view to reuse, not read from
            // the list's children; a null adapter ends the loop at once.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Rows without the name view are skipped, so names and amounts stay paired.
                if (row.findViewById(R.id.live_scoreboard_lv_item_name) != null) {
                    rows.add(((TextView) row.findViewById(R.id.live_scoreboard_lv_item_name)).getText().toString());
                    rows.add(((TextView) row.findViewById(R.id.live_scoreboard_lv_item_count)).getText().toString());
                }
            }
        }
        return rows;
    }
}
