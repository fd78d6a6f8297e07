/*
 * Robolectric tests that drive the app against a local backend. Each test logs in, opens the first
 * live room and taps a share platform in the dialog through share. The first test checks the
 * payload captured by each SDK class's lastShare, the success toast and the share records the
 * backend stored. The second test checks that, with WeChat not installed, an install dialog
 * appears and nothing is sent or recorded. Each test starts its own server, which the @After
 * method stops.
 */
package com.cn.garvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.Screens;
import com.cn.melritia.activity.WBShareActivity;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.i;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.AppDriver;
import backend.BackendServer;
import backend.SettingsArea;

/** Sharing a live room through the share dialog to WeChat, Moments, QQ, QZone and Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        // Runs after every test, failing ones included, so no backend outlives its test.
        AppTestSupport.stop(server);
    }

    /** Taps the share button and the dialog's item for the platform; returns the last screen. */
    private Activity share(Activity room, int position) throws Exception {
        // Clears earlier toasts so showedToast only sees this share's toast.
        ShadowToast.reset();
        room.findViewById(com.ymts.wwzb.R.id.live_more_share).performClick();
        GridView items = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.social_sdk_gridView);
        // Clicks the item with a view built by the dialog's adapter, passing the position as the
        // id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        AppDriver.run(500);
        // Waits for the click to take effect, then moves to whatever activity it started, or stays
        // on room, and lets that screen run.
        Activity last = AppDriver.follow(room);
        AppDriver.run(500);
        return last;
    }

    @Test
    public void roomIsSharedToEachPlatformAndRecorded() throws Exception {
        server = AppTestSupport.startBackend();
        // Marks WeChat as installed; without this, share position 0 leads to the install dialog
        // checked in the second test.
        Screens.install("com.tencent.mm");
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Activity room = Screens.openRoom(main, 0);
        String url = server.httpUrl() + "/wapdown/index.jsp";
        String description = "Luna正在直播快快来约起~~";
        String success = room.getString(R.string.social_sdk_toast_share_success);

        // Grid positions 0 and 1 are WeChat, and the request's d must equal the position.
        for (int scene = 0; scene < 2; scene++) {
            share(room, scene);
            assertEquals(scene, WXAPIFactory.lastShare().d);
            assertEquals(url, ((WXWebpageObject) WXAPIFactory.lastShare().c.mediaObject).webpageUrl);
            assertEquals("蜜桃直播", WXAPIFactory.lastShare().c.title);
            assertEquals(description, WXAPIFactory.lastShare().c.description);
            assertTrue(ShadowToast.showedToast(success));
        }
        // Positions 2 and 3 go through Tencent; cflag is 2 for position 2 and 1 for position 3.
        for (int zone = 0; zone < 2; zone++) {
            share(room, 2 + zone);
            Bundle qq = Tencent.lastShare();
            assertEquals(url, qq.getString("targetUrl"));
            assertEquals("蜜桃直播", qq.getString("title"));
            assertEquals(description, qq.getString("summary"));
            assertEquals(zone == 1 ? 1 : 2, qq.getInt("cflag"));
            assertTrue(ShadowToast.showedToast(success));
        }
        // Position 4 opens WBShareActivity, which must already be finishing when share returns.
        Activity weibo = share(room, 4);
        assertTrue(weibo instanceof WBShareActivity);
        assertTrue(weibo.isFinishing());
        i post = f.lastShare();
        assertEquals("蜜桃直播", post.c.a.g);
        assertEquals("蜜桃直播", post.c.c.d_3);
        assertEquals(description, post.c.c.e);
        assertEquals(url, post.c.c.a);
        assertTrue(ShadowToast.showedToast(success));

        // WeChat's shares are recorded through its success broadcast, QQ's through the share
        // listener; the Weibo screen records none.
        List<Object> types = new ArrayList<Object>();
        for (Object o : server.area(SettingsArea.class).shares("10001")) {
            Map<?, ?> share = (Map<?, ?>) o;
            // Every record carries the same b and d values; only c differs between records.
            assertEquals("30001", share.get("b"));
            assertEquals("20001", share.get("d"));
            types.add(share.get("c"));
        }
        // Five shares give exactly four records, with c values 1 to 4 in that order, as Long.
        assertEquals(java.util.Arrays.asList((Object) 1L, 2L, 3L, 4L), types);
    }

    @Test
    public void wechatShareWithoutWechatAsksToInstallItAndRecordsNothing() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Activity room = Screens.openRoom(main, 0);
        // Keeping the earlier value lets equality show that no new WeChat request was sent.
        Object before = WXAPIFactory.lastShare();
        share(room, 0);
        // over the copy check's refusal shown at the start
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof com.cn.melritia.dialog.WxInstallDialog && d.isShowing()));
        assertEquals(before, WXAPIFactory.lastShare());
        // No share record was stored for the user.
        assertTrue(server.area(SettingsArea.class).shares("10001").isEmpty());
    }
}
