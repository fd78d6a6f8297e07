/*
 * Drives the home page's channel grid under Robolectric against a local backend. Each test starts
 * the backend, logs in, finds LiveTypeFragment on the main screen and waits for its grid to fill.
 * The first test clicks banner pages and a grid cell and checks the extras of each activity
 * started. The second test pages the grid with pull-up and pull-down gestures and counts the
 * server's page requests. The server field is shared with the @After method, which stops whatever
 * backend the test started.
 */
package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.HomeTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.PExplainActivity;
import com.cn.melritia.activity.WebviewActivity;
import com.cn.melritia.custom.AutoScrollViewPager;
import com.ymts.wwzb.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;

/** The home page's channel grid (all anchors) with its banner. */
@RunWith(RobolectricTestRunner.class)
public class LiveTypeFragmentTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void gridWithBannerOpensTheRoomAndTheBannerPages() throws Exception {
        server = HomeTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        LiveTypeFragment page = HomeTestSupport.fragment(main, LiveTypeFragment.class);
        GridView grid = page.refreshGridView.getRefreshableView();
        // Waits for both the four grid cells and the handled "homeBanner" request, so the banner
        // checks that follow don't run before the banner data was asked for.
        AppTestSupport.waitFor(() -> grid.getChildCount() == 4 && server.handled().contains("homeBanner"));

        // the two running banners, the second shown first; the ended one is not among them
        AutoScrollViewPager banner = (AutoScrollViewPager) page.getView().findViewById(R.id.verticalPager);
        // shownPage picks the pager child lined up with the current scroll offset, which is the
        // page on screen.
        View shown = shownPage(banner);
        assertTrue(AppDriver.visibleText(shown).contains(AppTestSupport.seedText("home.json", "banners", 1, "title")));
        shown.findViewById(R.id.banner_item_rLayout).performClick();
        // getNextStartedActivity pops the next recorded started intent, so each click is checked
        // against its own intent.
        Intent explain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PExplainActivity.class.getName(), explain.getComponent().getClassName());
        assertEquals(AppTestSupport.seedText("home.json", "banners", 1, "content"), explain.getStringExtra("content"));
        assertEquals("FF6600", explain.getStringExtra("contentColor"));
        // it turns to the next banner by itself
        AppTestSupport.waitFor(() -> {
            // Each poll draws a frame so the auto-scrolling pager can advance; the wanted page is
            // recognised by having no visible text.
            HomeTestSupport.drawFrame(main);
            return shownPage(banner) != null && AppDriver.visibleText(shownPage(banner)).isEmpty();
        });
        shownPage(banner).findViewById(R.id.banner_item_image).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/spring", web.getStringExtra("url"));
        assertEquals(AppTestSupport.seedText("home.json", "banners", 0, "title"), web.getStringExtra("title"));

        // live anchors first, most watched first; a tap opens the anchor's room
        assertEquals("Luna", AppDriver.visibleText(grid.getChildAt(0)).get(0));
        // performItemClick goes through the grid's item click listener with position 0, as a tap
        // on the first cell would.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("30001", room.getStringExtra("roomId"));
        assertEquals("20001", room.getStringExtra("targetId"));
        assertEquals("Luna", room.getStringExtra("nikename"));
        // The default of -1 makes a missing extra fail here instead of passing as 0.
        assertEquals(1, room.getIntExtra("attentionCount", -1));
        assertEquals("V6", room.getStringExtra("targetUserlevel"));
        assertEquals("S5", room.getStringExtra("targetAnchorlevel"));
    }

    @Test
    public void scrollingPagesOnUntilTheLastPageAndPullingStartsOver() throws Exception {
        // Seeds 40 extra anchors so the grid spans more than one page.
        server = HomeTestSupport.startBackend(seed -> HomeTestSupport.addAnchors(seed, 40));
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        LiveTypeFragment page = HomeTestSupport.fragment(main, LiveTypeFragment.class);
        // The first load shows 36 cells; one pull-up adds 8 more, to 44, which the test then
        // treats as the last page.
        AppTestSupport.waitFor(() -> page.anchorAdapter.getCount() == 36);

        HomeTestSupport.pullUp(page.refreshGridView);
        AppTestSupport.waitFor(() -> page.anchorAdapter.getCount() == 44);
        // Counts the "kindPage" requests handled so far, so a later check can prove that the extra
        // pull sent none.
        int requests = Collections.frequency(server.handled(), "kindPage");

        // past the last page nothing is asked for
        HomeTestSupport.pullUp(page.refreshGridView);
        // Runs the looper for 500 ms to give a stray request time to go out before asserting that
        // none did.
        AppDriver.run(500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_noMoreData), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, Collections.frequency(server.handled(), "kindPage"));
        assertEquals(44, page.anchorAdapter.getCount());

        // A pull-down reloads from the first page, so the count drops back to 36 instead of
        // growing.
        HomeTestSupport.pullDown(page.refreshGridView);
        AppTestSupport.waitFor(() -> page.anchorAdapter.getCount() == 36);
        // The refresh indicator must be cleared once the reload is done.
        assertFalse(page.refreshGridView.isRefreshing());
    }

    /**
     * Returns the pager child whose left edge, less the pager's horizontal scroll, is zero, or
     * null when none lines up, as during a swipe. Example: with scrollX 720, a child at left 720
     * gives 0 and is returned, while one at left 0 gives -720 and is skipped.
     */
    private static View shownPage(AutoScrollViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() - pager.getScrollX() == 0) {
                return child;
            }
        }
        return null;
    }
}
