package com.cn.melritia;

import android.app.Activity;
import android.os.Environment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ymts.wwzb.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import backend.AppDriver;

import static org.robolectric.Shadows.shadowOf;

/** Drives the dynamics screens' lists the way a user scrolls and taps them. */
public final class DynamicTestSupport {
    private DynamicTestSupport() {
    }

    /** Opens the dynamics tab and waits for the feed; returns its list. */
    public static RecyclerView openFeed(MainActivity main) throws Exception {
        main.findViewById(R.id.main_tab_dynamic).performClick();
        AppTestSupport.waitFor(() -> size((RecyclerView) main.findViewById(R.id.dynamic_recyclerView)) > 0);
        return (RecyclerView) main.findViewById(R.id.dynamic_recyclerView);
    }

    /** Rows of an XRecyclerView's list, without its refresh header and load-more footer. */
    public static int size(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 2;
    }

    /** The index-th row of an XRecyclerView's list (its first row is the refresh header). */
    public static View row(RecyclerView list, int index) {
        list.scrollToPosition(index + 1);
        AppDriver.run(100);
        // a changed row has no holder until a later layout pass
        for (int i = 0; i < 50 && list.findViewHolderForAdapterPosition(index + 1) == null; i++) {
            AppDriver.run(100);
        }
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /** Flings the list to its end, which asks for the next page. */
    public static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.run(1500);
    }

    /**
     * Taps a view that opens a screen and returns that screen; opened[0] gets the intent that
     * opened it (to hand its result back with shadowOf(from).receiveResult).
     */
    public static Activity open(Activity from, android.view.View view, Intent[] opened) throws Exception {
        view.performClick();
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        opened[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return AppDriver.follow(from);
    }

    /**
     * The phone has its external storage mounted. SdcardFileUtils keeps the storage folder it
     * found first in a static field, which would outlive this test's storage: it starts afresh,
     * as in a new process.
     */
    public static void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field cacheDir = Class.forName("com.cn.melritia.util.SdcardFileUtils").getDeclaredField("cacheDir");
        cacheDir.setAccessible(true);
        cacheDir.set(null, null);
    }
}
