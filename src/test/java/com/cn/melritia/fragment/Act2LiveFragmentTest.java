/*
 * Drives the live room's games tab through Robolectric. openTile taps the tab, expects five tiles
 * and returns whichever dialog the chosen tile opened; the tests use tile 1 for hitting eggs and
 * tile 4 for the lucky monkey, and RobParkingDialogTest reuses it with tile 2. Gold is set on the
 * server before the room is entered, so a test can compare the server balance after a draw with
 * the cost. Prizes, refusals and the recharge screen all follow from the server's answers.
 */
package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.dialog.HitEggDialog;
import com.cn.melritia.dialog.HitEggFailDialog;
import com.cn.melritia.dialog.HitEggResultDialog;
import com.cn.melritia.dialog.LuckyMonkeyDialog;
import com.cn.melritia.dialog.LuckyPanelResultDialog;
import com.cn.melritia.games.RoomSteps;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;

/** The room's games tab: hitting eggs and the lucky monkey, with draws made by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Act2LiveFragmentTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the games tab and taps the tile at position; returns the dialog it opened. */
    public static Dialog openTile(LiveActivity live, int position) throws Exception {
        live.findViewById(R.id.live_act).performClick();
        // The two 500 ms runs give the tab's fragment, and then the dialog, time to appear before
        // their views are read.
        AppDriver.run(500);
        GridView tiles = (GridView) live.act2Fragment.getView().findViewById(R.id.act2live_classifyAct_gridView);
        assertEquals(5, tiles.getAdapter().getCount());
        tiles.performItemClick(tiles.getAdapter().getView(position, null, tiles), position, position);
        AppDriver.run(500);
        // Returns the newest dialog Robolectric has seen, so a caller's cast fails if the tile
        // opened nothing new.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void hitEggsDrawsPrizesAtTheStandIn() throws Exception {
        server = AppTestSupport.startBackend();
        server.setGold("10001", 20000);
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        HitEggDialog eggs = (HitEggDialog) openTile(live, 1);
        // Hitting waits until the prize list, loaded from the server, shows its "Sports car"
        // entry.
        AppTestSupport.waitFor(() -> AppDriver.visibleText(eggs).toString().contains("Sports car"));

        // three hits on the gold egg take what the dialog says they cost (花费15000金币)
        eggs.findViewById(R.id.hit_egg_btn_three).performClick();
        // After three hits are chosen, the cost is read from the dialog text with only its digits
        // kept. The example in the comment above gives 15000, so the 20000 set here should leave
        // 5000 on the server.
        String cost = AppTestSupport.text(eggs.getWindow().getDecorView(), R.id.gold_egg_prize).replaceAll("\\D", "");
        eggs.findViewById(R.id.chat_lv_item_egg1).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HitEggResultDialog);
        assertEquals(20000 - Long.parseLong(cost), server.gold("10001"));
        GridView prizes = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.hit_egg_result_gv);
        // Three hits give three prize cells.
        assertEquals(3, prizes.getAdapter().getCount());

        // the chest among the prizes (Silver chest) is told in the horn line with Alice's level (V3) and the chest's picture
        TextView horn = (TextView) live.findViewById(R.id.act_horn_show_headMsg);
        AppTestSupport.waitFor(() -> horn.getText().toString().contains("升级到V3级"));
        String chest = server.httpUrl() + "/zip/icon_tool_8.png";
        // The chest picture counts as loaded once its server URL has an entry in the application's
        // disk cache.
        AppTestSupport.waitFor(() -> MelritiaApplication.getInstance().diskCache.get(chest) != null);
        // the dropped chest shows its count at it, just below its picture
        View box = live.findViewById(R.id.chest_big_image);
        View count = live.findViewById(R.id.chest_count);
        AppTestSupport.waitFor(() -> count.isShown() && count.getHeight() > 0);
        // The count's top must lie below the picture's top and at most half the count's height
        // past the picture's bottom. For example, a 40 px count may begin up to 20 px under the
        // picture.
        assertTrue(count.getTop() > box.getTop() && count.getTop() <= box.getBottom() + count.getHeight() / 2);
    }

    @Test
    public void hitEggWithoutGoldShowsTheFailDialog() throws Exception {
        server = AppTestSupport.startBackend();
        // No gold is set for 10003 here, and the test expects the hit to be refused with the fail
        // dialog.
        LiveActivity live = RoomSteps.enterRoom("10003", "carol123");
        HitEggDialog eggs = (HitEggDialog) openTile(live, 1);
        eggs.findViewById(R.id.chat_lv_item_egg1).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HitEggFailDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The fail dialog's confirm button must start the recharge activity, checked by class name
        // on the next started intent.
        assertEquals(RechargeActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void luckyMonkeySpinsToTheStandInsPrize() throws Exception {
        server = AppTestSupport.startBackend();
        // Exactly 30000 is set, and the three-spin draw must bring the server balance to 0.
        server.setGold("10001", 30000);
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        LuckyMonkeyDialog monkey = (LuckyMonkeyDialog) openTile(live, 4);
        AppDriver.run(1000);
        monkey.findViewById(R.id.luckyDialog_btn_3time).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LuckyPanelResultDialog);
        assertEquals(0, server.gold("10001"));
        GridView prizes = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.luckyDialog_get_price_gv);
        assertEquals(3, prizes.getAdapter().getCount());

        // with the gold spent, the stand-in refuses the next draw and the app opens recharge
        shadowOf(live).getNextStartedActivity();
        monkey.findViewById(R.id.luckyDialog_btn_1time).performClick();
        // peek waits without consuming, which leaves the intent for the assertion that follows.
        AppTestSupport.waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
        assertEquals(RechargeActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // The refused draw still reached the server as a "treasure" request.
        assertTrue(server.handled().contains("treasure"));
    }
}
