/*
 * Walks the forgotten-password flow opened from the forced-login screen. The steps are the phone
 * number, the code the backend issues, a new password, and the result page's login button. Each
 * step is detected by waiting for one of the next step's views to appear in the same activity. The
 * wrong-code test types a code that always differs from the one issued. It expects the backend's
 * WRONG_CODE toast, with the new-password input never appearing.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.melritia.AppTestSupport;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AccountArea;
import backend.AppDriver;
import backend.BackendServer;

/** Retrieving a forgotten password by phone from the forced-login screen. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest {
    /**
     * The launch list position tapped to open the forced-login screen, used as both the position
     * and the id.
     */
    private static final int ACCOUNT_LOGIN = 3;

    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    private Activity retrieve() throws Exception {
        Activity launch = AppTestSupport.launch();
        ListView list = (ListView) launch.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(ACCOUNT_LOGIN, null, list), ACCOUNT_LOGIN, ACCOUNT_LOGIN);
        Activity forceLogin = AppDriver.follow(launch);
        // A tap on the retrieve link starts the retrieve screen, which follow then returns.
        forceLogin.findViewById(R.id.user_pw_retrievePW).performClick();
        return AppDriver.follow(forceLogin);
    }

    /** Step 1: the phone number; the stand-in sends a code. */
    private String sendCode(Activity retrieve, String phone) throws Exception {
        ((EditText) retrieve.findViewById(R.id.user_name_input)).setText(phone);
        retrieve.findViewById(R.id.nextBtn).performClick();
        // The code is read only after the step-two input appears, that is, after the app has
        // handled the response to the code request.
        AppTestSupport.waitFor(() -> retrieve.findViewById(R.id.retrievePW_input_phone_code) != null);
        return server.area(AccountArea.class).lastCode(phone);
    }

    @Test
    public void threeStepsThenLoginWithNewPassword() throws Exception {
        server = AppTestSupport.startBackend();
        Activity retrieve = retrieve();
        assertTrue(retrieve instanceof ForceRetrievePasswordActivity);
        // the retry and not-bound notes belong to the binding check, which this way never makes
        assertTrue(!retrieve.findViewById(R.id.textView).isShown() && !retrieve.findViewById(R.id.changePW_setPW_hint).isShown());

        String code = sendCode(retrieve, "13800000003");
        ((EditText) retrieve.findViewById(R.id.retrievePW_input_phone_code)).setText(code);
        retrieve.findViewById(R.id.submit).performClick();
        // The setinput field appears only once the code has been accepted.
        AppTestSupport.waitFor(() -> retrieve.findViewById(R.id.setinput) != null);
        ((EditText) retrieve.findViewById(R.id.setinput)).setText("carol456");
        retrieve.findViewById(R.id.submit).performClick();
        // Waits for the result page's hint view, which shows that the new password was accepted.
        AppTestSupport.waitFor(() -> retrieve.findViewById(R.id.resultLogin_hint_tv) != null);

        retrieve.findViewById(R.id.loginBtn).performClick();
        AppTestSupport.waitFor(retrieve::isFinishing);
        // The default false makes the assertion fail when the isLogin extra is missing.
        assertTrue(shadowOf(retrieve).getResultIntent().getBooleanExtra("isLogin", false));
    }

    @Test
    public void wrongCodeStaysOnStepTwo() throws Exception {
        server = AppTestSupport.startBackend();
        Activity retrieve = retrieve();
        String code = sendCode(retrieve, "13800000003");
        ((EditText) retrieve.findViewById(R.id.retrievePW_input_phone_code)).setText(code.equals("000000") ? "111111" : "000000");
        retrieve.findViewById(R.id.submit).performClick();
        AppTestSupport.waitFor(() -> AccountArea.WRONG_CODE.equals(ShadowToast.getTextOfLatestToast()));
        // The new-password input must still be absent, so the flow stays on step two.
        assertTrue(retrieve.findViewById(R.id.setinput) == null);
    }
}
