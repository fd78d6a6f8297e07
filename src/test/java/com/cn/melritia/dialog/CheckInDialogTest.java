/*
 * Drives the daily check-in against a local backend. A logged-in launch shows CheckInDialog, and
 * its day grid is read as a string of done marks. Tapping check-in opens CheckInGiftDialog, whose
 * text is compared with the seeded prize for that position in the run. The first test then
 * relaunches and expects neither a new dialog nor a second checkin request; the second uses a user
 * whose run starts over. The server is kept in a field so the @After hook can stop it.
 */
package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.ymts.wwzb.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;

/** The daily check-in: shown once a day after the start, the gift follows the run of days. */
@RunWith(RobolectricTestRunner.class)
public class CheckInDialogTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    private static long shownCheckIns() {
        // Counts every CheckInDialog Robolectric recorded as shown, not just the latest one, so
        // comparing the count before and after a relaunch catches any extra dialog.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CheckInDialog).count();
    }

    /** Waits for the check-in dialog; returns which of its six days show as done. */
    private static String doneDays(Dialog[] dialog) throws InterruptedException {
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckInDialog);
        // The one-element array carries the dialog back to the caller, who needs it for checkIn,
        // while the return value holds the marks.
        dialog[0] = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog[0].findViewById(R.id.checkIn_gridLayout);
        StringBuilder done = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built afresh from the adapter with no recycled view, so its hook
            // reflects the adapter's binding and not whatever happens to be laid out.
            View day = grid.getAdapter().getView(i, null, grid);
            // A visible hook gives x and any other state gives a dash; for example, two done days
            // out of six read xx----.
            done.append(day.findViewById(R.id.checkIn_item_hook).getVisibility() == View.VISIBLE ? 'x' : '-');
        }
        return done.toString();
    }

    private static String checkIn(Dialog dialog) throws InterruptedException {
        dialog.findViewById(R.id.checkIn_btn_checkin).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckInGiftDialog);
        Dialog gift = ShadowDialog.getLatestDialog();
        return ((TextView) gift.findViewById(R.id.checkIn_tv_giftDes)).getText().toString();
    }

    @Test
    public void checkInOnceADayWithTheGiftOfTheDayInTheRun() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.launchLoggedIn("10001", "alice123");
        Dialog[] dialog = new Dialog[1];
        // checked in the two days before: today is the third day of the run
        assertEquals("xx----", doneDays(dialog));
        // Prize index 2 is the third day, matching the two done days above, and the server must
        // have handled exactly one checkin request.
        assertEquals(AppTestSupport.seedText("me.json", "checkinPrizes", 2, "msg"), checkIn(dialog[0]));
        assertEquals(1, Collections.frequency(server.handled(), "checkin"));

        // Snapshot taken before the relaunch: the second launch must add no dialog and no checkin
        // request.
        long shown = shownCheckIns();
        AppTestSupport.launchLoggedIn("10001", "alice123");
        // The app runs for three seconds so that a dialog shown late would still be counted.
        AppDriver.run(3000);
        assertEquals(shown, shownCheckIns());
        assertEquals(1, Collections.frequency(server.handled(), "checkin"));
    }

    @Test
    public void aRunBrokenByAMissedDayStartsAgain() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.launchLoggedIn("10003", "carol123");
        Dialog[] dialog = new Dialog[1];
        assertEquals("------", doneDays(dialog));
        // With no done days, the run starts again at prize index 0.
        assertEquals(AppTestSupport.seedText("me.json", "checkinPrizes", 0, "msg"), checkIn(dialog[0]));
    }
}
