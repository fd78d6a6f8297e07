/*
 * Walks the report flow in a live room against a local backend. The more menu opens
 * LiveReportDialog. A submit with no reason selected only shows a hint toast and stores nothing.
 * After the second reason is picked and text is typed, a submit closes the dialog and leaves one
 * report on the backend's LiveArea, whose fields are then read back.
 */
package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LiveRoomDriver;
import com.ymts.wwzb.R;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;
import backend.LiveArea;

/** Reporting the anchor from the live room. */
@RunWith(RobolectricTestRunner.class)
public class LiveReportDialogTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void reportNeedsAReasonAndReachesTheStandIn() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        room.findViewById(R.id.live_more).performClick();
        room.findViewById(R.id.live_more_report).performClick();
        Dialog report = LiveRoomDriver.shown(LiveReportDialog.class);
        assertNotNull(report);
        // Lets the dialog load its reason grid before the submit and the grid taps.
        AppDriver.run(300);

        report.findViewById(R.id.submit).performClick();
        // Without a reason the submit is stopped in the app: the hint toast shows and the backend
        // receives no report.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_report_select_type_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(server.area(LiveArea.class).reports().isEmpty());

        GridView types = (GridView) report.findViewById(R.id.live_report_type_gridView);
        // The grid's second child is the reason that later arrives as types 2.
        types.getChildAt(1).findViewById(R.id.report_item_tv).performClick();
        ((EditText) report.findViewById(R.id.live_report_explain)).setText("Shows ads all night");
        report.findViewById(R.id.submit).performClick();
        AppTestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.report_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // A successful report dismisses the dialog as well as showing the success toast.
        assertFalse(report.isShowing());
        Map<String, Object> made = server.area(LiveArea.class).reports().get(0);
        assertEquals("10001", made.get("from"));
        assertEquals("20001", made.get("anchor"));
        // The reason at grid position 1 is sent as the string 2.
        assertEquals("2", made.get("types"));
        assertEquals("Shows ads all night", made.get("text"));
    }
}
