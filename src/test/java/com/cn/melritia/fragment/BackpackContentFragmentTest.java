package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.ToolDao;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.entity.ToolVo;
import com.cn.melritia.activity.LiveRoomDriver;
import com.cn.melritia.games.RoomSteps;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;
import backend.GamesArea;

/** The gift panel's bag: the knapsack's gifts and tools, and opening a chest from it. */
@RunWith(RobolectricTestRunner.class)
public class BackpackContentFragmentTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the gift panel on the bag tab and returns the bag's first page. */
    private static GridView openBag(LiveActivity live) throws Exception {
        live.findViewById(R.id.chat_btn_gift).performClick();
        AppDriver.run(500);
        GiftFragment panel = (GiftFragment) live.getSupportFragmentManager().findFragmentByTag("giftDialog");
        panel.getView().findViewById(R.id.prop_type_backpack).performClick();
        AppDriver.run(500);
        return LiveRoomDriver.find(panel.getChildFragmentManager().getFragments().get(1).getView(), GridView.class);
    }

    /** Waits for the chest among the tools the app's timer service loaded at the login. */
    private static void chestStored(LiveActivity live) throws Exception {
        AppTestSupport.waitFor(() -> new ToolDao(live).getTools().stream().anyMatch(t -> t.getType() == 5));
    }

    private static int position(GridView bag, int toolType) {
        ListAdapter items = bag.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((ToolVo) items.getItem(i)).getType() == toolType) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void chestFromTheBagOpensIntoTheKnapsack() throws Exception {
        server = AppTestSupport.startBackend();
        GamesArea games = server.area(GamesArea.class);
        games.checkedInToday("10001");
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        chestStored(live);
        int gifts = games.knapsackGifts("10001", "101") + games.knapsackGifts("10001", "102");

        GridView bag = openBag(live);
        int chest = position(bag, 5);
        assertTrue(chest >= 0);
        assertTrue(position(bag, 7) >= 0);
        assertTrue(position(bag, -100) >= 0);
        // every cell shows whole, a gift's (picture, name, worth, price, count) beside tools' too:
        // none runs into the row below or out of the grid
        for (int i = 0; i < bag.getChildCount(); i++) {
            int below = i + bag.getNumColumns() < bag.getChildCount() ? bag.getChildAt(i + bag.getNumColumns()).getTop() : bag.getHeight();
            assertTrue("cell " + i, bag.getChildAt(i).getBottom() <= below);
        }
        bag.performItemClick(bag.getAdapter().getView(chest, null, bag), chest, chest);
        AppDriver.run(500);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(() -> games.tools("10001", 5) == 0);
        AppTestSupport.waitFor(() -> live.getString(R.string.chest_open_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(games.knapsackGifts("10001", "101") + games.knapsackGifts("10001", "102") > gifts);
        // the room's horn line shows the opened chest's picture
        String picture = server.httpUrl() + "/zip/icon_tool_5.png";
        AppTestSupport.waitFor(() -> MelritiaApplication.getInstance().diskCache.get(picture) != null);

        // the panel closes (its dismissal runs after the toast); the chest is used up: the bag no longer lists it
        AppTestSupport.waitFor(() -> live.getSupportFragmentManager().findFragmentByTag("giftDialog") == null);
        assertEquals(-1, position(openBag(live), 5));
    }

    @Test
    public void chestOpenedElsewhereGetsTheStandInsRefusal() throws Exception {
        server = AppTestSupport.startBackend();
        GamesArea games = server.area(GamesArea.class);
        games.checkedInToday("10001");
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        chestStored(live);

        // the bag lists the chest; then it is opened elsewhere (a knapsack answer still on its way keeps the count)
        GridView bag = openBag(live);
        int chest = position(bag, 5);
        games.setTools("10001", 5, 0);
        bag.performItemClick(bag.getAdapter().getView(chest, null, bag), chest, chest);
        AppDriver.run(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(() -> GamesArea.NO_CHEST.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, games.tools("10001", 5));
    }
}
