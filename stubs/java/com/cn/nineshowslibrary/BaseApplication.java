// Stands in for the maker's library class com.cn.nineshowslibrary.BaseApplication (not available); written from its callers.
package com.cn.nineshowslibrary;

import android.app.Application;

/**
 * Base of the app's Application. Subclasses release their own resources in exitApp() and then
 * call super.exitApp(), which ends the process.
 */
public class BaseApplication extends Application {

    public synchronized void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
