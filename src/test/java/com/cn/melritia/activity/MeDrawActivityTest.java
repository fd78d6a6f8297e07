/*
 * Checks the score draw screen, opened from the Me tab, against points the server owns. openDraw
 * logs in, opens the Me tab, taps the draw entry and asserts that MeDrawActivity opened. One case
 * draws ten times with enough points and expects a prize dialog along with the new balance. The
 * other asks for more than the user has and expects a refusal that leaves the screen unchanged.
 * The server is started in each test and stopped after it.
 */
package com.cn.melritia.activity;

import static com.cn.melritia.MeTestSupport.openMeTab;
import static com.cn.melritia.MeTestSupport.tap;
import static com.cn.melritia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.dialog.ScoreDrawGainDialog;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The score draw: draws cost points; the prize and the points left come from the server. */
@RunWith(RobolectricTestRunner.class)
public class MeDrawActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    private Activity openDraw(String uid, String password) throws Exception {
        MainActivity main = AppTestSupport.launchLoggedIn(uid, password);
        openMeTab(main);
        Activity draw = tap(main, main.findViewById(R.id.me_draw));
        assertTrue(draw instanceof MeDrawActivity);
        return draw;
    }

    @Test
    public void drawTenTimesWithPoints() throws Exception {
        server = AppTestSupport.startBackend();
        Activity draw = openDraw("10001", "alice123");
        AppTestSupport.waitFor(() -> draw.findViewById(R.id.score_draw_score) != null);
        // Alice starts with 120 points, shown through the score_draw_score format string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.score_draw_score, "120"), text(draw, R.id.score_draw_score));

        draw.findViewById(R.id.score_draw_smokeTen).performClick();
        // The prize arrives as a ScoreDrawGainDialog once the server answers, so the test polls
        // the latest dialog for that type.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScoreDrawGainDialog);
        Dialog prize = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) prize.findViewById(R.id.textView)).getText().toString().startsWith(backend.MeArea.WON));
        // 120 before and 20 after: the ten draws took 100 points. Both the label and the saved
        // "score" pref must show the server's balance.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.score_draw_score, "20"), text(draw, R.id.score_draw_score));
        assertEquals(20, UserInfoPrefs.getInstance(draw).getLong("score"));
    }

    @Test
    public void aDrawBeyondThePointsIsRefused() throws Exception {
        server = AppTestSupport.startBackend();
        Activity draw = openDraw("10002", "bob123");
        // Bob's balance of 5 loads after the screen opens, so the wait needs both the view and
        // that text before drawing.
        AppTestSupport.waitFor(() -> draw.findViewById(R.id.score_draw_score) != null
                && RuntimeEnvironment.getApplication().getString(R.string.score_draw_score, "5").equals(text(draw, R.id.score_draw_score)));
        draw.findViewById(R.id.score_draw_smokeOnce).performClick();
        // The refusal text comes from the server's NOT_ENOUGH_POINTS, so the rejection happens on
        // the server.
        AppTestSupport.waitFor(() -> backend.MeArea.NOT_ENOUGH_POINTS.equals(ShadowToast.getTextOfLatestToast()));
        // A refused draw leaves the shown score at 5 and the single-draw button enabled, so the
        // user can try again.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.score_draw_score, "5"), text(draw, R.id.score_draw_score));
        assertTrue(draw.findViewById(R.id.score_draw_smokeOnce).isEnabled());
    }
}
