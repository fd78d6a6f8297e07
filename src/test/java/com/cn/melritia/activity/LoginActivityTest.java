/*
 * Drives password login and registration starting from the main screen's Me tab. openLogin seeds a
 * saved username, a stale password and a login type of 2, then waits for the launched main screen
 * to drop its login flag. After that, tapping Me follows into LoginActivity. Robolectric does not
 * hand a finished screen's result to its parent, so returnTo does that step by hand, child first
 * and then each parent. assertMeTabOpens then checks that the user is online over IM and that the
 * Me tab opens.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountArea;
import backend.AppDriver;
import backend.BackendServer;

/** Password login from the main screen's Me tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer server;
    private MainActivity main;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /** The saved password was changed elsewhere: the main screen opens logged out; the Me tab asks to log in. */
    private Activity openLogin() throws Exception {
        server = AppTestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        UserInfoPrefs.getInstance(app).putString("username", "10002");
        UserInfoPrefs.getInstance(app).putString("pw2", "old-password");
        MemberPrefs.getInstance(app).setIfUserLogin(true);
        MemberPrefs.getInstance(app).setLoginType(2);
        main = (MainActivity) AppTestSupport.launch();
        // The automatic login with "old-password" is refused, which clears the flag; only then
        // does the Me tab lead to the login screen.
        AppTestSupport.waitFor(() -> !MemberPrefs.getInstance(main).getIfUserLogin());

        main.findViewById(R.id.main_tab_me).performClick();
        Activity login = AppDriver.follow(main);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** Hands the result of the screen it started back to the activity. */
    private static void returnTo(Activity parent, Activity child) {
        // Pairs the parent's next started-for-result intent with the child's result code and
        // intent; call it only after the child has finished and set its result.
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Back on the main screen the Me tab opens: logged in over IM too. */
    private void assertMeTabOpens(String uid) throws Exception {
        // Being online on the server shows that the IM login finished, not just the HTTP one.
        AppTestSupport.waitFor(() -> server.isOnline(uid));
        main.findViewById(R.id.main_tab_me).performClick();
        AppDriver.run(500);
        // While logged out, the same tap opened the login screen; now the main screen switches to
        // tab 4 instead.
        assertEquals(4, main.currentTab);
    }

    @Test
    public void refusesAWrongPasswordThenLogsIn() throws Exception {
        Activity login = openLogin();
        ((EditText) login.findViewById(R.id.user_name_input)).setText("10002");
        ((EditText) login.findViewById(R.id.user_pw_input)).setText("wrong-pw");
        login.findViewById(R.id.loginBtn).performClick();
        // The toast must equal the server's WRONG_LOGIN text, so the message comes from the
        // server's reply.
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(BackendServer.WRONG_LOGIN, ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.user_pw_input)).setText("bob123");
        login.findViewById(R.id.loginBtn).performClick();
        AppTestSupport.waitFor(login::isFinishing);
        returnTo(main, login);
        assertMeTabOpens("10002");
    }

    @Test
    public void registeringFromTheLoginScreenReturnsLoggedIn() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.user_register).performClick();
        Activity register = AppDriver.follow(login);
        ((EditText) register.findViewById(R.id.user_name_input)).setText("newbie@example.com");
        register.findViewById(R.id.register_get_phoneCode).performClick();
        // The server keeps the last code it sent per address, and the test types that code in as
        // the user would from the email.
        AppTestSupport.waitFor(() -> server.area(AccountArea.class).lastCode("newbie@example.com") != null);
        ((EditText) register.findViewById(R.id.register_code_input)).setText(server.area(AccountArea.class).lastCode("newbie@example.com"));
        ((EditText) register.findViewById(R.id.user_pw_input)).setText("newbie1");
        register.findViewById(R.id.confirm).performClick();
        // The view that shows the result hint only exists once registration succeeds, so waiting
        // for it waits for the server's reply.
        AppTestSupport.waitFor(() -> register.findViewById(R.id.resultLogin_hint_tv) != null);
        register.findViewById(R.id.loginBtn).performClick();
        AppTestSupport.waitFor(register::isFinishing);

        // Results unwind in order: register to login, then login finishes and hands its result to
        // main.
        returnTo(login, register);
        AppTestSupport.waitFor(login::isFinishing);
        returnTo(main, login);
        // A new account's uid is assigned by the server, so it is read back from the saved user
        // prefs.
        assertMeTabOpens(UserInfoPrefs.getInstance(main).getString("uid"));
    }
}
