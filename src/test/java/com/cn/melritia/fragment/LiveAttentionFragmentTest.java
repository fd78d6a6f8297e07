package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.HomeTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.ymts.wwzb.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;

/** The home page's last tab: the anchors the user follows, or recommended anchors to follow. */
@RunWith(RobolectricTestRunner.class)
public class LiveAttentionFragmentTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void followFromTheRecommendListUnfollowAndSeeItAfterARestart() throws Exception {
        server = HomeTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10002", "bob123");
        AppTestSupport.tapText(main.getWindow().getDecorView(), main.getResources().getStringArray(R.array.defaultLiveTypeArrays)[4]);
        LiveAttentionFragment page = HomeTestSupport.fragment(main, LiveAttentionFragment.class);

        // nobody followed: the recommend list, whose rows follow
        ListView recommend = (ListView) main.findViewById(R.id.default_listView);
        AppTestSupport.waitFor(() -> recommend != null && recommend.isShown() && recommend.getChildCount() == 4);
        row(recommend, "Luna").findViewById(R.id.attentionOrHistory_lv_item_attention).performClick();
        AppTestSupport.waitFor(() -> names(page).equals(Collections.singletonList("Luna")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_attention_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(!recommend.isShown());

        // a row opens the room; its button unfollows, and with nobody left the recommend list is back
        ListView list = page.refreshListView.getRefreshableView();
        list.performItemClick(row(list, "Luna"), 1, 0);
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("30001", room.getStringExtra("roomId"));
        row(list, "Luna").findViewById(R.id.attentionOrHistory_lv_item_cancelAttention).performClick();
        AppTestSupport.waitFor(() -> recommend.isShown());
        assertEquals(Collections.emptyList(), names(page));

        row(recommend, "Mia").findViewById(R.id.attentionOrHistory_lv_item_attention).performClick();
        AppTestSupport.waitFor(() -> names(page).equals(Collections.singletonList("Mia")));
        assertEquals(Collections.singleton("20002"), server.follows("10002"));

        // the next start shows the same
        MainActivity again = HomeTestSupport.restartLoggedIn(main, "10002", "bob123");
        AppTestSupport.tapText(again.getWindow().getDecorView(), again.getResources().getStringArray(R.array.defaultLiveTypeArrays)[4]);
        LiveAttentionFragment pageAgain = HomeTestSupport.fragment(again, LiveAttentionFragment.class);
        AppTestSupport.waitFor(() -> names(pageAgain).equals(Collections.singletonList("Mia")));
    }

    @Test
    public void followedUsersWhoAreNoAnchorsAreLeftOut() throws Exception {
        server = HomeTestSupport.startBackend(seed -> HomeTestSupport.user(seed, "10003").put("follows",
                new java.util.ArrayList<Object>(Arrays.asList("10002", "20003"))));
        MainActivity main = AppTestSupport.launchLoggedIn("10003", "carol123");
        AppTestSupport.tapText(main.getWindow().getDecorView(), main.getResources().getStringArray(R.array.defaultLiveTypeArrays)[4]);
        LiveAttentionFragment page = HomeTestSupport.fragment(main, LiveAttentionFragment.class);
        AppTestSupport.waitFor(() -> names(page).equals(Collections.singletonList("Kai")));

        // with only a user left, the recommend list shows
        ListView list = page.refreshListView.getRefreshableView();
        row(list, "Kai").findViewById(R.id.attentionOrHistory_lv_item_cancelAttention).performClick();
        AppTestSupport.waitFor(() -> main.findViewById(R.id.default_listView) != null
                && main.findViewById(R.id.default_listView).isShown());
        assertEquals(Collections.singleton("10002"), server.follows("10003"));
    }

    @Test
    public void anAnchorFollowingHerselfIsToldNoAndNothingChanges() throws Exception {
        server = HomeTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("20003", "kai123");
        AppTestSupport.tapText(main.getWindow().getDecorView(), main.getResources().getStringArray(R.array.defaultLiveTypeArrays)[4]);
        LiveAttentionFragment page = HomeTestSupport.fragment(main, LiveAttentionFragment.class);
        ListView recommend = (ListView) main.findViewById(R.id.default_listView);
        AppTestSupport.waitFor(() -> recommend != null && recommend.isShown() && recommend.getChildCount() == 4);

        row(recommend, "Kai").findViewById(R.id.attentionOrHistory_lv_item_attention).performClick();
        AppTestSupport.waitFor(() -> "You cannot follow yourself".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(recommend.isShown());
        assertEquals(Collections.emptyList(), names(page));
        assertTrue(server.follows("20003").isEmpty());
    }

    /** The names in the followed-anchors list. */
    private static List<String> names(LiveAttentionFragment page) {
        List<String> names = new java.util.ArrayList<String>();
        ListView list = page.refreshListView.getRefreshableView();
        if (!list.isShown()) {
            return names;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.attentionOrHistory_lv_item_name);
            if (name != null) {
                names.add(((android.widget.TextView) name).getText().toString());
            }
        }
        return names;
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.visibleText(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
