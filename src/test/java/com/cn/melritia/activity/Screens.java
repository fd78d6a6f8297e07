package com.cn.melritia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.ymts.wwzb.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.AppDriver;
import backend.BackendServer;

/** Test helpers of the settings area: the Me tab's entries, and what Android does on the app's requests. */
public final class Screens {
    private Screens() {
    }

    /**
     * Stops the stand-in and lets the app react to losing it (IM read failure, reconnect refused)
     * while this test still runs, so that nothing of it is left for the next test's app.
     */
    public static void stop(BackendServer server) {
        AppTestSupport.stop(server);
    }

    /** Opens the Me tab and taps one of its entries (me_setting, me_recharge_button); returns the screen. */
    public static Activity fromMeTab(MainActivity main, int entry) throws Exception {
        main.findViewById(R.id.main_tab_me).performClick();
        AppDriver.run(300);
        main.findViewById(entry).performClick();
        AppDriver.run(300);
        return AppDriver.follow(main);
    }

    /**
     * Starts the activities the app asked for, as AppDriver.follow does, and also as Android does
     * for the two cases it leaves out: an activity-alias (the .wxapi entries WeChat starts) runs
     * its target, and a SINGLE_TOP intent for the activity on top reaches its onNewIntent.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            String name = info.targetActivity != null ? info.targetActivity : intent.getComponent().getClassName();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && current != null
                    && !current.isFinishing() && current.getClass().getName().equals(name)) {
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(current, intent);
            } else {
                current = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
            }
            AppDriver.run(200);
        }
        return current;
    }

    /** Taps a room of the home page's channel grid and returns the live room it opens. */
    public static Activity openRoom(MainActivity main, int position) throws Exception {
        final GridView grid = shownGrid(main.getWindow().getDecorView());
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        AppDriver.run(1000);
        return AppDriver.follow(main);
    }

    private static GridView shownGrid(View view) {
        if (view instanceof GridView && view.isShown()) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = shownGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Installs an app on the phone (WeChat com.tencent.mm, QQ com.tencent.mobileqq). */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
    }
}
