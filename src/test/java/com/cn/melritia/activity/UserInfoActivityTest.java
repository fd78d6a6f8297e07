/*
 * Walks from the me tab to the logged-in user's profile and on to a followed anchor's detail page,
 * waiting for each asynchronous load before it checks anything. assertTabChosen checks the tab
 * highlight by text colour: the chosen count must differ in colour from both of the others.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.widget.TextProgressView;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** The own profile page with its follows, and a followed user's detail page. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void followsTabListsTheFollowedAnchorsAndOpensTheirDetails() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        main.findViewById(R.id.main_tab_me).performClick();
        // The me tab's follow entry is only clicked once its name shows Alice, that is, once the
        // profile has loaded.
        AppTestSupport.waitFor(() -> "Alice".equals(((TextView) main.findViewById(R.id.me_top_name)).getText().toString()));
        main.findViewById(R.id.me_follow_layout).performClick();
        Activity profile = AppDriver.follow(main);
        assertTrue(profile instanceof UserInfoActivity);

        View root = profile.getWindow().getDecorView();
        // The follows list fills asynchronously, so both followed anchors must appear before the
        // tabs are checked.
        AppTestSupport.waitFor(() -> AppTestSupport.findText(root, "Luna") != null && AppTestSupport.findText(root, "Mia") != null);
        // the chosen tab shows apart from the other two: 关注 as opened, then 粉丝 when tapped
        assertTabChosen(profile, R.id.me_follow_count);
        profile.findViewById(R.id.me_fans_layout).performClick();
        assertTabChosen(profile, R.id.me_fans_count);
        // Back on the follows tab, the row holding Luna opens her detail page.
        profile.findViewById(R.id.me_follow_layout).performClick();
        AppTestSupport.row(root, "Luna").performClick();
        Activity detail = AppDriver.follow(profile);
        assertTrue(detail instanceof UserInfoDetailActivity);
        AppTestSupport.waitFor(() -> AppDriver.visibleText(detail).contains("Luna"));
        // the anchor's bar: 15000 of the 21000 points that S6 needs
        assertEquals(71, ((TextProgressView) detail.findViewById(R.id.me_anchor_empiric_progress)).getProgress());
        assertEquals(detail.getString(R.string.me_empiric_difference, "6000"),
                ((TextView) detail.findViewById(R.id.me_anchor_empiric_difference)).getText().toString());
    }

    private static void assertTabChosen(Activity profile, int chosen) {
        // The chosen tab's colour is the reference. Each tab must match it when it is the chosen
        // one and differ from it otherwise, so a second tab sharing the highlight colour fails the
        // check.
        int colour = ((TextView) profile.findViewById(chosen)).getCurrentTextColor();
        for (int tab : new int[] {R.id.me_dynamic_count, R.id.me_follow_count, R.id.me_fans_count}) {
            assertEquals(tab == chosen, colour == ((TextView) profile.findViewById(tab)).getCurrentTextColor());
        }
    }
}
