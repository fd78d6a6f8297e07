package com.cn.melritia.util.cache;

import android.content.Context;
import android.os.Environment;

/**
 * A cache directory path: sub under the external storage root while it is mounted, otherwise sub
 * under the app's internal cache directory. The directory itself is not created here.
 */
public class DiskCacheDir {

    private String path;

    /**
     * @param sub path below the root, starting with "/", e.g. "/NShowCache/download"
     */
    public DiskCacheDir(Context context, String sub) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getPath() + sub;
        } else {
            path = context.getCacheDir().getPath() + sub;
        }
    }

    public String getPath() {
        return path;
    }
}
