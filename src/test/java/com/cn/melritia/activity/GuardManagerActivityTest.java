/*
 * Opens the guard list from the Me tab with user 10001 logged in. It checks that each guarded
 * anchor's row shows the gold or silver guard text from resources and a time-left text, and that
 * the empty-list layout stays hidden. Rows are found by the anchor's name through rowText.
 */
package com.cn.melritia.activity;

import static com.cn.melritia.AppTestSupport.inRow;
import static com.cn.melritia.MeTestSupport.openMeTab;
import static com.cn.melritia.MeTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The anchors I guard, with the kind of guard and the time left. */
@RunWith(RobolectricTestRunner.class)
public class GuardManagerActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void listsTheAnchorsIGuardAndTheirTerms() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        openMeTab(main);
        Activity guards = tap(main, main.findViewById(R.id.me_guard_layout));
        assertTrue(guards instanceof GuardManagerActivity);
        View root = guards.getWindow().getDecorView();
        // Guard type texts are compared with the app's resources, so the test does not depend on
        // the language of the display text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.guard_manager_gold_guard), rowText(root, "Zoe", R.id.guard_manager_rv_item_guardType));
        // The time field is only checked to include "19天23小时", not matched in full.
        assertTrue(rowText(root, "Zoe", R.id.guard_manager_rv_item_time).contains("19天23小时"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.guard_manager_silver_guard), rowText(root, "Mia", R.id.guard_manager_rv_item_guardType));
        assertTrue(rowText(root, "Mia", R.id.guard_manager_rv_item_time).contains("2天23小时"));
        // The no-data layout is hidden because the list has anchors.
        assertEquals(View.GONE, guards.findViewById(R.id.notData_layout).getVisibility());
    }

    /**
     * Finds the view with the given id inside the row that shows the anchor's name, and returns
     * its text; the id must belong to a TextView or the cast fails.
     */
    private static String rowText(View root, String anchor, int id) {
        return ((TextView) inRow(root, anchor, id)).getText().toString();
    }
}
