package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.HomeTestSupport;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LiveRoomDriver;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.games.RoomSteps;
import com.cn.welnetec.FPSSurfaceView;
import com.cn.welnetec.Frames;
import com.ymts.wwzb.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;
import backend.GamesArea;

/** Gifts in the live room: the panel, quick-send and free gifts, and the animations gifts play in every client. */
@RunWith(RobolectricTestRunner.class)
public class GiftFragmentTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Taps the panel's tab and returns the first page of its gifts. */
    private static GridView tab(GiftFragment panel, int tabId) {
        panel.getView().findViewById(tabId).performClick();
        AppDriver.run(500);
        return LiveRoomDriver.find(HomeTestSupport.shownFragment(panel.getActivity(), GiftContentFragment.class).getView(), GridView.class);
    }

    @Test
    public void freeGiftFromTheChatBarReachesTheRoom() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        int rows = RoomSteps.chatRows(live);
        live.findViewById(R.id.chat_iv_freeGift).performClick();
        AppTestSupport.waitFor(() -> server.area(GamesArea.class).freeGifts("10001") == 2);
        AppTestSupport.waitFor(() -> RoomSteps.chatRows(live) > rows);

        // the others go (one more comes every two minutes); a tap with none left sends nothing and says so
        ShadowToast.reset();
        while (ShadowToast.getTextOfLatestToast() == null) {
            int sent = Collections.frequency(server.handled(), "sendFreeGift");
            live.findViewById(R.id.chat_iv_freeGift).performClick();
            AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                    || Collections.frequency(server.handled(), "sendFreeGift") > sent);
        }
        assertEquals(live.getString(R.string.toast_give_freeGift), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftsInTheRoomPlayTheirAnimations() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        GamesArea games = server.area(GamesArea.class);
        server.setGold("10002", 20000);

        // a small gift flies up for a second, fades out for a second (30 frames each) and is gone
        games.sendGift("10002", "30001", "101", 1);
        FPSSurfaceView surface = (FPSSurfaceView) live.findViewById(R.id.gift_fps_surface2NonQueue);
        AppTestSupport.waitFor(() -> surface.getChildrenSize() == 1);
        Frames.draw(surface, 59);
        assertEquals(1, surface.getChildrenSize());
        Frames.draw(surface, 2);
        assertEquals(0, surface.getChildrenSize());

        // a combo of small gifts counts up in the combo column
        games.sendGift("10002", "30001", "101", 5);
        LinearLayout combo = (LinearLayout) live.findViewById(R.id.gift_series_layout);
        AppTestSupport.waitFor(() -> combo.getChildCount() == 1);

        // a big gift plays the frames of the zip the app downloaded at start
        java.io.File frames = new java.io.File(live.getFilesDir(), "gift/gift_192");
        AppTestSupport.waitFor(() -> frames.list() != null && frames.list().length == 4);
        games.sendGift("10002", "30001", "192", 1);
        ImageView big = (ImageView) live.findViewById(R.id.gift_carousel_xBig);
        AppTestSupport.waitFor(() -> big.getVisibility() == View.VISIBLE && big.getDrawable() instanceof AnimationDrawable);
        assertEquals(4, ((AnimationDrawable) big.getDrawable()).getNumberOfFrames());

        // a lucky gift that wins drops the prize the stand-in paid on the winner's screen
        android.widget.TextView prizeText = (android.widget.TextView) live.findViewById(R.id.luckyGiftReward_moneyDropTextView);
        long prize = 0;
        for (int i = 0; i < 5 && prize == 0; i++) {
            long gold = server.gold("10001");
            games.sendGift("10001", "30001", "201", 1);
            prize = server.gold("10001") - (gold - 10);
        }
        assertTrue(prize > 0);
        final long won = prize;
        AppTestSupport.waitFor(() -> prizeText.getText().toString().equals("+" + won + "金币"));
    }

    @Test
    public void sendingWithTooLittleGoldOpensRecharge() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10003", "carol123");
        live.findViewById(R.id.chat_btn_gift).performClick();
        AppDriver.run(1000);
        GiftFragment panel = (GiftFragment) live.getSupportFragmentManager().findFragmentByTag("giftDialog");
        // the 用户 and 贵族 tabs list their gifts; a tile shows its gift's worth in yuan, at the recharge's 1000 gold a yuan
        assertTrue(tab(panel, R.id.prop_type_user).getAdapter().getCount() > 0);
        GridView tiles = tab(panel, R.id.prop_type_privilege);
        String worth = AppTestSupport.text(tiles.getAdapter().getView(0, null, tiles), R.id.live_dialog_gv_item_price);
        assertTrue(worth, worth.contains(String.valueOf(((Gift) tiles.getAdapter().getItem(0)).getPrice() / 1000f)));
        tab(panel, R.id.prop_type_classical);
        panel.getView().findViewById(R.id.live_dialog_give).performClick();
        AppTestSupport.waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
        Intent recharge = shadowOf(live).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getBooleanExtra("showToast", false));

        live.findViewById(R.id.luckyGift_giveLayout).performClick();
        AppTestSupport.waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
        assertEquals(RechargeActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.gold("10003"));
    }
}
