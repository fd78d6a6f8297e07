/*
 * Enters a live room as 10001, has the backend send a gift into the room, then checks the ranking
 * badge and the dialog it opens. The badge is polled for both visibility and its total. The
 * dialog's visible text is then checked for order and for the gold amounts.
 */
package com.cn.melritia.dialog;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.games.RoomSteps;
import com.ymts.wwzb.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;
import backend.GamesArea;

/** The activity-anchor ranking: the anchors by the gold of the gifts they received. */
@RunWith(RobolectricTestRunner.class)
public class ActAnchorDialogTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void rankingFollowsTheGiftsReceived() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        // a gift in the room brings the ranking's badge, with Luna's total
        server.area(GamesArea.class).sendGift("10002", "30001", "102", 5);
        View badge = live.findViewById(R.id.actAnchor_layout);
        TextView total = (TextView) live.findViewById(R.id.actAnchor_currentSum);
        // The badge must be visible and must show 650 as Luna's total; either condition alone is
        // not enough.
        AppTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE && "650".equals(total.getText().toString()));

        badge.performClick();
        AppDriver.run(500);
        ActAnchorDialog ranking = (ActAnchorDialog) ShadowDialog.getLatestDialog();
        List<String> rows = AppDriver.visibleText(ranking);
        String gold = ranking.getContext().getString(R.string.text_gold);
        // Zoe (2000) and Kai (1000) lead Luna (650)
        assertTrue(rows.toString(), rows.indexOf("Zoe") >= 0 && rows.indexOf("Zoe") < rows.indexOf("Kai"));
        // Each gold amount is matched as the text_gold resource formatted with its number.
        assertTrue(rows.toString(), rows.contains(String.format(gold, "2000")) && rows.contains(String.format(gold, "1000")));
    }
}
