/*
 * Checks that the room settings dialog, reached through the chat's more menu, stores a toggled
 * effect switch in the member preferences only when it is confirmed. The test logs in user 10001,
 * enters a room from the home grid and opens the dialog twice. The second opening reads back what
 * the first one stored, so the two halves must run in this order.
 */
package com.cn.melritia.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.LiveRoomDriver;
import com.cn.melritia.util.MemberPrefs;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The room settings reached from the chat's "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class RoomMoreSettingDialogTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        // The server is passed to AppTestSupport.stop, which every test here relies on to shut it
        // down.
        AppTestSupport.stop(server);
    }

    /**
     * Taps the chat's more icon, takes the newest popup window Robolectric recorded and taps its
     * third row (index 2). It returns the settings dialog LiveRoomDriver reports as shown, and
     * fails at once if none appeared.
     */
    private static RoomMoreSettingDialog open(LiveActivity room) {
        room.chatFragment.getView().findViewById(R.id.chat_iv_more).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppTestSupport.tapRow((ListView) more.getContentView().findViewById(R.id.listView), 2);
        RoomMoreSettingDialog settings = LiveRoomDriver.shown(RoomMoreSettingDialog.class);
        assertNotNull(settings);
        return settings;
    }

    @Test
    public void choiceConfirmedIsKeptAndCancelledIsNot() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        LiveActivity room = LiveRoomDriver.enterFromGrid(main, "Luna").get();

        // On the first opening the car-effects switch starts checked. After it is toggled and
        // confirmed, its preference is off while the gift-effects preference keeps its value.
        RoomMoreSettingDialog settings = open(room);
        CompoundButton cars = (CompoundButton) settings.findViewById(R.id.room_more_setting_isCarEffects);
        assertTrue(cars.isChecked());
        cars.performClick();
        settings.findViewById(R.id.confirm).performClick();
        assertFalse(MemberPrefs.getInstance(room).isEnabled("isCarEffects"));
        assertTrue(MemberPrefs.getInstance(room).isEnabled("isGiftEffects"));

        // The reopened dialog reflects the stored false; toggling it back and cancelling must
        // leave the preference off.
        settings = open(room);
        cars = (CompoundButton) settings.findViewById(R.id.room_more_setting_isCarEffects);
        assertFalse(cars.isChecked());
        cars.performClick();
        settings.findViewById(R.id.cancel).performClick();
        assertFalse(MemberPrefs.getInstance(room).isEnabled("isCarEffects"));
    }
}
