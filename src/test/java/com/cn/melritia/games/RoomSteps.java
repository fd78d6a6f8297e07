package com.cn.melritia.games;

import android.app.Activity;
import android.widget.GridView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LiveRoomDriver;

import backend.AppDriver;

/** Test steps shared by the live-room games tests: entering a room from the channel grid, finding views. */
public final class RoomSteps {
    private RoomSteps() {
    }

    /** Logs in with the saved account and enters the room of the channel grid's first anchor (Luna, room 30001). */
    public static LiveActivity enterRoom(String uid, String password) throws Exception {
        return enterRoom(uid, password, 0);
    }

    /** Logs in and enters the room of the channel grid's anchor at position (0 Luna, 1 Mia). */
    public static LiveActivity enterRoom(String uid, String password, int position) throws Exception {
        MainActivity main = AppTestSupport.launchLoggedIn(uid, password);
        // the timer service has loaded the gift catalog
        AppTestSupport.waitFor(() -> new GiftDao(main).getGifts(true, 0).size() > 1);
        return enterRoom(main, position);
    }

    /** From the main screen's home tab, enters the room of the channel grid's first anchor. */
    public static LiveActivity enterRoom(MainActivity main) throws Exception {
        return enterRoom(main, 0);
    }

    private static LiveActivity enterRoom(MainActivity main, int position) throws Exception {
        main.findViewById(com.ymts.wwzb.R.id.main_tab_home).performClick();
        AppDriver.run(500);
        GridView grid = LiveRoomDriver.find(main.getWindow().getDecorView(), GridView.class);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        final LiveActivity live = (LiveActivity) AppDriver.follow(main);
        AppDriver.run(1500);
        AppTestSupport.waitFor(() -> com.cn.melritia.util.MemberPrefs.getInstance(live).isLogin());
        return live;
    }

    /** Rows in the room's public chat list. */
    public static int chatRows(Activity live) {
        android.widget.ListView list = (android.widget.ListView) live.findViewById(com.ymts.wwzb.R.id.listView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }
}
