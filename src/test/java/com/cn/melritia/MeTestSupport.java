package com.cn.melritia;

import android.app.Activity;
import android.view.View;

import com.ymts.wwzb.R;

import backend.AppDriver;

/** Drives the Me tab's screens: opens them as the user taps. */
public final class MeTestSupport {
    private MeTestSupport() {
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
}
