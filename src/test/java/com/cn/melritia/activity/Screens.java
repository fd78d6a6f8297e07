package com.cn.melritia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.GridView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.ymts.wwzb.R;

import org.robolectric.RuntimeEnvironment;

import backend.AppDriver;

/** Test helpers of the settings area: the Me tab's entries, and what Android does on the app's requests. */
public final class Screens {
    private Screens() {
    }

    /** Opens the Me tab and taps one of its entries (me_setting, me_recharge_button); returns the screen. */
    public static Activity fromMeTab(MainActivity main, int entry) throws Exception {
        main.findViewById(R.id.main_tab_me).performClick();
        AppDriver.run(300);
        main.findViewById(entry).performClick();
        AppDriver.run(300);
        return AppDriver.follow(main);
    }

    /** Taps a room of the home page's channel grid and returns the live room it opens. */
    public static Activity openRoom(MainActivity main, int position) throws Exception {
        final GridView grid = LiveRoomDriver.find(main.getWindow().getDecorView(), GridView.class);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        AppDriver.run(1000);
        return AppDriver.follow(main);
    }

    /** Installs an app on the phone (WeChat com.tencent.mm, QQ com.tencent.mobileqq). */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
    }
}
