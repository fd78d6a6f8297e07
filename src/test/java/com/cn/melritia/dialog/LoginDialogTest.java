/*
 * Covers a visitor in a live room. After a minute in the room a LoginRemindDialog appears; its
 * link leads through ExtLoginDialog to LoginDialog, and a phone-number login replaces the guest
 * uid with user 10001 in room 30001's member list. The second test shows that following as a
 * visitor opens the login options, and that the wechat choice ends in WxInstallDialog when that
 * app is missing.
 */
package com.cn.melritia.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LiveRoomDriver;
import com.cn.melritia.util.MemberPrefs;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** The live room of a visitor: the login prompt, and logging in from inside the room. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void visitorIsRemindedAndLogsInWithHisAccountInTheRoom() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = LiveRoomDriver.launchAsVisitor();
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        // The guest uid the backend handed out, kept so the test can check later that it left the
        // room.
        String guest = server.lastGuestUid();
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains(guest));

        // The app runs for 60000 ms; the remind dialog is expected only after this wait.
        AppDriver.run(60000);
        Dialog remind = LiveRoomDriver.shown(LoginRemindDialog.class);
        assertNotNull(remind);
        remind.findViewById(R.id.tv_login_remind).performClick();
        Dialog options = LiveRoomDriver.shown(ExtLoginDialog.class);
        assertNotNull(options);
        options.findViewById(R.id.loginBtn).performClick();
        Dialog login = LiveRoomDriver.shown(LoginDialog.class);
        assertNotNull(login);
        ((EditText) login.findViewById(R.id.user_name_input)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_pw_input)).setText("alice123");
        login.findViewById(R.id.loginBtn).performClick();

        // Logging in from inside the room swaps the member: the account joins and the guest uid is
        // dropped.
        AppTestSupport.waitFor(() -> server.roomMembers("30001").contains("10001"));
        assertFalse(server.roomMembers("30001").contains(guest));
        assertTrue(MemberPrefs.getInstance(room).getIfUserLogin());
    }

    @Test
    public void visitorFollowingIsOfferedLoginsAndWechatStartsWechatLogin() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = LiveRoomDriver.launchAsVisitor();
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();
        // For a visitor, the follow button opens the login options.
        room.findViewById(R.id.live_attention).performClick();
        Dialog options = LiveRoomDriver.shown(ExtLoginDialog.class);
        assertNotNull(options);

        options.findViewById(R.id.extLogin_wechat).performClick();
        // Gives the wechat login time to find that the app is missing and show the install prompt.
        AppDriver.run(500);
        // WeChat is not installed on this phone: its login asks to install it
        assertNotNull(LiveRoomDriver.shown(WxInstallDialog.class));
    }
}
