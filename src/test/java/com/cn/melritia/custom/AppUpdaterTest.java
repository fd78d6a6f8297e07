package com.cn.melritia.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.ForbidActivity;
import com.cn.melritia.dialog.UpdateDialog;
import com.ymts.wwzb.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;

/** The checks the main screen makes at start: a newer version to download, a banned account. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        server = AppTestSupport.startBackend();
        server.offerAppVersion("1.1.0", "Faster rooms", null);
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);

        dialog.findViewById(R.id.confirm).performClick();
        final Intent[] install = new Intent[1];
        AppTestSupport.waitFor(() -> {
            Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
    }

    @Test
    public void bannedAccountOpensTheForbidScreen() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        server.setBanned("10001", true);
        // The next start of the main screen on this phone makes the ban check.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        AppTestSupport.waitFor(() -> shadowOf(again.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ForbidActivity.class, AppDriver.follow(again).getClass());
    }
}
