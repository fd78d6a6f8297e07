/*
 * Exercises the dynamics feed in MainActivity under Robolectric with a local BackendServer: the
 * rows in its RecyclerView, paging on scroll, likes, follows and the banner. Each test starts a
 * backend, logs in as user 10002 and opens the feed with openFeed, then reads rows through the
 * imported row, size and text helpers. Each tap's effect is checked in the row views and in the
 * backend's records through DynamicArea and server.follows. Toasts are reset before an action
 * whose toast is asserted, so the latest toast comes from that action.
 */
package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cn.melritia.DynamicTestSupport.openFeed;
import static com.cn.melritia.DynamicTestSupport.row;
import static com.cn.melritia.DynamicTestSupport.scrollToEnd;
import static com.cn.melritia.DynamicTestSupport.size;
import static com.cn.melritia.AppTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.WebviewActivity;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;
import backend.DynamicArea;

/** The dynamics tab: the feed from the stand-in, paged, with likes, follows and the banner. */
@RunWith(RobolectricTestRunner.class)
public class DynamicPopularFragmentTest {
    /**
     * Assigned in each test and passed to AppTestSupport.stop after it.
     */
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void feedShowsPostsNewestFirstAndLikesFollowsAndOpensBanner() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10002", "bob123");
        RecyclerView list = openFeed(main);

        // The row count must equal the backend's whole feed, so the seeded feed has to fit in the
        // first load.
        assertEquals(DynamicArea.feed(server).size(), size(list));
        // Row 0 holds the newest post, so its author and text are the most recent seeded ones.
        View luna = row(list, 0);
        assertEquals("Luna", text(luna, R.id.personal_info_name));
        assertEquals("Live tonight at eight, come and sing with me", text(luna, R.id.dynamic_content));
        assertEquals("My new song cover is out", text(row(list, 1), R.id.dynamic_content));

        // like Mia's post: the stand-in counts it and the row shows one more
        View mia = row(list, 1);
        assertEquals("1", text(mia, R.id.praise));
        mia.findViewById(R.id.praise).performClick();
        // The row is fetched again inside the condition, so a view rebound after the update is
        // read rather than the one held in mia.
        AppTestSupport.waitFor(() -> "2".equals(text(row(list, 1), R.id.praise)));
        assertTrue(DynamicArea.likers(server, "My new song cover is out").contains("10002"));

        // follow Luna from her post: the button goes away
        View follow = row(list, 0).findViewById(R.id.dynamic_attention_live);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // The backend must record user 10002 following 20001, the author of row 0, before the
        // button's visibility is checked.
        AppTestSupport.waitFor(() -> server.follows("10002").contains("20001"));
        AppTestSupport.waitFor(() -> row(list, 0).findViewById(R.id.dynamic_attention_live).getVisibility() == View.GONE);

        // the banner shows the stand-in's banners; a tap opens its page
        ViewPager banner = (ViewPager) main.findViewById(R.id.dynamic_scrollview_ad);
        View page = banner.getChildAt(0);
        page.findViewById(R.id.banner_item_image).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The prefix is built from server.httpUrl, so the banner link must point at this test's
        // backend.
        assertTrue(web.getStringExtra("url").startsWith(server.httpUrl() + "/event/"));
    }

    @Test
    public void feedLoadsTheNextPageUntilThereIsNoMore() throws Exception {
        server = AppTestSupport.startBackend();
        // 37 posts by 20004 are added before login; each is newer than the seeded posts, so "Post
        // 37" heads the list.
        for (int i = 1; i <= 37; i++) {
            DynamicArea.addPost(server, "20004", "Post " + i);
        }
        MainActivity main = AppTestSupport.launchLoggedIn("10002", "bob123");
        RecyclerView list = openFeed(main);
        // The 37 added posts and three seeded ones make 40, of which the first load shows 36.
        assertEquals(36, size(list));
        assertEquals("Post 37", text(row(list, 0), R.id.dynamic_content));

        scrollToEnd(list);
        // Scrolling to the end loads the remaining 4, and the last row is then the oldest seeded
        // post.
        AppTestSupport.waitFor(() -> size(list) == 40);
        assertEquals("First day on the app, hello everyone", text(row(list, 39), R.id.dynamic_content));

        ShadowToast.reset();
        scrollToEnd(list);
        // A fixed run, not waitFor, because the row count must stay the same; only the toast shows
        // that no more data came.
        AppDriver.run(500);
        assertEquals(40, size(list));
        assertEquals(main.getString(R.string.toast_noMoreData), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondLikeOfTheSamePostIsRefusedAndTheCountStays() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10002", "bob123");
        RecyclerView list = openFeed(main);
        // The seeded top post starts at two likes, one of them from the logged-in user.
        assertEquals("2", text(row(list, 0), R.id.praise));

        ShadowToast.reset();
        row(list, 0).findViewById(R.id.praise).performClick();
        // Waits for any toast, then requires its text to be the backend's DynamicArea.LIKED
        // message.
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(DynamicArea.LIKED, ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(row(list, 0), R.id.praise));
        // The backend's liker count stays at two, so the refused like was not stored.
        assertEquals(2, DynamicArea.likers(server, "Live tonight at eight, come and sing with me").size());
    }
}
