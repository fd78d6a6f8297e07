package com.cn.melritia.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.MainActivity;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppDriver;
import backend.BackendServer;

/** The own profile page with its follows, and a followed user's detail page. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private BackendServer server;

    @After
    public void stop() {
        // the app hangs up first, so no late socket failure of this test reaches the next one
        SocketManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        server.stop();
    }

    /** The shown list row whose name is this text, or null. */
    private static View row(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == R.id.attentionOrHistory_lv_item_name && name.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void followsTabListsTheFollowedAnchorsAndOpensTheirDetails() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        main.findViewById(R.id.main_tab_me).performClick();
        AppTestSupport.waitFor(() -> "Alice".equals(((TextView) main.findViewById(R.id.me_top_name)).getText().toString()));
        main.findViewById(R.id.me_follow_layout).performClick();
        Activity profile = AppDriver.follow(main);
        assertTrue(profile instanceof UserInfoActivity);

        View root = profile.getWindow().getDecorView();
        AppTestSupport.waitFor(() -> row(root, "Luna") != null && row(root, "Mia") != null);
        row(root, "Luna").performClick();
        Activity detail = AppDriver.follow(profile);
        assertTrue(detail instanceof UserInfoDetailActivity);
        AppTestSupport.waitFor(() -> AppDriver.visibleText(detail).contains("Luna"));
    }
}
