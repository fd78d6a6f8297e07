package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.MeTestSupport;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.entity.GuardVo;
import com.cn.melritia.games.RoomSteps;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;

/** Opening a guard in the live room from the guard bar, and renewing one from the Me tab. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class GuardOpenedDialogTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    private static String guardAt(RecyclerView guards, int position) {
        return ((RecyclerBaseAdapter<GuardVo>) guards.getAdapter()).items.get(position).getUserId();
    }

    @Test
    public void openingAGuardJoinsTheRoomsGuards() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        live.findViewById(R.id.show_anim_btn).performClick();
        RecyclerView guards = (RecyclerView) live.findViewById(R.id.guard_recyclerView);
        AppTestSupport.waitFor(() -> guards.getAdapter().getItemCount() == 10);
        // the act animations' frames come with the zip assets the app fetches after its start
        java.io.File frames = new java.io.File(live.getFilesDir(), "act/act_2");
        AppTestSupport.waitFor(() -> frames.list() != null && frames.list().length == 3);
        assertEquals("10002", guardAt(guards, 0));

        // an empty slot opens the dialog for a new guard: gold guard for a quarter by default
        AppDriver.run(500);
        guards.findViewHolderForAdapterPosition(1).itemView.performClick();
        GuardOpenedDialog open = (GuardOpenedDialog) ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor(() -> AppDriver.visibleText(open).toString().contains("2600"));
        open.findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(() -> server.gold("10001") == 5000 - 2600);

        // the room's message reloads the guards (the gold guard first) and plays the guard carousel
        AppTestSupport.waitFor(() -> "10001".equals(guardAt(guards, 0)));
        assertEquals("10002", guardAt(guards, 1));
        ImageView carousel = (ImageView) live.findViewById(R.id.gift_carousel_match_parent);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        assertEquals(3, ((AnimationDrawable) carousel.getDrawable()).getNumberOfFrames());
    }

    @Test
    public void renewalFromTheGuardManagerExtendsTheTerm() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        MeTestSupport.openMeTab(main);
        Activity manager = MeTestSupport.tap(main, main.findViewById(R.id.me_guard_layout));
        View root = manager.getWindow().getDecorView();
        AppTestSupport.inRow(root, "Mia", R.id.guard_manager_rv_item_renewalButton).performClick();
        // Alice's silver guard of Mia's room, by the month: its price
        GuardOpenedDialog renew = (GuardOpenedDialog) ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor(() -> AppDriver.visibleText(renew).toString().contains("500"));
        assertTrue(((RadioButton) renew.findViewById(R.id.guardOpened_monthly)).isChecked());
        renew.findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(() -> server.gold("10001") == 5000 - 500);

        // the renewed term: the three days left and a month
        AppTestSupport.waitFor(() -> ((TextView) AppTestSupport.inRow(root, "Mia", R.id.guard_manager_rv_item_time))
                .getText().toString().contains("32天23小时"));
    }
}
