/*
 * Covers two checks the main screen makes at start-up: the copy check that the server refuses,
 * with the download page it leads to, and a server-side ban. Both tests log 10001 in on a backend
 * that each test starts. The first inspects the shown dialogs and started intents. The second
 * starts MainActivity a second time after the ban is set.
 */
package com.cn.melritia.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.ForbidActivity;
import com.cn.melritia.activity.WebviewActivity;
import com.cn.melritia.dialog.UpdateDialog;
import com.ymts.wwzb.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;

/** The checks the main screen makes at start: the copy check (the stand-in knows no genuine copy), a banned account. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void copyTheServerDoesNotRecogniseIsRefusedAndSentToTheDownloadPage() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        UpdateDialog refusal = null;
        // Keeps the last UpdateDialog among all shown dialogs. If none was shown, refusal stays
        // null and the next line fails.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            refusal = d instanceof UpdateDialog ? (UpdateDialog) d : refusal;
        }
        assertTrue(AppDriver.visibleText(refusal.getWindow().getDecorView()).contains(main.getString(R.string.update_error)));
        assertEquals(main.getString(R.string.update_btn_text), ((TextView) refusal.findViewById(R.id.confirm)).getText().toString());

        refusal.findViewById(R.id.confirm).performClick();
        // peek leaves the intent in the queue, unlike getNextStartedActivity, so the same screen
        // can still be followed below.
        Intent page = shadowOf(main.getApplication()).peekNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.httpUrl() + "/wapdown/index.jsp", page.getStringExtra("url"));
        // the web view loads it, and the stand-in serves a page there
        WebView web = (WebView) AppDriver.follow(main).findViewById(R.id.webView);
        assertEquals(page.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // The body must start with <html>, which shows the server answers that path.
        try (InputStream in = new URL(page.getStringExtra("url")).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().startsWith("<html>"));
        }
    }

    @Test
    public void bannedAccountOpensTheForbidScreen() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        server.setBanned("10001", true);
        // The next start of the main screen on this phone makes the ban check.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        // The ban check answers asynchronously, so the test waits for a started intent and then
        // follows it to ForbidActivity.
        AppTestSupport.waitFor(() -> shadowOf(again.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ForbidActivity.class, AppDriver.follow(again).getClass());
    }
}
