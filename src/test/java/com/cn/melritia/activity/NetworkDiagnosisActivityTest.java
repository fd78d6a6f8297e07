/*
 * Drives the network diagnosis screen, opened from the settings entry, against a backend started
 * for each test. It checks the report text, the failure toast, and what the backend stores when
 * the report is sent. Send is tapped twice. With no contact typed, the contact field must show an
 * error and nothing may be stored. With contact and problem filled in, exactly one report must be
 * stored for the logged-in account. The server field is shared with the @After method, so the
 * backend is stopped even when an assertion fails.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.AppDriver;
import backend.BackendServer;
import backend.SettingsArea;

/** Network diagnosis from the settings: the checks' report, and sending it with a contact. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneActivityManager.class)
public class NetworkDiagnosisActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void reportShowsThePingFailureAndIsSentWithAContact() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Activity settings = Screens.fromMeTab(main, R.id.me_setting);
        settings.findViewById(R.id.setting_networkDiagnose_rLayout).performClick();
        // follow returns the activity that the tap on the settings row started, which is the
        // diagnosis screen.
        final Activity diagnosis = AppDriver.follow(settings);
        final TextView report = (TextView) diagnosis.findViewById(R.id.network_diagnosis_message);
        // the report is shown and the send button enabled once the checks are done
        AppTestSupport.waitFor(() -> diagnosis.findViewById(R.id.network_diagnosis_commit).isEnabled());

        // no ping command here: each host's part of the report is the app's own failure text
        String text = report.getText().toString();
        assertTrue(text.contains("System Available Memory Size"));
        // A split limit of -1 keeps trailing empty strings, so the piece count minus one is the
        // number of occurrences even when the text ends with the marker. For example, "xMyM" split
        // on "M" gives ["x","y",""], and 3 - 1 = 2. Here four occurrences are required.
        assertEquals(4, text.split("NetworkPing App Exception", -1).length - 1);
        assertTrue(ShadowToast.showedToast(diagnosis.getString(R.string.toast_netWorkNotGood)));

        // The area is taken once, before the first send, so both the refused send and the accepted
        // send are checked against the same store.
        SettingsArea area = server.area(SettingsArea.class);
        diagnosis.findViewById(R.id.network_diagnosis_commit).performClick();
        // A refused send has nothing to wait for, so a fixed run of 500 ms lets the click's work
        // settle before checking.
        AppDriver.run(500);
        assertNotNull(((EditText) diagnosis.findViewById(R.id.network_diagnosis_contact)).getError());
        // An empty list proves that the missing contact stops the upload itself, not only that an
        // error is shown.
        assertTrue(area.diagnoses("10001").isEmpty());

        ((EditText) diagnosis.findViewById(R.id.network_diagnosis_contact)).setText("alice@example.com");
        ((EditText) diagnosis.findViewById(R.id.network_diagnosis_problem)).setText("Rooms keep buffering");
        diagnosis.findViewById(R.id.network_diagnosis_commit).performClick();
        final String sent = diagnosis.getString(R.string.networkDiagnose_submit_succeed);
        // The upload finishes asynchronously, so the test waits for the success toast rather than
        // checking at once.
        AppTestSupport.waitFor(() -> ShadowToast.showedToast(sent));
        List<Object> reports = area.diagnoses("10001");
        assertEquals(1, reports.size());
        Map<?, ?> sentReport = (Map<?, ?>) reports.get(0);
        assertEquals("alice@example.com", sentReport.get("a"));
        // The value under "b" is compared as the string "1", not as a number.
        assertEquals("1", sentReport.get("b"));
        assertEquals("Rooms keep buffering", sentReport.get("c"));
        // The report text itself is checked only by its leading prefix, because the rest varies
        // with the device's state.
        assertTrue(((String) sentReport.get("d")).startsWith("sysMemoryS："));
    }
}
