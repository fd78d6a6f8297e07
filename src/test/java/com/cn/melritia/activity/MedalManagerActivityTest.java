/*
 * Checks the medal screen opened from the Me tab for Bob, who has two medals. At the start Rose
 * Knight is worn and Night Owl is not, and the worn-medal recycler holds one entry. Tapping Night
 * Owl's row wears it, with a success toast, and raises the worn count to two. Tapping Rose
 * Knight's row takes it off. A second medal screen, opened after finishing the first, must show
 * both changes, so they outlast the screen that made them.
 */
package com.cn.melritia.activity;

import static com.cn.melritia.AppTestSupport.inRow;
import static com.cn.melritia.MeTestSupport.openMeTab;
import static com.cn.melritia.MeTestSupport.tap;
import static com.cn.melritia.AppTestSupport.tapRow;
import static com.cn.melritia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** My medals: the list from the server, wear one and take one off. */
@RunWith(RobolectricTestRunner.class)
public class MedalManagerActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    private static String wear(Activity medals, String medal) {
        // Reads the wear-state label in the row that shows the medal's name, so callers compare it
        // with the alreadyWear or notWear strings.
        return ((TextView) inRow(medals.getWindow().getDecorView(), medal, R.id.medal_manager_wear)).getText().toString();
    }

    @Test
    public void myMedalsWearOneAndTakeOneOff() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10002", "bob123");
        openMeTab(main);
        // The Me tab's medal count of "2" is checked before the medal screen opens, through the
        // me_light format string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.me_light, "2"), text(main, R.id.me_medal_count));
        Activity medals = tap(main, main.findViewById(R.id.me_medal_layout));
        assertTrue(medals instanceof MedalManagerActivity);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.medal_manager_alreadyWear), wear(medals, "Rose Knight"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.medal_manager_notWear), wear(medals, "Night Owl"));
        RecyclerView worn = (RecyclerView) medals.findViewById(R.id.personal_info_medal_recyclerView);
        assertEquals(1, worn.getAdapter().getItemCount());

        // The toast is checked right after the tap, so the wear request has already finished by
        // the time tapRow returns.
        tapRow(medals.getWindow().getDecorView(), "Night Owl");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.medal_manager_wearSucceed), ShadowToast.getTextOfLatestToast());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.medal_manager_alreadyWear), wear(medals, "Night Owl"));
        assertEquals(2, worn.getAdapter().getItemCount());

        tapRow(medals.getWindow().getDecorView(), "Rose Knight");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.medal_manager_unWearSucceed), ShadowToast.getTextOfLatestToast());
        // The first screen is finished, so the next check reads a newly opened screen rather than
        // the old one's state.
        medals.finish();
        Activity again = tap(main, main.findViewById(R.id.me_medal_layout));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.medal_manager_notWear), wear(again, "Rose Knight"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.medal_manager_alreadyWear), wear(again, "Night Owl"));
    }
}
