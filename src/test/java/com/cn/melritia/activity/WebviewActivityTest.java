/*
 * Follows a recharge banner into WebviewActivity, fetches the page it loads from the server, and
 * plays that page's button call against the JavaScript bridge that the web view registered as app.
 * Robolectric's WebView runs no script, so the call is found in the HTML with a pattern and
 * invoked by reflection. The lottery screen the bridge starts is then read from the application's
 * queue of started activities.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.AppDriver;
import backend.BackendServer;

/** The in-app web page: an event page of the server, whose script calls the app's bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void eventPageOpensTheLotteryThroughTheAppBridge() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Activity recharge = Screens.fromMeTab(main, R.id.me_recharge_button);
        final ViewGroup banners = (ViewGroup) recharge.findViewById(R.id.recharge_view_page);
        // Waits for both a visible image banner and the server having answered rechargeBanners, so
        // that seeded entry 0 matches the title checked below.
        AppTestSupport.waitFor(() -> SettingActivityTest.shownBanner(banners, R.id.banner_item_image) != null
                && server.handled().contains("rechargeBanners"));
        SettingActivityTest.shownBanner(banners, R.id.banner_item_image).performClick();
        Activity page = AppDriver.follow(recharge);
        assertTrue(page instanceof WebviewActivity);
        assertEquals(AppTestSupport.seedText("settings.json", "rechargeBanners", 0, "title"), ((TextView) page.findViewById(R.id.title)).getText().toString());

        WebView webView = (WebView) page.findViewById(R.id.webView);
        // The loaded URL is the server's event page, which is fetched over HTTP to get the page's
        // real script text.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(server.httpUrl() + "/event/lottery.html", url);
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // the page's button calls app.startLottery(n): run that call on the bridge the page sees
        Matcher call = Pattern.compile("app\\.startLottery\\((\\d+)\\)").matcher(html);
        // Fails if the page has no such call; group 1 holds the digits of its argument.
        assertTrue(call.find());
        Object bridge = shadowOf(webView).getJavascriptInterface("app");
        // The bridge's class is not referenced here, so startLottery(int) is looked up by name. A
        // missing method, or one with a different parameter type, throws and fails the test.
        bridge.getClass().getMethod("startLottery", int.class).invoke(bridge, Integer.parseInt(call.group(1)));

        Intent lottery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeDrawActivity.class.getName(), lottery.getComponent().getClassName());
        // The started screen is MeDrawActivity with position 1; the -1 default would show that the
        // extra is absent.
        assertEquals(1, lottery.getIntExtra("position", -1));
    }
}
