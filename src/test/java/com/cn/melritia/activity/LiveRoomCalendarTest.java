/*
 * Walks the room's clock-in end to end against a test backend. Alice enters room 10001, the test
 * waits for the hint row in the chat, and taps that row's content to open the calendar dialog. It
 * waits until Bob's existing record shows before checking the first shown button. Clicking that
 * button must disable it, add Alice's record and make the server answer a clockRecords request.
 * The server field is set inside the test and stopped after it.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.games.RoomSteps;
import com.jj.caldroidlibrary.CaldroidFragment;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** The room's clock-in: the not-yet hint in the chat opens the calendar, whose button clocks in. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomCalendarTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void clockInFromTheCalendar() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        ListView chat = (ListView) live.findViewById(R.id.listView);
        // The hint row arrives over the chat after entering, so this polls until tip() stops
        // returning -1.
        AppTestSupport.waitFor(() -> tip(chat) >= 0);

        // the tip row opens the calendar, which loads the state and then the room's records
        int tip = tip(chat);
        // getView with a null convertView builds a fresh row view for the hint, and the click goes
        // to its content view, as a user's tap would.
        chat.getAdapter().getView(tip, null, chat).findViewById(R.id.chat_lv_item_content).performClick();
        AppDriver.run(500);
        // findFirst().get() throws if no CaldroidFragment was added, so a tap that opens nothing
        // fails here.
        CaldroidFragment calendar = (CaldroidFragment) live.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CaldroidFragment).findFirst().get();
        AppTestSupport.waitFor(() -> AppDriver.visibleText(calendar.getDialog()).toString().contains("Bob"));
        // LiveRoomDriver.find returns the first shown Button under the calendar's view, which is
        // the clock-in button here.
        Button clock = LiveRoomDriver.find(calendar.getView(), Button.class);
        assertTrue(clock.isEnabled());

        clock.performClick();
        AppTestSupport.waitFor(() -> !clock.isEnabled());
        AppTestSupport.waitFor(() -> AppDriver.visibleText(calendar.getDialog()).toString().contains("Alice"));
        assertTrue(server.handled().contains("clockRecords"));
    }

    /**
     * Returns the index of the first chat message whose type is 21, or -1 if there is none yet,
     * which is what the poll above waits on.
     */
    private static int tip(ListView chat) {
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            if (((MsgData) chat.getAdapter().getItem(i)).getType() == 21) {
                return i;
            }
        }
        return -1;
    }
}
