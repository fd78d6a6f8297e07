/*
 * Logs in with a phone number and password, starting from the account-login row of the launch
 * screen. It checks that the login screen and the launch screen both finish, that MainActivity
 * opens, that the server sees 10001 online, and that the stored login type is 1.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.util.MemberPrefs;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** Password login from the force-launch screen. */
@RunWith(RobolectricTestRunner.class)
public class ForceLoginActivityTest {
    /**
     * Position of the account-login row in the launch screen's list; clicking it opens
     * ForceLoginActivity.
     */
    private static final int ACCOUNT_LOGIN = 3;

    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void phoneLoginOpensTheMainScreen() throws Exception {
        server = AppTestSupport.startBackend();
        Activity launch = AppTestSupport.launch();
        ListView list = (ListView) launch.findViewById(R.id.listView);
        // Builds the row's view from the adapter so the click has a view to report; the position
        // doubles as the item id.
        list.performItemClick(list.getAdapter().getView(ACCOUNT_LOGIN, null, list), ACCOUNT_LOGIN, ACCOUNT_LOGIN);
        Activity login = AppDriver.follow(launch);
        assertTrue(login instanceof ForceLoginActivity);

        ((EditText) login.findViewById(R.id.user_name_input)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_pw_input)).setText("alice123");
        login.findViewById(R.id.loginBtn).performClick();
        // Login finishes its own screen before MainActivity is started, so the main screen is
        // picked up only after waiting for that.
        AppTestSupport.waitFor(login::isFinishing);
        Activity main = AppDriver.follow(login);
        assertTrue(main instanceof MainActivity);
        // A successful login also closes the launch screen, so back does not return to it.
        assertTrue(launch.isFinishing());
        AppTestSupport.waitFor(() -> server.isOnline("10001"));
        // Phone and password login is recorded with login type 1.
        assertEquals(1, MemberPrefs.getInstance(main).getLoginType());
    }
}
