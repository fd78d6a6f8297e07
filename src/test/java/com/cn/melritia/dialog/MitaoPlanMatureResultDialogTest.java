/*
 * Drives the peach plan in a live room against a local backend. Once the mature marker shows,
 * tapping the peach image shows the big peach, and its details must not be covered by the guard
 * strip. Picking it opens MitaoPlanMatureResultDialog and puts 3 of gift 137 in the knapsack on
 * the backend. A second pick is refused with the PEACH_PICKED toast, and the count stays at 3.
 */
package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LiveRoomDriver;
import com.cn.melritia.games.RoomSteps;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;
import backend.GamesArea;

/** The peach plan: the room's ripe peach is picked into the knapsack, once. */
@RunWith(RobolectricTestRunner.class)
public class MitaoPlanMatureResultDialogTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void ripePeachIsPickedOnce() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        View mature = live.findViewById(R.id.mitao_plan_mature);
        // The ripe state arrives some time after entry, so this polls instead of checking once.
        AppTestSupport.waitFor(() -> mature.getVisibility() == View.VISIBLE);

        live.findViewById(R.id.mitao_plan_mitaoImage).performClick();
        View bigPeach = live.findViewById(R.id.mitao_plan_big_peach);
        assertEquals(View.VISIBLE, bigPeach.getVisibility());
        // its details show whole: the room's guard strip lies over no part of them
        AppDriver.run(100);
        // The 100 ms run comes first so that the overlap check sees laid-out bounds.
        assertFalse(LiveRoomDriver.covers(live.findViewById(R.id.guard_all_layout), live.findViewById(R.id.mitao_plan_details_layout)));
        bigPeach.performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MitaoPlanMatureResultDialog);
        assertTrue(AppDriver.visibleText(ShadowDialog.getLatestDialog()).toString().contains("Peach"));
        assertEquals(3, server.area(GamesArea.class).knapsackGifts("10001", "137"));

        // a second pick of the same peach is refused with the stand-in's text
        ShadowDialog.getLatestDialog().dismiss();
        live.findViewById(R.id.mitao_plan_mitaoImage).performClick();
        // If this tap leaves the big peach hidden, one more tap brings it back so the pick below
        // has a visible target.
        AppDriver.run(200);
        if (bigPeach.getVisibility() != View.VISIBLE) {
            live.findViewById(R.id.mitao_plan_mitaoImage).performClick();
        }
        bigPeach.performClick();
        AppTestSupport.waitFor(() -> GamesArea.PEACH_PICKED.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Still 3, so the refused pick added nothing.
        assertEquals(3, server.area(GamesArea.class).knapsackGifts("10001", "137"));
    }
}
