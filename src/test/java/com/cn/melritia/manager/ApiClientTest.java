package com.cn.melritia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.manager.callback.ResponseCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Requests go through HttpTask to the backend; answers and failures reach the callback. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private BackendServer server;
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

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void loginAnswerReachesOnSuccess() throws Exception {
        server = AppTestSupport.startBackend();
        ApiClient.getInstance(MelritiaApplication.getInstance())
                .requestLoginWithTimeout(5000, "10001", "alice123", false, callback);
        AppTestSupport.waitFor(() -> answer[0] != null);
        Result result = JsonUtil.parseJSonObject(Result.class, answer[0]);
        assertEquals(0, result.status);
        UserBaseInfo user = JsonUtil.parseJSonObject(UserBaseInfo.class, answer[0]);
        assertEquals("Alice", user.getNickName());
    }

    @Test
    public void unreachableServerReachesOnFailure() throws Exception {
        AppTestSupport.app().serviceUrl = "http://127.0.0.1:1";
        ApiClient.getInstance(MelritiaApplication.getInstance())
                .requestLoginWithTimeout(2000, "10001", "alice123", false, callback);
        AppTestSupport.waitFor(() -> failed[0]);
        assertTrue(answer[0] == null);
    }
}
