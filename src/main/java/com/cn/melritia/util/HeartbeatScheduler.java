package com.cn.melritia.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.cn.melritia.broadcast.HeartPackageReceiver;

import java.lang.ref.WeakReference;

/**
 * Process-wide scheduler for one delayed heartbeat broadcast to HeartPackageReceiver. It posts to
 * the main Handler while in the foreground and sets an alarm otherwise.
 */
public class HeartbeatScheduler {

    private static volatile HeartbeatScheduler instance;
    private Context context;
    /**
     * Static and replaced each time the constructor runs.
     */
    private static Handler mainHandler;
    private HeartbeatRunnable heartbeatRunnable;
    public String userId;

    public HeartbeatScheduler(Context context) {
        this.context = context;
        mainHandler = new Handler(this.context.getMainLooper());
        heartbeatRunnable = new HeartbeatRunnable(this);
        this.userId = AppUtil.getActionSuffix(this.context);
    }

    /**
     * Holds the scheduler weakly, so a pending post does not keep it alive. The run is skipped
     * once it is gone.
     */
    private static class HeartbeatRunnable implements Runnable {

        private WeakReference<HeartbeatScheduler> schedulerRef;

        public HeartbeatRunnable(HeartbeatScheduler scheduler) {
            this.schedulerRef = new WeakReference<HeartbeatScheduler>(scheduler);
        }

        @Override
        public void run() {

            if(schedulerRef.get() == null || schedulerRef.get().context == null) {
                return;
            }

            try {
                Intent i = new Intent(schedulerRef.get().context, HeartPackageReceiver.class);
                // The action must equal the one built in startHeartbeat and stopHeartbeat. All
                // three use the userId read at construction.
                i.setAction(HeartPackageReceiver.HEART_ACTION_PREFIX + schedulerRef.get().userId);
                schedulerRef.get().context.sendBroadcast(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Double-checked creation. The application context is stored, so the singleton never keeps the
     * caller's context.
     */
    public static HeartbeatScheduler getInstance(Context context) {

        if(instance == null) {
            synchronized (HeartbeatScheduler.class) {
                if(instance == null) {
                    instance = new HeartbeatScheduler(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @SuppressLint("NewApi")
	public void startHeartbeat() {
        Intent i = new Intent(context, HeartPackageReceiver.class);
        i.setAction(HeartPackageReceiver.HEART_ACTION_PREFIX + this.userId);
        // Request code 0 with the same component and action lets stopHeartbeat rebuild a matching
        // PendingIntent and cancel this one.
        PendingIntent p = PendingIntent.getBroadcast(context,0, i , PendingIntent.FLAG_UPDATE_CURRENT);
        long heartbeatInterval = 10 * 1000;

        long _triggerAtTime = System.currentTimeMillis() + heartbeatInterval;

        AlarmManager am = getAlarmManager();

        // Foreground uses a main-thread post. Background uses an RTC_WAKEUP alarm, which can wake
        // the device.
        if (AppStateUtils.isAppInForeground(this.context)) {
            if(mainHandler != null && heartbeatRunnable != null) {
                mainHandler.postDelayed(heartbeatRunnable, heartbeatInterval);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 4.4 need setExact ,if use setRepeating ,can not be sure when the alarm fire
                am.setExact(AlarmManager.RTC_WAKEUP, _triggerAtTime, p);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, _triggerAtTime, p);
            }
        }

    }

    /**
     * Cancels both the alarm and the post, because which path startHeartbeat took is not recorded.
     */
    public void stopHeartbeat() {
        AlarmManager am = getAlarmManager();
        Intent i = new Intent(context, HeartPackageReceiver.class);
        i.setAction(HeartPackageReceiver.HEART_ACTION_PREFIX + this.userId);
        PendingIntent p = PendingIntent.getBroadcast(context,0, i , PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(p);

        if(mainHandler != null && heartbeatRunnable != null) {
            mainHandler.removeCallbacks(heartbeatRunnable);
        }
    }
}
