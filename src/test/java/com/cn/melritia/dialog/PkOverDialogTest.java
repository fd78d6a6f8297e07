package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.activity.LiveActivity;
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

/** The PK panel: the anchors' scores, updated by the PK gifts sent to them, and the PK's end. */
@RunWith(RobolectricTestRunner.class)
public class PkOverDialogTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pkPanelFollowsTheGiftsAndShowsTheResult() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        AppTestSupport.waitFor(() -> live.findViewById(R.id.live_pk_thisReceiveTotal) != null);
        TextView luna = (TextView) live.findViewById(R.id.live_pk_thisReceiveTotal);
        TextView mia = (TextView) live.findViewById(R.id.live_pk_challengerReceiveTotal);
        assertEquals("300", luna.getText().toString());
        assertEquals("200", mia.getText().toString());
        // the PK bar takes its own row: the room's tabs below it stay whole
        int[] bar = new int[2];
        int[] tabs = new int[2];
        live.findViewById(R.id.live_pk_rLayout).getLocationInWindow(bar);
        live.findViewById(R.id.live_tab_layout).getLocationInWindow(tabs);
        assertTrue(bar[1] + live.findViewById(R.id.live_pk_rLayout).getHeight() <= tabs[1]);
        // the benchmark marks the split (60%) just above the bar, clear of the bar's percentage
        View progress = live.findViewById(R.id.live_pk_progress);
        View benchmark = live.findViewById(R.id.live_pk_benchmark);
        assertEquals(progress.getWidth() * 60 / 100, benchmark.getLeft() - progress.getLeft(), 1);
        assertTrue(benchmark.getBottom() <= progress.getTop());

        live.findViewById(R.id.live_pk_icon).performClick();
        AppDriver.run(200);
        assertEquals(PkDetailDialog.class, ShadowDialog.getLatestDialog().getClass());
        ShadowDialog.getLatestDialog().dismiss();

        // a PK gift to Mia in her room counts for her, in both rooms
        server.area(GamesArea.class).sendGift("10002", "30002", "102", 5);
        AppTestSupport.waitFor(() -> "250".equals(mia.getText().toString()));

        server.area(GamesArea.class).endPk();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PkOverDialog);
        assertEquals(View.INVISIBLE, live.findViewById(R.id.live_pk_rLayout).getVisibility());
        TextView result = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.live_pk_thisReceiveTotal);
        assertEquals("300", result.getText().toString());
        assertTrue(AppDriver.visibleText(ShadowDialog.getLatestDialog()).contains("恭喜Luna在PK中获胜"));
    }
}
