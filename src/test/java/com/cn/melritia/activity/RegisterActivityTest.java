/*
 * Reaches the register screen through the forced-login screen, which is opened from the launch
 * screen's list. The form is filled with the code the backend last recorded for the account. The
 * phone test goes on through the result page's login button. It hands the register screen's result
 * back to the forced-login screen by hand, then checks the next screen, that the new uid is online
 * and the stored login type. The other tests check the password field's eye toggle, and that an
 * email already registered is refused with the backend's message and no result page.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowToast;

import backend.AccountArea;
import backend.AppDriver;
import backend.BackendServer;

/** Registering from the forced-login screen with a code the stand-in sends. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * The list position tapped on the launch screen; it is passed as both the position and the id.
     */
    private static final int ACCOUNT_LOGIN = 3;

    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    private Activity forceLogin() throws Exception {
        Activity launch = AppTestSupport.launch();
        ListView list = (ListView) launch.findViewById(R.id.listView);
        // getView builds a row view for that position so that performItemClick has a view to hand
        // to the listener.
        list.performItemClick(list.getAdapter().getView(ACCOUNT_LOGIN, null, list), ACCOUNT_LOGIN, ACCOUNT_LOGIN);
        return AppDriver.follow(launch);
    }

    /** Fills the form: gets the code sent to the account, types it and the password, submits. */
    private void register(Activity register, String account, String password) throws Exception {
        ((EditText) register.findViewById(R.id.user_name_input)).setText(account);
        register.findViewById(R.id.register_get_phoneCode).performClick();
        // The code request is asynchronous, so the test waits until the backend has recorded a
        // code for this account. The 300 ms run then lets the screen handle the response before
        // the code is typed.
        AppTestSupport.waitFor(() -> server.area(AccountArea.class).lastCode(account) != null);
        AppDriver.run(300);
        ((EditText) register.findViewById(R.id.register_code_input)).setText(server.area(AccountArea.class).lastCode(account));
        ((EditText) register.findViewById(R.id.user_pw_input)).setText(password);
        register.findViewById(R.id.confirm).performClick();
        // The outcome of confirm is not awaited here. Callers either wait for the result page or
        // read the latest toast.
        AppDriver.run(1000);
    }

    @Test
    public void phoneRegistrationLogsInAndOpensMain() throws Exception {
        server = AppTestSupport.startBackend();
        Activity forceLogin = forceLogin();
        forceLogin.findViewById(R.id.user_register).performClick();
        Activity register = AppDriver.follow(forceLogin);
        assertTrue(register instanceof ForceRegisterActivity);

        register(register, "13900000009", "newpass1");
        // the result page logs the new account in
        AppTestSupport.waitFor(() -> register.findViewById(R.id.resultLogin_hint_tv) != null);
        register.findViewById(R.id.loginBtn).performClick();
        AppTestSupport.waitFor(register::isFinishing);
        // The register screen's result code and intent are passed to forceLogin's onActivityResult
        // by hand, matched to the intent forceLogin started for result. Robolectric does not
        // deliver results between activities by itself.
        shadowOf(forceLogin).receiveResult(shadowOf(forceLogin).getNextStartedActivityForResult().intent,
                shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        Activity main = AppDriver.follow(forceLogin);
        // a new account first edits its profile, over the main screen
        assertTrue(main instanceof FirstLoginEditActivity || main instanceof MainActivity);
        // The uid is read from the preferences the login wrote. The test then waits for the
        // backend to report that uid online.
        String uid = UserInfoPrefs.getInstance(main).getString("uid");
        AppTestSupport.waitFor(() -> server.isOnline(uid));
        // Login type 1 must be stored after the new account logs in.
        assertEquals(1, MemberPrefs.getInstance(main).getLoginType());
    }

    /** Taps the field's right-hand icon, where MyEditText takes a tap for it. */
    private static void tapEye(EditText field) {
        // A single ACTION_UP at x = width - 1 and mid-height falls inside the right edge. Down
        // time, event time and meta state are all 0.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 1, field.getHeight() / 2f, 0));
    }

    @Test
    public void eyeShowsTheTypedPasswordAndHidesItAgain() throws Exception {
        server = AppTestSupport.startBackend();
        Activity forceLogin = forceLogin();
        forceLogin.findViewById(R.id.user_register).performClick();
        EditText password = (EditText) AppDriver.follow(forceLogin).findViewById(R.id.user_pw_input);
        password.setText("secret12");
        tapEye(password);
        // getLayout().getText() returns the text as drawn, so the typed password shows only while
        // no password transformation applies. The first tap must show it and the second must hide
        // it again.
        assertEquals("secret12", password.getLayout().getText().toString());
        tapEye(password);
        assertNotEquals("secret12", password.getLayout().getText().toString());
    }

    @Test
    public void existingEmailIsRefused() throws Exception {
        server = AppTestSupport.startBackend();
        Activity forceLogin = forceLogin();
        forceLogin.findViewById(R.id.user_register).performClick();
        Activity register = AppDriver.follow(forceLogin);

        register(register, "bob@example.com", "another1");
        // The toast must match the backend's ACCOUNT_EXISTS text exactly.
        assertEquals(AccountArea.ACCOUNT_EXISTS, ShadowToast.getTextOfLatestToast());
        assertTrue(register.findViewById(R.id.resultLogin_hint_tv) == null);
    }
}
