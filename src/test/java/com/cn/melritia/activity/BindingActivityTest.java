/*
 * Drives the settings screen's binding flow end to end against a fake backend under Robolectric.
 * Each test starts the backend, logs in a seeded account, opens a settings row through
 * ChangePwActivityTest.open and walks the two-step form. Verification codes are not typed by hand
 * but read back from the backend's AccountArea, which keeps the last code issued per account. The
 * server field is set inside each test and stopped after it.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AccountArea;
import backend.AppDriver;
import backend.BackendServer;

/** Binding an e-mail and re-binding a phone from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class BindingActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /**
     * Returns the latest code the backend issued for this phone or address, so it must be called
     * only after the step that asked for one.
     */
    private String code(String account) {
        return server.area(AccountArea.class).lastCode(account);
    }

    /** Step 1 (new address) and step 2 (its code). */
    private void bindNew(Activity binding, String account) throws Exception {
        // Step 1's input may not be inflated yet, so the test waits for it before typing.
        AppTestSupport.waitFor(() -> binding.findViewById(R.id.phoneET) != null);
        ((EditText) binding.findViewById(R.id.phoneET)).setText(account);
        binding.findViewById(R.id.nextBtn).performClick();
        // The complete button belongs to step 2, so its appearance means the new account was
        // accepted and a code was sent; only then is code(account) read.
        AppTestSupport.waitFor(() -> binding.findViewById(R.id.complete) != null);
        ((EditText) binding.findViewById(R.id.securityCodeET)).setText(code(account));
        binding.findViewById(R.id.complete).performClick();
    }

    private static String boundShown(Activity binding) throws Exception {
        // Waits for the view showing the bound account, then returns its text for the caller to
        // compare.
        AppTestSupport.waitFor(() -> binding.findViewById(R.id.binding_resetSource) != null);
        return ((TextView) binding.findViewById(R.id.binding_resetSource)).getText().toString();
    }

    @Test
    public void bindsAnEmail() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10003", "carol123");
        Activity binding = ChangePwActivityTest.open(main, R.id.setting_bindingEmail_rLayout);
        assertTrue(binding instanceof BindingActivity);

        bindNew(binding, "carol@example.com");
        assertEquals("carol@example.com", boundShown(binding));
    }

    @Test
    public void rebindsThePhoneAfterConfirmingTheOldOne() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        // This row opens the phone binding; for a user who already has a phone bound, the screen
        // first shows that number.
        Activity binding = ChangePwActivityTest.open(main, R.id.setting_mission_rLayout);
        assertEquals("13800000001", boundShown(binding));

        // Rebinding first proves the old number: request its code, let 500 ms of driver time pass
        // for the reply, then confirm with the code of 13800000001 before step 1 for the new
        // number.
        binding.findViewById(R.id.binding_changeBtn).performClick();
        binding.findViewById(R.id.binding_getCode).performClick();
        AppDriver.run(500);
        ((EditText) binding.findViewById(R.id.securityCodeET)).setText(code("13800000001"));
        binding.findViewById(R.id.confirm).performClick();
        bindNew(binding, "13900000077");
        assertEquals("13900000077", boundShown(binding));
    }

    @Test
    public void phoneOfAnotherAccountIsRefused() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("20001", "luna123");
        Activity binding = ChangePwActivityTest.open(main, R.id.setting_mission_rLayout);
        // Luna's screen starts at step 1 with no old number to confirm; 13800000002 is taken by
        // another seeded account.
        AppTestSupport.waitFor(() -> binding.findViewById(R.id.phoneET) != null);
        ((EditText) binding.findViewById(R.id.phoneET)).setText("13800000002");
        binding.findViewById(R.id.nextBtn).performClick();
        AppTestSupport.waitFor(() -> AccountArea.BOUND_ELSEWHERE.equals(ShadowToast.getTextOfLatestToast()));
        // The refusal keeps the screen on step 1, so the step 2 button was never inflated.
        assertTrue(binding.findViewById(R.id.complete) == null);
    }
}
