/*
 * Exercises the saved-account list opened from settings, with Alice (10001) and Bob (10002) on a
 * backend that each test starts. addBob walks the add-account path, including handing the login
 * screen's result back to the list by hand, and both tests run it before they reopen the list.
 * Rows are read by asking the adapter for fresh views, so the checks see the adapter's data rather
 * than the rows the ListView has laid out.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** The saved accounts of the settings screen: add one, switch between them, delete one. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountListActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /**
     * Asks the adapter for a new row view with nothing to reuse and reads the nickname text from
     * it.
     */
    private static String nickname(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.personal_info_nickname))
                .getText().toString();
    }

    /** Adds Bob through the list's login screen; returns the settings screen the list closed to. */
    private Activity addBob(MainActivity main) throws Exception {
        // The list is opened through the settings entry, using the helper in ChangePwActivityTest.
        Activity switcher = ChangePwActivityTest.open(main, R.id.setting_switch_account_rLayout);
        assertTrue(switcher instanceof SwitchAccountListActivity);
        switcher.findViewById(R.id.add).performClick();
        Activity login = AppDriver.follow(switcher);
        ((EditText) login.findViewById(R.id.user_name_input)).setText("10002");
        ((EditText) login.findViewById(R.id.user_pw_input)).setText("bob123");
        login.findViewById(R.id.loginBtn).performClick();
        // Robolectric does not deliver activity results by itself. The test waits for login to
        // finish, then passes its result code and intent to the list under the intent the list
        // started for a result.
        AppTestSupport.waitFor(login::isFinishing);
        shadowOf(switcher).receiveResult(shadowOf(switcher).getNextStartedActivityForResult().intent,
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // After a successful add the list closes, and the server already reports Bob online.
        assertTrue(switcher.isFinishing());
        assertTrue(server.isOnline("10002"));
        return switcher;
    }

    @Test
    public void addAnAccountThenSwitchBack() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        addBob(main);

        Activity switcher = ChangePwActivityTest.open(main, R.id.setting_switch_account_rLayout);
        ListView list = (ListView) switcher.findViewById(R.id.listView);
        // In the reopened list the newest account comes first: Bob at 0, Alice at 1.
        assertEquals("Bob", nickname(list, 0));
        assertEquals("Alice", nickname(list, 1));
        // Tapping Alice's row switches accounts. The list closes and the saved uid becomes 10001,
        // and the test polls until the server has her online again.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppTestSupport.waitFor(switcher::isFinishing);
        assertEquals("10001", UserInfoPrefs.getInstance(main).getString("uid"));
        AppTestSupport.waitFor(() -> server.isOnline("10001"));
    }

    @Test
    public void deletingTheCurrentAccountLogsOut() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        addBob(main);

        Activity switcher = ChangePwActivityTest.open(main, R.id.setting_switch_account_rLayout);
        ListView list = (ListView) switcher.findViewById(R.id.listView);
        // Edit mode makes the rows' delete buttons act.
        switcher.findViewById(R.id.editBtn).performClick();
        // Alice (not current) goes; the list keeps Bob
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        assertEquals(2, list.getAdapter().getCount()); // Bob and the add-account footer
        assertFalse(switcher.isFinishing());
        // Bob is the current one: deleting him logs out
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        // Deleting the current account closes the list and clears both the login flag and the
        // saved uid.
        assertTrue(switcher.isFinishing());
        assertFalse(MemberPrefs.getInstance(main).getIfUserLogin());
        assertEquals("", UserInfoPrefs.getInstance(main).getString("uid"));
    }
}
