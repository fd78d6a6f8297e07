package com.cn.melritia.socialmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.dialog.WxInstallDialog;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;

/** QQ, WeChat and Weibo login from the force-launch screen, through the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    /** Force-launch list positions with all three SDK packages enabled. */
    private static final int WECHAT = 0, QQ = 1, WEIBO = 2;

    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /**
     * Launches the app and taps the list row at position, returning the launch activity so a test
     * can check whether it finishes.
     */
    private Activity choose(int position) throws Exception {
        Activity launch = AppTestSupport.launch();
        ListView list = (ListView) launch.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.run(500);
        return launch;
    }

    /** Waits for the IM login, then starts what the app asked for; a first login opens its profile edit on top. */
    private void landOnMain(Activity launch, int loginType) throws Exception {
        // Waits for the login flag in MemberPrefs, then gives the app a little more time to start
        // its next screens.
        AppTestSupport.waitFor(() -> MemberPrefs.getInstance(launch).isLogin());
        AppDriver.run(300);
        Intent next;
        boolean main = false;
        // Each call removes one intent from Robolectric's queue, so the loop empties it; with |=
        // an extra screen such as the first-login profile edit, started before or after main, does
        // not hide MainActivity.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            main |= next.getComponent().getClassName().equals(MainActivity.class.getName());
        }
        assertTrue(main);
        assertTrue(launch.isFinishing());
        assertEquals(loginType, MemberPrefs.getInstance(launch).getLoginType());
        // The uid the app saved must be one the backend counts as online.
        assertTrue(server.isOnline(UserInfoPrefs.getInstance(launch).getString("uid")));
    }

    @Test
    public void qqLoginLandsOnMain() throws Exception {
        server = AppTestSupport.startBackend();
        Tencent.setLoginAnswer("QQOPENID0001", "QQTOKEN0001");
        UserInfo.setProfile("QQ Fan", "女", "");
        Activity launch = choose(QQ);
        // A QQ login is expected to be stored as login type 3.
        landOnMain(launch, 3);
    }

    @Test
    public void wechatLoginLandsOnMain() throws Exception {
        server = AppTestSupport.startBackend();
        // A package named com.tencent.mm in the shadow package manager lets the app see WeChat as
        // installed; without it the install prompt appears, as the next test shows.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        WXAPIFactory.setAuthAnswer(0, "WXCODE0001");
        Activity launch = choose(WECHAT);
        // WeChat answers by starting the app's wxapi.WXEntryActivity (an alias of ExtWXEntryActivity)
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.ymts.wwzb.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        // Robolectric only records started activities, so the test builds the entry activity from
        // the recorded intent itself to deliver WeChat's answer.
        Robolectric.buildActivity(ExtWXEntryActivity.class, answer).setup();
        // A WeChat login is expected to be stored as login type 4.
        landOnMain(launch, 4);
    }

    @Test
    public void wechatNotInstalledShowsTheInstallPrompt() throws Exception {
        server = AppTestSupport.startBackend();
        // No WeChat package is installed here, so the app starts nothing and the launch screen
        // stays open.
        Activity launch = choose(WECHAT);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WxInstallDialog);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(launch.isFinishing());
    }

    @Test
    public void weiboLoginLandsOnMain() throws Exception {
        server = AppTestSupport.startBackend();
        SsoHandler.setAnswer("1234567890", "WBTOKEN0001");
        Activity launch = choose(WEIBO);
        // A Weibo login is expected to be stored as login type 5.
        landOnMain(launch, 5);
    }
}
