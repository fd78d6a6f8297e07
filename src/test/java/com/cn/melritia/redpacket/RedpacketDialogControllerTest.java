/*
 * Tests red packets in a live room under Robolectric, each against its own backend, entering room
 * as user 10001 and driving the real views by clicks. The send dialog is reached through the gift
 * panel's red packet tile by openSendDialog, which two of the tests share. Asynchronous steps are
 * awaited with AppTestSupport.waitFor or a fixed AppDriver.run, and each new screen is taken as
 * ShadowDialog's latest dialog. Money is checked on both sides: the sender's gold on the backend
 * and the amount GamesArea records as grabbed.
 */
package com.cn.melritia.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cn.jalletor.dialog.OpenRedPacketDialog;
import com.cn.jalletor.dialog.RedPacketRankYesDialog;
import com.cn.jalletor.dialog.SendHistoryDialog;
import com.cn.jalletor.dialog.SendRedpacketDialog;
import com.cn.jalletor.dialog.YearPickerDialog;
import com.cn.melritia.AppTestSupport;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.fragment.GiftFragment;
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

/** Red packets in the live room: sending one from the gift panel, grabbing it, its rank, the history by year. */
@RunWith(RobolectricTestRunner.class)
public class RedpacketDialogControllerTest {
    /**
     * Assigned as the first step of every test, so stop() always has this test's backend to shut
     * down.
     */
    private BackendServer server;

    /**
     * JUnit runs this after each test, passed or failed, so no backend carries over into the next
     * test.
     */
    @After
    public void stop() {
        server.stop();
    }

    /** Opens the gift panel and taps its red packet entry (one tile); returns the send dialog. */
    private static SendRedpacketDialog openSendDialog(LiveActivity live) throws Exception {
        live.findViewById(R.id.chat_btn_gift).performClick();
        AppDriver.run(500);
        // The panel is looked up by its fragment tag only after the wait above, since the click
        // alone does not yet show it.
        GiftFragment panel = (GiftFragment) live.getSupportFragmentManager().findFragmentByTag("giftDialog");
        GridView gifts = LiveRoomDriver.find(panel.getView().findViewById(R.id.live_dialog_content_layout), GridView.class);
        // Counts and clicks every tile whose gift id is "1000000"; the assertion below then fails
        // fast on a missing or doubled red packet entry rather than on a wrong dialog later.
        int tiles = 0;
        for (int i = 0; i < gifts.getAdapter().getCount(); i++) {
            if ("1000000".equals(((Gift) gifts.getAdapter().getItem(i)).getGiftId())) {
                // The row view is built from the adapter for the click, and the position doubles
                // as the item id.
                gifts.performItemClick(gifts.getAdapter().getView(i, null, gifts), i, i);
                tiles++;
            }
        }
        assertEquals(1, tiles);
        AppDriver.run(500);
        // The cast throws if the tile opened any dialog other than the send dialog.
        return (SendRedpacketDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sentRedPacketArrivesInTheRoomAndIsGrabbed() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        GamesArea games = server.area(GamesArea.class);

        SendRedpacketDialog send = openSendDialog(live);
        ((EditText) send.findViewById(com.cn.jalletor.R.id.red_packets_send_count)).setText("3");
        ((EditText) send.findViewById(com.cn.jalletor.R.id.red_packets_send_money)).setText("100");
        send.findViewById(com.cn.jalletor.R.id.red_packets_send_btn).performClick();
        // The send is asynchronous; the wait ends when the backend shows the sender at 4900 gold,
        // the value the rest of this test builds on.
        AppTestSupport.waitFor(() -> server.gold("10001") == 4900);

        // the room's message brings the packet to every client in it, the sender's too
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OpenRedPacketDialog);
        // The sender grabs the packet from its own open dialog, which switches to the rank dialog.
        ShadowDialog.getLatestDialog().findViewById(com.cn.jalletor.R.id.red_packets_open).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketRankYesDialog);
        // The grabbed amount is read from the backend for the newest packet, so the test does not
        // depend on the random split.
        long got = games.grabbed("10001", games.newestPacket());
        // With 100 split into 3 parts of at least 1 each, one part can hold at most 100 - 2 = 98,
        // leaving 1 for each of the other two.
        assertTrue(got >= 1 && got <= 98);
        // The grab is credited on top of the post-send balance: for a grab of 40 the sender holds
        // 4940.
        assertEquals(4900 + got, server.gold("10001"));
        // Kept in a local so the waits below keep inspecting this rank dialog even if a later
        // dialog opens.
        Dialog rank = ShadowDialog.getLatestDialog();
        // One row, because only the sender has grabbed so far.
        AppTestSupport.waitFor(() -> ((ListView) rank.findViewById(com.cn.jalletor.R.id.red_packets_listView)).getAdapter().getCount() == 1);
        assertTrue(AppDriver.visibleText(rank).contains(String.valueOf(got)));
        assertFalse(rank.findViewById(com.cn.jalletor.R.id.red_packets_reload).isShown()); // no retry text over a loaded list
    }

    @Test
    public void theChatBarsRedPacketButtonOpensTheSendDialog() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        // The chat bar's own red packet button, a second way into the same send dialog without the
        // gift panel.
        live.findViewById(R.id.chat_btn_redPackets).performClick();
        AppDriver.run(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SendRedpacketDialog);
    }

    @Test
    public void historyIsListedByYear() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        SendRedpacketDialog send = openSendDialog(live);
        send.findViewById(com.cn.jalletor.R.id.red_packets_send_history).performClick();
        // Longer wait than elsewhere, giving the history dialog time to open after the click.
        AppDriver.run(1000);
        SendHistoryDialog history = (SendHistoryDialog) ShadowDialog.getLatestDialog();
        assertEquals(live.getString(R.string.red_packets_history_sendName_hint, "Alice"), AppTestSupport.text(history.getWindow().getDecorView(), com.cn.jalletor.R.id.red_packets_name));
        ListView records = (ListView) history.findViewById(com.cn.jalletor.R.id.red_packets_listView);
        // Before a year is chosen the record list holds no rows.
        assertEquals(0, records.getAdapter().getCount());

        history.findViewById(com.cn.jalletor.R.id.red_packets_history_year).performClick();
        YearPickerDialog years = (YearPickerDialog) ShadowDialog.getLatestDialog();
        ListView yearList = (ListView) years.findViewById(com.cn.jalletor.R.id.red_packets_listView);
        // Picks the year row at index 9 of the picker's list.
        yearList.performItemClick(yearList.getAdapter().getView(9, null, yearList), 9, 9);
        // 2025: Alice sent 300 in three parts, all grabbed (the 70 she grabbed from Bob's packet is no sent row)
        AppTestSupport.waitFor(() -> records.getAdapter().getCount() == 1 && AppDriver.visibleText(history).contains("3/3"));
        // The single row must also show the packet's total.
        assertTrue(AppDriver.visibleText(history).contains("300"));
    }
}
