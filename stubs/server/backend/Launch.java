/*
 * The launcher (the README's start command): starts the backend stand-in, starts the app in
 * Robolectric as Android does (the Application, then the launcher activity), runs the splash, shows
 * the force-launch screen, logs in as a visitor and shows the main screen. Each screen's resumed
 * activity and visible text are printed and a screenshot is written under target/.
 */
package backend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cn.melritia.LaunchActivity;
import com.cn.melritia.MelritiaApplication;
import com.ymts.wwzb.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class Launch {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Boot.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric leaves non-daemon threads behind
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Boot {
        @Test
        public void start() throws Exception {
            BackendServer server = BackendServer.start(0, 9999);
            try {
                MelritiaApplication app = (MelritiaApplication) RuntimeEnvironment.getApplication();
                app.baseUrl = server.httpUrl();
                app.serviceUrl = server.httpUrl();
                app.imHost = BackendServer.HOST;
                AppDriver.prepareDevice("864000000000001");
                Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                Activity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
                show(activity, "target/launch-splash.png");
                AppDriver.run(2500);
                activity = AppDriver.follow(activity);
                show(activity, "target/launch-force.png");

                // The force-launch list ends with the visitor (device) login.
                ListView list = (ListView) activity.findViewById(R.id.listView);
                int last = list.getAdapter().getCount() - 1;
                list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
                AppDriver.run(1000);
                activity = AppDriver.follow(activity);
                AppDriver.run(3000);
                activity = AppDriver.follow(activity);
                // The home banner turns its pages by itself: the picture waits for a page at rest
                // (a pager moves on when drawn, as each frame on a phone draws it).
                View banner = shownBanner(activity.getWindow().getDecorView());
                int turned = Integer.MIN_VALUE;
                for (int i = 0; i < 100 && banner != null && banner.getScrollX() != turned; i++) {
                    turned = banner.getScrollX();
                    AppDriver.run(50);
                    banner.computeScroll();
                }
                show(activity, "target/launch-main.png");
            } finally {
                server.stop();
            }
        }

        /** The banner pager of the home page on screen, or null. */
        private static View shownBanner(View view) {
            if (view.getId() == R.id.verticalPager && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        private static void show(Activity activity, String png) throws Exception {
            System.out.println("== " + activity.getClass().getName());
            for (String text : AppDriver.visibleText(activity)) {
                System.out.println("   " + text);
            }
            AppDriver.screenshot(activity, png);
            System.out.println("   screenshot: " + png);
        }
    }
}
