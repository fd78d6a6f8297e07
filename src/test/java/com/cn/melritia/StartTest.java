package com.cn.melritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.cn.melritia.activity.ForceLaunchActivity;
import com.cn.melritia.activity.LiveRoomDriver;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** The app's start: splash, then the force-launch screen or the main tabs; visitor login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void newUserGetsForceLaunchAndVisitorLoginReachesMain() throws Exception {
        server = AppTestSupport.startBackend();
        Activity screen = AppTestSupport.launch();
        assertTrue(screen instanceof ForceLaunchActivity);

        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The test takes the last row of the force-launch list as the visitor login.
        int visitor = list.getAdapter().getCount() - 1;
        // Passing the position as the id as well matches how AppTestSupport.tapRow(AbsListView,
        // int) taps a row.
        list.performItemClick(list.getAdapter().getView(visitor, null, list), visitor, visitor);
        AppDriver.run(1000);
        final Activity main = AppDriver.follow(screen);
        assertTrue(main instanceof MainActivity);
        AppTestSupport.waitFor(() -> MemberPrefs.getInstance(main).isLogin());
        String uid = UserInfoPrefs.getInstance(main).getString("uid");
        assertTrue(server.isOnline(uid));
        assertTrue(MemberPrefs.getInstance(main).getIfUserLogin());
    }

    @Test
    public void savedLoginOpensMainWithTheChannelGrid() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        assertTrue(server.isOnline("10001"));
        GridView grid = LiveRoomDriver.find(main.getWindow().getDecorView(), GridView.class);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void tabButtonsShowTheirScreens() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        // The two arrays are read as pairs: tab i should show main.fragments[index[i]]. For
        // example, main_tab_msg maps to fragment 3. Home comes last, so the loop leaves the first
        // tab and then comes back to it.
        int[] tabs = {R.id.main_tab_dynamic, R.id.main_tab_discover, R.id.main_tab_msg, R.id.main_tab_me, R.id.main_tab_home};
        int[] index = {0, 1, 3, 4, 2};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppDriver.run(300);
            assertTrue(main.fragments[index[i]].isVisible());
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
    }
}
