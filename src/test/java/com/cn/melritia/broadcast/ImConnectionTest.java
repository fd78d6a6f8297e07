/*
 * Checks the socket connection that login opens, against a backend that counts heartbeats and can
 * push messages or kick a user. One test advances app time and polls the server's heartbeat count.
 * The other pushes a private message and polls the message store, then kicks the user and follows
 * the screen that replaces main.
 */
package com.cn.melritia.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.account.MessageDao;
import com.cn.melritia.activity.AbnormalExitActivity;
import com.cn.melritia.entity.im.forsocket.MsgData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppDriver;
import backend.BackendServer;

/** The IM connection after login: heartbeat, incoming messages, the kick-off screen. */
@RunWith(RobolectricTestRunner.class)
public class ImConnectionTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void heartbeatKeepsTheConnectionAndItsAnswerCancelsTheAlarm() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.launchLoggedIn("10001", "alice123");
        int before = server.heartbeats("10001");
        // 35 seconds of app time must yield at least three more heartbeats than the count at the
        // start. No broadcast whose action starts with the wait prefix may be among those sent.
        // String.valueOf turns a null action into "null", so the check cannot throw.
        AppDriver.run(35000);
        AppTestSupport.waitFor(() -> server.heartbeats("10001") >= before + 3);
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertTrue(!String.valueOf(sent.getAction()).startsWith("socket.wait.heart.package"));
        }
        assertTrue(server.isOnline("10001"));
    }

    @Test
    public void privateMessageIsStoredAndLoginElsewhereShowsTheKickScreen() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        server.sendPrivateMessage("20001", "10001", "hello Alice");
        AppTestSupport.waitFor(() -> {
            // MessageDao's latest message is read repeatedly until its content matches, because
            // the message is stored off the test thread.
            MsgData latest = new MessageDao(main).getLatestMessage("10001", 2);
            return latest != null && "hello Alice".equals(latest.getContent());
        });

        server.kickOff("10001");
        AppDriver.run(500);
        // After the kick, the next screen started from main is AbnormalExitActivity.
        Activity shown = AppDriver.follow(main);
        assertEquals(AbnormalExitActivity.class, shown.getClass());
    }
}
