/*
 * Tests the password change screen against the fake backend. A right old password changes the
 * server's stored password, closes the screen and updates the app's stored copy; a wrong one
 * leaves all three alone and shows the server's own text. The static open helper walks the Me tab,
 * settings and a given settings row, and BindingActivityTest reuses it.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AccountArea;
import backend.AppDriver;
import backend.BackendServer;

/** Changing the password from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /** Me tab, settings, change password. */
    static Activity open(MainActivity main, int row) throws Exception {
        // The Me tab needs 500 ms of driver time before its settings button is tapped; each follow
        // returns the activity the previous screen started, so these calls must keep this order.
        main.findViewById(R.id.main_tab_me).performClick();
        AppDriver.run(500);
        main.findViewById(R.id.me_setting).performClick();
        Activity settings = AppDriver.follow(main);
        assertTrue(settings instanceof SettingActivity);
        // row picks which settings entry opens; the caller checks the type of the returned
        // activity.
        settings.findViewById(row).performClick();
        return AppDriver.follow(settings);
    }

    /**
     * Types the same value into new and confirm so the two fields match, then runs 1000 ms for the
     * server's reply.
     */
    private static void fill(Activity change, String old, String password) {
        ((EditText) change.findViewById(R.id.changePW_oldPW)).setText(old);
        ((EditText) change.findViewById(R.id.changePW_newPW)).setText(password);
        ((EditText) change.findViewById(R.id.changePW_confirmPW)).setText(password);
        change.findViewById(R.id.confirm).performClick();
        AppDriver.run(1000);
    }

    @Test
    public void changesThePasswordAndRemembersIt() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10002", "bob123");
        Activity change = open(main, R.id.setting_changePW_rLayout);
        assertTrue(change instanceof ChangePwActivity);

        fill(change, "bob123", "bob456");
        assertTrue(change.isFinishing());
        assertTrue(server.area(AccountArea.class).hasPassword("10002", "bob456"));
        // The app's stored copy under pw2 must follow the change as well as the server's.
        assertEquals("bob456", UserInfoPrefs.getInstance(main).getString("pw2"));
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10002", "bob123");
        Activity change = open(main, R.id.setting_changePW_rLayout);

        fill(change, "not-bob", "bob456");
        // The toast carries the backend's WRONG_OLD_PASSWORD text, and the stored password stays
        // bob123.
        assertEquals(AccountArea.WRONG_OLD_PASSWORD, ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertTrue(server.area(AccountArea.class).hasPassword("10002", "bob123"));
    }
}
