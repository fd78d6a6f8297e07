/*
 * Exercises HornSendDialog in a live room against a local backend. The first small horn spends the
 * tool the backend holds, and once no tool is left the next one costs 5000 gold. The big horn uses
 * one of the two backpack tools of type 3. Each sent horn is found by scanning the room chat's
 * adapter for a type 12 row with the same horn text. A user who is refused gets HornFailDialog,
 * whose confirm starts RechargeActivity and leaves the gold as it was.
 */
package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.entity.im.ChatHorn;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.games.RoomSteps;
import com.cn.melritia.util.MemberPrefs;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;
import backend.GamesArea;

/** The horn: a message to every room, paid with a horn tool or gold; refused without either. */
@RunWith(RobolectricTestRunner.class)
public class HornSendDialogTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    private static HornSendDialog openHorn(LiveActivity live) throws Exception {
        // Reuses the live fragment test's helper to open the first tile of the room, which here
        // yields the horn dialog.
        return (HornSendDialog) com.cn.melritia.fragment.Act2LiveFragmentTest.openTile(live, 0);
    }

    @Test
    public void hornIsRelayedToTheRooms() throws Exception {
        server = AppTestSupport.startBackend();
        // Seeded on the games area before the room is entered, so the state is already in place
        // when the app first loads.
        server.area(GamesArea.class).checkedInToday("10001");
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        // The backpack must first report two tools of type 3, the count the big-horn label is
        // checked against later.
        AppTestSupport.waitFor(() -> MemberPrefs.getInstance(live).getBackpackTool("10001", 3) == 2);
        HornSendDialog horn = openHorn(live);
        ((EditText) horn.findViewById(R.id.chat_et_sendmessage)).setText("Party in Luna's room");
        // The first send is tapped only after prefs report a login.
        AppTestSupport.waitFor(() -> MemberPrefs.getInstance(live).isLogin());
        horn.findViewById(R.id.horn_send_msg_5money).performClick();
        // The first small horn is paid from the server-side tool of type 7, so the gold stays at
        // 5000.
        AppTestSupport.waitFor(() -> server.area(GamesArea.class).tools("10001", 7) == 0);
        assertEquals(5000, server.gold("10001"));

        // the room's chat shows the horn (type 12) with the room it came from
        ListView chat = (ListView) live.findViewById(R.id.listView);
        AppTestSupport.waitFor(() -> horn(chat, "Party in Luna's room") != null);
        // The relayed horn carries the room it was sent from.
        assertEquals("30001", horn(chat, "Party in Luna's room").roomId);

        // with no horn left, the small horn costs 5000 gold
        horn.findViewById(R.id.horn_send_msg_5money).performClick();
        ((EditText) horn.findViewById(R.id.chat_et_sendmessage)).setText("Again");
        // With the tool gone, this send is paid in gold: 5000 minus 5000 leaves the 0 that the
        // next wait expects.
        horn.findViewById(R.id.horn_send_msg_5money).performClick();
        AppTestSupport.waitFor(() -> server.gold("10001") == 0);
        AppTestSupport.waitFor(() -> horn(chat, "Again") != null);

        // the bag's two big horns (type 3) are counted, and one is used for the ten-money horn
        assertEquals("2", ((TextView) horn.findViewById(R.id.horn_send_count_10money)).getText().toString());
        ((EditText) horn.findViewById(R.id.chat_et_sendmessage)).setText("Big one");
        horn.findViewById(R.id.horn_send_msg_10money).performClick();
        AppTestSupport.waitFor(() -> horn(chat, "Big one") != null);
        // There were two type-3 tools before the big horn and one is left after it.
        assertEquals(1, server.area(GamesArea.class).tools("10001", 3));
    }

    /**
     * Returns the horn of the first type 12 row whose text matches, or null, so callers can poll
     * until the row arrives.
     */
    private static ChatHorn horn(ListView chat, String text) {
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            MsgData m = (MsgData) chat.getAdapter().getItem(i);
            if (m.getType() == 12 && text.equals(m.getChat2Content().getChatHorn().msg)) {
                return m.getChat2Content().getChatHorn();
            }
        }
        return null;
    }

    @Test
    public void hornWithoutToolOrGoldShowsTheFailDialog() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10002", "bob123");
        HornSendDialog horn = openHorn(live);
        ((EditText) horn.findViewById(R.id.chat_et_sendmessage)).setText("Hello all");
        // The backend refuses this user's big horn, so the fail dialog appears instead of a chat
        // row.
        horn.findViewById(R.id.horn_send_msg_10money).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HornFailDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Gives the confirm click time to start the next activity before it is read.
        AppDriver.run(200);
        assertEquals(RechargeActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // The refused send leaves this user's 100 gold untouched.
        assertEquals(100, server.gold("10002"));
    }
}
