/*
 * Two tests on the Me tab: the growth centre's all-site list of level-ups, and the wealth and
 * popularity level pages, for user 10001 at V3. The growth test opens the centre, switches to the
 * all tab, and waits for the bottom row of clouds to be filled. It then checks the slot contents
 * and that the server answered only one "growth" request. The level test opens each level page
 * from its row and checks the level text and a table entry.
 */
package com.cn.melritia.activity;

import static com.cn.melritia.AppTestSupport.findText;
import static com.cn.melritia.MeTestSupport.openMeTab;
import static com.cn.melritia.MeTestSupport.tap;
import static com.cn.melritia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.ymts.wwzb.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The growth centre (everyone's level-ups; mine only from V11 on) and the level pages. */
@RunWith(RobolectricTestRunner.class)
public class GrowingCenterActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void growthCentreListsTheLevelUpsNewestFirst() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        openMeTab(main);
        Activity growth = tap(main, main.findViewById(R.id.me_grow_center));
        assertTrue(growth instanceof GrowingCenterActivity);
        growth.findViewById(R.id.growing_tab_all).performClick();
        // eight level-ups, newest first, padded in front to the ten clouds of the bottom row
        AppTestSupport.waitFor(() -> growth.findViewById(R.id.layout_bottom_cloud_name10) != null);
        // Eight entries in ten slots leave slots 1 and 2 as padding, so cloud 2 is hidden.
        assertEquals(View.GONE, growth.findViewById(R.id.growing_item_bottom_cloud2).getVisibility());
        // Entries fill slots 3 to 10 newest first: Kai, the newest, is in slot 3, and Alice, the
        // oldest, is in slot 10.
        assertEquals("Kai", text(growth, R.id.layout_bottom_cloud_name3));
        assertEquals("Bob", text(growth, R.id.layout_bottom_cloud_name4));
        assertEquals("Alice", text(growth, R.id.layout_bottom_cloud_name10));
        // a V3 user has no growth of his own to ask for: only the all-site list was asked
        assertEquals(1, Collections.frequency(server.handled(), "growth"));
    }

    @Test
    public void theLevelRowsOpenTheLevelPages() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        openMeTab(main);
        Activity level = tap(main, main.findViewById(R.id.me_user_levelLayout));
        assertTrue(level instanceof LevelDescribeActivity);
        // The wealth level page shows the user's level as "V3", and its table includes "3富".
        assertEquals("V3", text(level, R.id.level_describe_my_levelImage));
        assertNotNull(findText(level.getWindow().getDecorView(), "3富"));
        // Closes the first level page before the popularity row is tapped on the main screen.
        level.finish();
        Activity renq = tap(main, main.findViewById(R.id.me_renq_levelLayout));
        // The popularity row opens the same page type, showing "R0" and the entry "初1".
        assertEquals("R0", text(renq, R.id.level_describe_my_levelImage));
        assertNotNull(findText(renq.getWindow().getDecorView(), "初1"));
    }
}
