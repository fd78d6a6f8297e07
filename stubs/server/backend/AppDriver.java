/*
 * Test code (the launcher's and the tests' host side): drives the app under Robolectric the way
 * Android would, starting each activity and service the app asks for and running the main looper's
 * clock.
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.pm.Signature;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

public final class AppDriver {
    /** The services running in this test's app, each created at its first start. */
    private static Application servicesApp;
    private static final Map<String, ServiceController<?>> SERVICES = new HashMap<String, ServiceController<?>>();
    private static int starts;

    private AppDriver() {
    }

    /**
     * The phone the app runs on: its IMEI and IMSI, and the permissions the user grants. Its screen
     * draws a frame as its clock runs, so an animation does not run the clock on to its end.
     */
    public static void prepareDevice(String imei) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId(imei);
        shadowOf(telephony).setSubscriberId("46000" + imei.substring(imei.length() - 10));
        // The installed app is signed, as every installed package is.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Runs the main looper for ms of its clock, in small steps that let background threads answer;
     * the services the app starts meanwhile run as Android runs them.
     */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            startServices();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs each service the app has started (Robolectric only records them) as Android does: the
     * start runs on the main thread behind the messages already queued there, the service is
     * created at its first start, and every start reaches its onStartCommand.
     */
    private static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesApp != app) {
            SERVICES.clear();
            servicesApp = app;
            starts = 0;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            final Intent start = intent;
            new Handler(Looper.getMainLooper()).post(() -> startService(start));
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<?> service = SERVICES.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            SERVICES.put(name, service);
        } else {
            service.withIntent(intent);
        }
        service.startCommand(0, ++starts);
    }

    /**
     * Starts every activity the app has asked for, in order, and returns the last one (or current),
     * as Android does: an activity-alias (the .wxapi entries WeChat starts) runs its target, and a
     * SINGLE_TOP intent for the activity on top reaches its onNewIntent.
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
            run(200);
        }
        return current;
    }

    /** The text of every shown TextView (buttons included), in layout order. */
    public static List<String> visibleText(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    /** The text of every shown TextView of the dialog, in layout order. */
    public static List<String> visibleText(Dialog dialog) {
        return visibleText(dialog.getWindow().getDecorView());
    }

    /** The text of every shown TextView under root, in layout order. */
    public static List<String> visibleText(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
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
