package com.cn.melritia.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.activity.LiveActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.AppDriver;

/** Test steps shared by the live-room games tests: entering a room from the channel grid, finding views. */
public final class RoomSteps {
    /** The services the app started in this test's Application, by class. */
    private static Application servicesOf;
    private static final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();

    private RoomSteps() {
    }

    /**
     * Runs the services the app asked for, as Android does: the first start of a service creates
     * it, every start delivers its intent to onStartCommand.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesOf != app) {
            services.clear();
            servicesOf = app;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Logs in with the saved account and enters the room of the channel grid's first anchor (Luna, room 30001). */
    public static LiveActivity enterRoom(String uid, String password) throws Exception {
        return enterRoom(uid, password, 0);
    }

    /** Logs in and enters the room of the channel grid's anchor at position (0 Luna, 1 Mia). */
    public static LiveActivity enterRoom(String uid, String password, int position) throws Exception {
        MainActivity main = AppTestSupport.launchLoggedIn(uid, password);
        runServices();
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
        GridView grid = find(main.getWindow().getDecorView(), GridView.class);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        final LiveActivity live = (LiveActivity) AppDriver.follow(main);
        AppDriver.run(1000);
        runServices();
        AppDriver.run(500);
        AppTestSupport.waitFor(() -> com.cn.melritia.util.MemberPrefs.getInstance(live).isLogin());
        return live;
    }

    /** Rows in the room's public chat list. */
    public static int chatRows(Activity live) {
        android.widget.ListView list = (android.widget.ListView) live.findViewById(com.ymts.wwzb.R.id.listView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The first shown view of this type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown in a dialog's window. */
    public static List<String> texts(Dialog dialog) {
        List<String> l = new ArrayList<String>();
        collect(dialog.getWindow().getDecorView(), l);
        return l;
    }

    public static List<String> texts(Activity activity) {
        return AppDriver.visibleText(activity);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
