/*
 * Drives the settings screen of a logged-in user against a backend that each test starts, by
 * clicking real views and reading what the app shows, stores and sends. Most tests enter through
 * openSettings, which starts the backend, logs user 10001 in and walks from the me tab to the
 * settings screen. It also fills the server field that the @After method stops. Dialogs are
 * reached with ShadowDialog.getLatestDialog right after the click that opens them, and started
 * screens through AppDriver.follow or the application's queue of started intents. shownBanner is
 * shared with the web view test to find the visible part of a recharge banner.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import backend.AppDriver;
import backend.BackendServer;
import backend.SettingsArea;

/** The settings hub: feedback, contact us, help, about, the explain pages and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Set at the start of each test and stopped after it; main is kept so the logout test can read
     * the app's preferences through it.
     */
    private BackendServer server;
    private MainActivity main;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /**
     * Returns the settings screen and fails at once if the me tab's setting entry opens anything
     * else; callers must read settings views from the returned activity, not from main.
     */
    private Activity openSettings() throws Exception {
        server = AppTestSupport.startBackend();
        main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Activity settings = Screens.fromMeTab(main, R.id.me_setting);
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    /**
     * Opens the feedback dialog, types the text and taps send. It does not wait, so callers must
     * run the looper or wait for a toast before they check the server.
     */
    private static Dialog sendFeedback(Activity settings, String text) {
        settings.findViewById(R.id.setting_feedback_rLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.setting_feedback_input)).setText(text);
        dialog.findViewById(R.id.send).performClick();
        return dialog;
    }

    @Test
    public void feedbackReachesTheServerAndABlankOneIsNotSent() throws Exception {
        Activity settings = openSettings();
        SettingsArea area = server.area(SettingsArea.class);

        // Three spaces count as blank. After half a second of app time the dialog has closed, yet
        // the server holds no feedback for 10001, so a closed dialog does not mean the text was
        // sent.
        Dialog blank = sendFeedback(settings, "   ");
        AppDriver.run(500);
        assertFalse(blank.isShowing());
        assertTrue(area.feedback("10001").isEmpty());

        // A real message finishes asynchronously, so the test waits for the success toast; only
        // then is the server's list checked to hold exactly this one entry.
        sendFeedback(settings, "The sound drops in room 30001");
        final String succeed = settings.getString(R.string.toast_feedback_succeed);
        AppTestSupport.waitFor(() -> ShadowToast.showedToast(succeed));
        assertEquals(Collections.singletonList("The sound drops in room 30001"), area.feedback("10001"));
    }

    @Test
    public void logoutClearsTheSavedLoginAndTheNextStartAsksToLogIn() throws Exception {
        Activity settings = openSettings();
        // Logout goes through a confirm dialog, and nothing is cleared until confirm is pressed.
        settings.findViewById(R.id.setting_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppDriver.run(500);

        // The login flag is cleared and the saved uid becomes an empty string. The server is
        // polled until it marks 10001 offline, because that can happen after the screen closes.
        assertTrue(settings.isFinishing());
        assertFalse(MemberPrefs.getInstance(main).getIfUserLogin());
        assertEquals("", UserInfoPrefs.getInstance(main).getString("uid"));
        AppTestSupport.waitFor(() -> !server.isOnline("10001"));
        // With nothing saved, a fresh launch lands on ForceLaunchActivity instead of the main
        // screen.
        assertTrue(AppTestSupport.launch() instanceof ForceLaunchActivity);
    }

    @Test
    public void contactUsOpensQqOnlyWhereItIsInstalledAndCalls() throws Exception {
        Activity settings = openSettings();
        // While the chat package is not installed, its entry shows the failure toast and starts
        // nothing, so the next started activity is null.
        settings.findViewById(R.id.setting_contactUs_rLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.contactUs_qq1).performClick();
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.contactUs_qq_fail)));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once the package is installed, the same entry starts a chat intent with the expected
        // data string. The test reopens the contact dialog before each option it taps.
        Screens.install("com.tencent.mobileqq");
        settings.findViewById(R.id.setting_contactUs_rLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.contactUs_qq1).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000001", chat.getDataString());
        settings.findViewById(R.id.setting_contactUs_rLayout).performClick();
        // The phone option starts ACTION_CALL with the tel: data, not a dialer intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.contactUs_phone).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000002", call.getDataString());

        settings.findViewById(R.id.setting_contactUs_rLayout).performClick();
        // The public-account option copies the string resource to the clipboard, and the test
        // reads it back through the system ClipboardManager.
        ShadowDialog.getLatestDialog().findViewById(R.id.contactUs_attention_public).performClick();
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(settings.getString(R.string.contactUs_attention_attention), clipboard.getText().toString());
    }

    @Test
    public void helpOpensTheServersPageAndAboutShowsTheVersion() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.setting_help_rLayout).performClick();
        // The help list opens its recharge-why item in WebviewActivity, and the page is titled
        // with the same string as the item.
        Activity help = AppDriver.follow(settings);
        help.findViewById(R.id.help_item_recharge_why).performClick();
        Activity page = AppDriver.follow(help);
        assertTrue(page instanceof WebviewActivity);
        assertEquals(page.getString(R.string.help_item_recharge_why),
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page URL is built from the server's base URL. Fetching it over HTTP checks that the
        // served body contains the title text; the \A delimiter makes Scanner return the whole
        // body as one token.
        assertEquals(server.httpUrl() + "/info/help_details2.jsp", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(page.getString(R.string.help_item_recharge_why)));
        }

        // About is tapped on the settings screen while the help page is on top, and its screen is
        // followed from page. The version line is the string resource formatted with 1.0.0.
        settings.findViewById(R.id.setting_about_rLayout).performClick();
        Activity about = AppDriver.follow(page);
        assertEquals(about.getString(R.string.about_content_versioin, "1.0.0"),
                ((TextView) about.findViewById(R.id.about_content_versioin)).getText().toString());
    }

    @Test
    public void rechargeExplainsItsBannerAndTheRechargeRules() throws Exception {
        // Recharge is reached from the me tab, not from settings, so this test starts the backend
        // and logs in itself instead of calling openSettings.
        server = AppTestSupport.startBackend();
        main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Activity recharge = Screens.fromMeTab(main, R.id.me_recharge_button);
        // The description opens a rules dialog, and its know button closes it.
        recharge.findViewById(R.id.recharge_description).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        rules.findViewById(R.id.tv_dialog_customer_know).performClick();
        assertFalse(rules.isShowing());

        final ViewGroup banners = (ViewGroup) recharge.findViewById(R.id.recharge_view_page);
        // Banners load asynchronously, so the test waits until a pager child shows its layout
        // part. Entry 1 of the seeded rechargeBanners is then expected as the explain screen's
        // title and text.
        AppTestSupport.waitFor(() -> shownBanner(banners, R.id.banner_item_rLayout) != null);
        shownBanner(banners, R.id.banner_item_rLayout).performClick();
        Activity explain = AppDriver.follow(recharge);
        assertTrue(explain instanceof PExplainActivity);
        assertEquals(AppTestSupport.seedText("settings.json", "rechargeBanners", 1, "title"), ((TextView) explain.findViewById(R.id.title)).getText().toString());
        assertEquals(AppTestSupport.seedText("settings.json", "rechargeBanners", 1, "content"),
                ((TextView) explain.findViewById(R.id.textView)).getText().toString());
    }

    /** The part of a banner page that shows (banner_item_image or banner_item_rLayout), or null. */
    static View shownBanner(ViewGroup pager, int part) {
        // Only the children the pager currently holds are searched. The first child whose part
        // exists and is VISIBLE is returned. Null means nothing is shown yet, which the waitFor
        // callers rely on.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i).findViewById(part);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }
}
