/*
 * The launcher (the README's start command): starts the backend stand-in, starts the app in
 * Robolectric as Android does (the Application, then the launcher activity), runs the splash, shows
 * the force-launch screen, logs in as a visitor and shows the main screen. Each screen's resumed
 * activity and visible text are printed, then the text of each dialog shown over it, and a
 * screenshot of the screen with its dialogs over it (and one of each dialog alone) is written
 * under target/.
 */
package backend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
                // the splash is drawn after its first frame (its first layout)
                AppDriver.run(50);
                show(activity, "target/launch-splash.png");
                AppDriver.run(2450);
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
            List<Dialog> dialogs = shownDialogs(activity);
            for (Dialog dialog : dialogs) {
                System.out.println("   -- dialog over it: " + dialog.getClass().getName());
                for (String text : AppDriver.visibleText(dialog)) {
                    System.out.println("      " + text);
                }
            }
            Bitmap bitmap = drawn(activity.getWindow().getDecorView());
            Canvas canvas = new Canvas(bitmap);
            // one dim layer, under the topmost dialog that dims behind it
            int dimmer = -1;
            for (int i = 0; i < dialogs.size(); i++) {
                if ((dialogs.get(i).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    dimmer = i;
                }
            }
            for (int i = 0; i < dialogs.size(); i++) {
                if (i == dimmer) {
                    canvas.drawColor(Color.argb((int) (dialogs.get(i).getWindow().getAttributes().dimAmount * 255), 0, 0, 0));
                }
                drawDialog(dialogs.get(i), canvas, bitmap.getWidth(), bitmap.getHeight());
            }
            write(bitmap, png);
            // each dialog alone too, as one shown under another is hidden in the screenshot
            for (int i = 0; i < dialogs.size(); i++) {
                write(drawn(dialogs.get(i).getWindow().getDecorView()), png.replace(".png", "-dialog" + (i + 1) + ".png"));
            }
        }

        /** The window's view drawn into a bitmap of its size. */
        private static Bitmap drawn(View window) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            return bitmap;
        }

        private static void write(Bitmap bitmap, String png) throws Exception {
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + png);
        }

        /** The dialogs showing over the activity's window (made with it as their context), in the order shown. */
        private static List<Dialog> shownDialogs(Activity activity) {
            List<Dialog> dialogs = new ArrayList<Dialog>();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                Context context = dialog.getContext();
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                // a dialog shown again is listed again: it is on top from its latest show
                dialogs.remove(dialog);
                if (dialog.isShowing() && context == activity) {
                    dialogs.add(dialog);
                }
            }
            return dialogs;
        }

        /** Draws the dialog's window over the screen where the window manager places it: at its gravity. */
        private static void drawDialog(Dialog dialog, Canvas canvas, int width, int height) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            View decor = dialog.getWindow().getDecorView();
            Rect place = new Rect();
            Gravity.apply(params.gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : params.gravity, decor.getWidth(), decor.getHeight(),
                    new Rect(0, 0, width, height), params.x, params.y, place);
            canvas.save();
            canvas.translate(place.left, place.top);
            decor.draw(canvas);
            canvas.restore();
        }
    }
}
