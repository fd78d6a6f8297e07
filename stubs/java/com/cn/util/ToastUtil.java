// Stands in for the maker's library class com.cn.util.ToastUtil (not available); written from its callers.
package com.cn.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows one short toast at a time: a new message replaces the one still on screen.
 */
public class ToastUtil {

    private static Toast toast;

    private ToastUtil() {
    }

    /** Must be called on the main thread. */
    public static void show(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /** May be called from any thread; the toast is shown on the activity's UI thread. */
    public static void showOnUiThread(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(activity, message);
            }
        });
    }

    /** Hides the toast that is showing, if any. */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
