/*
 * Logs in through the launch screen's list entry at position DEVICE, enters a live room from the
 * home grid, and checks that after six seconds there the app opens ChangeNameSysAutoLoginActivity.
 * The nickname typed in that screen must reach the backend under the uid the app stored.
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
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountArea;
import backend.AppDriver;
import backend.BackendServer;

/** A device account entering a live room is asked once a day to pick a nickname. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNameSysAutoLoginActivityTest {
    /**
     * Position in the launch screen's list that the test clicks; the adapter view at this position
     * is built only to pass to performItemClick.
     */
    private static final int DEVICE = 4;

    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void deviceAccountInARoomChangesItsNickname() throws Exception {
        server = AppTestSupport.startBackend();
        Activity launch = AppTestSupport.launch();
        ListView list = (ListView) launch.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(DEVICE, null, list), DEVICE, DEVICE);
        // The launch screen finishes once login starts, and follow returns the MainActivity it
        // started; the login itself is confirmed through MemberPrefs.
        AppTestSupport.waitFor(launch::isFinishing);
        MainActivity main = (MainActivity) AppDriver.follow(launch);
        AppTestSupport.waitFor(() -> MemberPrefs.getInstance(main).isLogin());
        Activity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();

        // The nickname prompt comes only after time in the room, so 6000 ms of driver time passes
        // before following the room.
        AppDriver.run(6000);
        Activity change = AppDriver.follow(room);
        assertTrue(change instanceof ChangeNameSysAutoLoginActivity);
        ((EditText) change.findViewById(R.id.user_name_input)).setText("Night Owl");
        change.findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(change::isFinishing);
        assertEquals("Night Owl", server.area(AccountArea.class).nickname(UserInfoPrefs.getInstance(main).getString("uid")));
    }
}
