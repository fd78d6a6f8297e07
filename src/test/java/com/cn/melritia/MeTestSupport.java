package com.cn.melritia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ymts.wwzb.R;

import backend.AppDriver;
import backend.BackendServer;

/** Drives the Me tab's screens: opens them as the user taps. */
public final class MeTestSupport {
    private MeTestSupport() {
    }

    /**
     * Stops the stand-in and lets the app take the closed connection now: else its socket thread
     * reports it into the next test's main looper, which logs that test's user out.
     */
    public static void stop(BackendServer server) {
        server.stop();
        AppDriver.run(1000);
    }

    /** Taps the Me tab of the main screen. */
    public static void openMeTab(MainActivity main) {
        main.findViewById(R.id.main_tab_me).performClick();
        AppDriver.run(1000);
    }

    /** Taps the view and returns the screen it opened (or the same one). */
    public static Activity tap(Activity screen, View view) throws Exception {
        view.performClick();
        AppDriver.run(1000);
        Activity next = AppDriver.follow(screen);
        AppDriver.run(500);
        return next;
    }

    /** The shown TextView whose text is the given one, or null. */
    public static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with this id inside the list row (a child of a list) that shows the text. */
    public static View inRow(View root, String text, int id) {
        TextView label = findText(root, text);
        for (View row = label; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof android.widget.AdapterView
                    || row.getParent() instanceof android.support.v7.widget.RecyclerView) {
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the row of a list or grid that shows the text. */
    public static void tapRow(View root, String text) {
        TextView label = findText(root, text);
        for (View row = label; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppDriver.run(1000);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The text of the shown view with this id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
