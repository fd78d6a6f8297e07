/*
 * Checks the home page's per-type channel tabs. Tapping a type label shows a LiveNewTypeFragment
 * whose grid lists that type's anchors, and tapping a cell starts LiveActivity for that anchor's
 * room. The names helper reads the visible texts of the shown fragment's grid, so each cell adds
 * its anchor's name followed by the count shown in it.
 */
package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.HomeTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.ymts.wwzb.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppDriver;
import backend.BackendServer;

/** The home page's channels by live type, one tab each. */
@RunWith(RobolectricTestRunner.class)
public class LiveNewTypeFragmentTest {
    /**
     * Assigned in the test and passed to AppTestSupport.stop after it.
     */
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void eachTypeTabListsItsAnchorsAndOpensTheirRooms() throws Exception {
        server = HomeTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");

        AppTestSupport.tapText(main.getWindow().getDecorView(), main.getResources().getStringArray(R.array.defaultLiveTypeArrays)[2]);
        // Waits for four texts, two cells of name and count, before comparing their order.
        AppTestSupport.waitFor(() -> names(main).size() == 4);
        // The type at index 2 lists two anchors, shown with counts 128 and 32, in that order.
        assertEquals(Arrays.asList("Luna", "128", "Zoe", "32"), names(main));

        AppTestSupport.tapText(main.getWindow().getDecorView(), main.getResources().getStringArray(R.array.defaultLiveTypeArrays)[1]);
        // The type at index 1 holds one anchor, with a count of 0.
        AppTestSupport.waitFor(() -> names(main).equals(Arrays.asList("Kai", "0")));
        GridView grid = HomeTestSupport.shownFragment(main, LiveNewTypeFragment.class).refreshGridView.getRefreshableView();
        // The first cell must start LiveActivity carrying both the room id 30003 and the anchor's
        // id 20003 as targetId.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("30003", room.getStringExtra("roomId"));
        assertEquals("20003", room.getStringExtra("targetId"));
    }

    /** Names and audience counts of the shown type tab's grid. */
    private static java.util.List<String> names(MainActivity main) {
        LiveNewTypeFragment shown = HomeTestSupport.shownFragment(main, LiveNewTypeFragment.class);
        // Returns an empty list while no type tab is shown, so a waitFor condition compares false
        // instead of throwing.
        if (shown == null) {
            return java.util.Collections.emptyList();
        }
        // All visible texts of the grid are returned, so any further label in a cell would change
        // the expected lists.
        return AppDriver.visibleText(shown.refreshGridView.getRefreshableView());
    }
}
