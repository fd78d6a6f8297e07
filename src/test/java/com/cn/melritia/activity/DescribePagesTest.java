/*
 * Checks that four description pages open and show their expected table text, with a logged-in app
 * talking to a local backend. The guard page is reached through the UI: the Me tab, the guard
 * list, the "续费" button, the GuardOpenedDialog it brings up, and that dialog's why link. The
 * peach-plan, clock-in and parking pages are started directly with an Intent through open, so the
 * live room does not have to be driven. The test starts its own server, and the @After method
 * shuts it down.
 */
package com.cn.melritia.activity;

import static com.cn.melritia.AppTestSupport.findText;
import static com.cn.melritia.MeTestSupport.openMeTab;
import static com.cn.melritia.MeTestSupport.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.dialog.GuardOpenedDialog;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;

/** The description pages: guard (from the guard renewal), peach plan, clock-in and parking. */
@RunWith(RobolectricTestRunner.class)
public class DescribePagesTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void theDescriptionPagesShowTheirTables() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        openMeTab(main);
        // tap returns the activity that the click starts, so the guard list becomes the starting
        // point for the renewal click.
        Activity guards = tap(main, main.findViewById(R.id.me_guard_layout));
        findText(guards.getWindow().getDecorView(), "续费").performClick();
        // Lets the app run for 500 so that the dialog opened by the renewal click is showing
        // before getLatestDialog is read.
        AppDriver.run(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuardOpenedDialog);
        // The why link inside the guard dialog is what starts GuardDescribeActivity, so the tap is
        // made from the guard list activity.
        Activity guard = tap(guards, ShadowDialog.getLatestDialog().findViewById(R.id.guardOpened_why));
        assertTrue(guard instanceof GuardDescribeActivity);
        assertNotNull(findText(guard.getWindow().getDecorView(), "黄金守护"));

        // the live room and its parking dialog open these
        assertNotNull(findText(open(main, MitaoDescribeActivity.class).getWindow().getDecorView(), "蜜桃计划"));
        assertNotNull(findText(open(main, ClockDescribeActivity.class).getWindow().getDecorView(), "真爱粉"));
        assertNotNull(findText(open(main, GrabSpacesDescribeActivity.class).getWindow().getDecorView(), "兰博基尼"));
    }

    /**
     * Starts the page from the given activity, picks up the started screen with AppDriver.follow,
     * and fails unless it is an instance of the requested class.
     */
    private static Activity open(Activity from, Class<? extends Activity> page) throws Exception {
        from.startActivity(new Intent(from, page));
        Activity shown = AppDriver.follow(from);
        assertTrue(page.isInstance(shown));
        return shown;
    }
}
