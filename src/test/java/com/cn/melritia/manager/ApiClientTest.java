/*
 * Points the app at a port that nothing listens on and checks that a login request ends in the
 * callback's onFailure, not onSuccess. The callback records into one-element arrays, which the
 * anonymous class can write and the test method can read afterwards.
 */
package com.cn.melritia.manager;

import static org.junit.Assert.assertTrue;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.manager.callback.ResponseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A request that can't reach the server reaches the callback's failure. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Slot 0 holds the first onSuccess parameter, or stays null if success never comes.
     */
    private final String[] answer = new String[1];
    private final boolean[] failed = new boolean[1];

    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(Object... params) {
            answer[0] = (String) params[0];
        }

        @Override
        public void onFailure() {
            failed[0] = true;
        }
    };

    @Test
    public void unreachableServerReachesOnFailure() throws Exception {
        // Loopback port 1 normally refuses connections, so the failure can arrive well within the
        // 2000 ms timeout.
        AppTestSupport.app().serviceUrl = "http://127.0.0.1:1";
        ApiClient.getInstance(MelritiaApplication.getInstance())
                .requestLoginWithTimeout(2000, "10001", "alice123", false, callback);
        AppTestSupport.waitFor(() -> failed[0]);
        // onSuccess must not have run at all.
        assertTrue(answer[0] == null);
    }
}
