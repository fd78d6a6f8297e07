/*
 * Checks the Me tab against a local backend. The first test checks that the profile, gold, level
 * and counters come from the server, and that a refresh picks up a changed gold value. The second
 * checks that an avatar request left unanswered while the screen is torn down does no harm when it
 * finally fails. The third checks that after a logout from settings, the Me tab starts
 * LoginActivity instead of becoming selected. Each test starts its own backend into the server
 * field, which the @After method stops.
 */
package com.cn.melritia.fragment;

import static com.cn.melritia.MeTestSupport.openMeTab;
import static com.cn.melritia.MeTestSupport.tap;
import static com.cn.melritia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LoginActivity;
import com.cn.melritia.activity.SettingActivity;
import com.cn.melritia.widget.TextProgressView;
import com.ymts.wwzb.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.AppDriver;
import backend.BackendServer;

/** The Me tab: the logged-in user's profile, gold, level and score, and the login when logged out. */
@RunWith(RobolectricTestRunner.class)
public class MeTabFragmentTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void showsTheUserFromTheServerAndRefreshesAfterAChange() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        openMeTab(main);
        assertEquals("Alice", text(main, R.id.me_top_name));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.me_userId, "10001"), text(main, R.id.me_top_ID));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.me_gold, "5000"), text(main, R.id.me_detail_gold));
        assertEquals("V3", text(main, R.id.me_user_current_level));
        // her popularity bar: 300 of the 1000 points that R1 needs
        assertEquals(30, ((TextProgressView) main.findViewById(R.id.me_renq_empiric_progress)).getProgress());
        // The difference text shows 1000 - 300 = 700 points.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.me_empiric_difference, "700"),
                text(main, R.id.me_renq_empiric_difference));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.me_userScore, "120"), text(main, R.id.me_draw_score));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.me_open, "2"), text(main, R.id.me_guard_count));
        // her one post in the feed
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.me_dynamic, "1"), text(main, R.id.me_dynamic_count));

        // Changes only the server-side gold; the screen keeps showing 5000 until the fragment
        // loads again.
        server.setGold("10001", 7777);
        MeTabFragment me = (MeTabFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeTabFragment).findFirst().get();
        // Starts the reload the way a pull gesture would; the wait below passes only if that
        // reload fetched the new gold.
        me.refreshScrollView.setRefreshing(true);
        AppTestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.me_gold, "7777").equals(text(main, R.id.me_detail_gold)));
        // After the reload the indicator must be turned off again.
        assertFalse(me.refreshScrollView.isRefreshing());
    }

    @Test
    public void anAvatarThatFailsToLoadAfterTheScreenClosedDoesNoHarm() throws Exception {
        server = AppTestSupport.startBackend();
        // Port 0 lets the system choose a free port, which getLocalPort then puts into the avatar
        // URL.
        try (ServerSocket pictures = new ServerSocket(0)) {
            // a picture server that takes the requests and answers none until the screen is gone
            List<Socket> held = new CopyOnWriteArrayList<Socket>();
            // Accepts connections on a background thread and keeps each socket open without
            // replying, so the avatar load hangs; closing the server socket makes accept throw and
            // ends the loop.
            new Thread(() -> {
                try {
                    while (true) {
                        // held is a CopyOnWriteArrayList because this thread adds to it while the
                        // test thread checks and iterates it.
                        held.add(pictures.accept());
                    }
                } catch (Exception closed) {
                    // the test closed it
                }
            }).start();
            server.setIcon("10001", "http://127.0.0.1:" + pictures.getLocalPort() + "/alice.png");
            MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
            openMeTab(main);
            // Waits until the app has connected for the avatar, so that load is in flight before
            // the activity goes away.
            AppTestSupport.waitFor(() -> !held.isEmpty());

            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            // Runs pause, stop and destroy in the order the system would, taking the Me tab off
            // screen while the load still waits.
            instrumentation.callActivityOnPause(main);
            instrumentation.callActivityOnStop(main);
            instrumentation.callActivityOnDestroy(main);
            // Only after the destroy are the listening socket and each held connection closed,
            // which makes the pending loads fail.
            pictures.close();
            for (Socket request : held) {
                request.close();
            }
            // the failed loads come back to the Me tab's background after it has left its screen
            AppDriver.run(3000);
        }
    }

    @Test
    public void afterLogoutTheMeTabOffersTheLogin() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        openMeTab(main);
        // tap returns the activity that the click started.
        Activity settings = tap(main, main.findViewById(R.id.me_setting));
        assertTrue(settings instanceof SettingActivity);
        settings.findViewById(R.id.setting_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The logout asks for confirmation first; clicking the dialog's confirm button carries it
        // out.
        confirm.findViewById(R.id.confirm).performClick();
        AppDriver.run(1000);
        // Drains every intent recorded so far, so the later check reads only the one started by
        // the tab click.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // where the logout leads is the settings' business
        }

        main.findViewById(R.id.main_tab_me).performClick();
        AppDriver.run(500);
        // With nobody logged in, the Me tab's click starts LoginActivity for a result.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The tab must also stay unselected.
        assertFalse(main.findViewById(R.id.main_tab_me).isSelected());
    }
}
