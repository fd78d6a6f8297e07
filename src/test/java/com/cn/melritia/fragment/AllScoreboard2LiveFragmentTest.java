/*
 * Opens the live room's ranking tab as viewer 10001 and checks it against data seeded on the
 * server. The intimacy line must equal the app's own string resource formatted with "500". The
 * rows of every list in the tab, gathered through LiveRoomDriver.rows, must contain each
 * contributor's name followed by the amount they gave.
 */
package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.HomeTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LiveRoomDriver;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppDriver;
import backend.BackendServer;

/** The ranking (contribution) tab of the live room, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AllScoreboard2LiveFragmentTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void rankingTabShowsWhatTheViewerGaveTheAnchorAndTheContributors() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        // The tap switches the room to the scoreboard fragment, and the short run lets it build
        // its views before they are read.
        room.findViewById(R.id.live_scoreboard).performClick();
        AppDriver.run(500);

        TextView intimacy = (TextView) room.scoreboardFragment.getView().findViewById(R.id.live_scoreboard_intimacy);
        // The expected text comes from the string resource, so a change of wording in the resource
        // does not break the test.
        AppTestSupport.waitFor(() -> intimacy.getText().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.live_scoreboard_intimacy_OnTheList, "500")));
        // every row of the lists, also those below the screen's end (a PK bar leaves it less room)
        String board = "";
        // Every ListView under the fragment is joined into one text, so it does not matter which
        // list holds a given row.
        for (ListView list : HomeTestSupport.views(room.scoreboardFragment.getView(), ListView.class)) {
            board += LiveRoomDriver.rows(list);
        }
        // Rows are matched as a name, a newline and an amount; the whole board is the failure
        // message.
        assertTrue(board, board.contains("Alice\n500\n"));
        assertTrue(board, board.contains("Bob\n100\n"));
    }
}
