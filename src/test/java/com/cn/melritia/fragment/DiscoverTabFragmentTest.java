/*
 * Drives the discover tab under Robolectric against a local BackendServer, checking the ranking
 * boards for two kinds and two periods and which activity a tap on a top entry starts. The test
 * logs in, has the backend record a gift, then switches tabs by their label text. It reads each
 * board through three helpers: shown finds the visible RankingChildFragment, text reads one of its
 * views, and board flattens the head and the list rows into one name list that waitFor conditions
 * compare against. After each tap, the next started intent is read from the Robolectric
 * application shadow.
 */
package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.HomeTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.UserInfoActivity;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.GamesArea;

/** The second main tab: the rankings, by kind and by period. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabFragmentTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void rankingsByKindAndPeriodOpenRoomsOrProfiles() throws Exception {
        server = HomeTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        // Bob's roses in Zoe's room count in the rankings
        server.area(GamesArea.class).sendGift("10002", "30004", "101", 100);
        View screen = main.getWindow().getDecorView();
        // The tab is found by its label from resources, not by view id.
        AppTestSupport.tapText(screen, main.getString(R.string.main_tab_discover));

        // wealth: anchors by gold received; today first
        AppTestSupport.waitFor(() -> board(main).equals(Arrays.asList("Mia", "Luna", "Zoe")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ranking_count_simplify2, "800"), text(main, R.id.ranking_list_head_count_no1));
        // The period switch sits in the parent fragment's layout, not in RankingChildFragment's,
        // hence getParentFragment.
        shown(main).getParentFragment().getView().findViewById(R.id.rank_type_t).performClick();
        AppTestSupport.waitFor(() -> board(main).equals(Arrays.asList("Zoe", "Kai", "Mia", "Luna")));
        // Four names means three in the head and one list row, so the first ranking_gv_item_number
        // found is that single row's, in fourth place.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ranking_number, "4"), text(main, R.id.ranking_gv_item_number));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ranking_wealth_count, "600"), text(main, R.id.ranking_gv_item_value));
        // On the wealth board the first head entry opens the anchor's room, here room 30004.
        shown(main).getView().findViewById(R.id.ranking_list_head_content_no1).performClick();
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("30004", room.getStringExtra("roomId"));

        // star: the givers by gold spent, who open their profiles
        AppTestSupport.tapText(screen, main.getResources().getStringArray(R.array.discoverRankingArray)[1]);
        // Only two givers exist, so the third head slot holds empty text and board records it as
        // "".
        AppTestSupport.waitFor(() -> board(main).equals(Arrays.asList("Bob", "Alice", "")));
        shown(main).getParentFragment().getView().findViewById(R.id.rank_type_w).performClick();
        AppTestSupport.waitFor(() -> board(main).equals(Arrays.asList("Bob", "Alice", "")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ranking_count_simplify2, "1000"), text(main, R.id.ranking_list_head_count_no1));
        // On this board the second head entry opens a profile, carrying the giver's user id, here
        // 10001.
        shown(main).getView().findViewById(R.id.ranking_list_head_content_no2).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10001", profile.getStringExtra("userId"));
    }

    /**
     * May return null while the tab is still loading; board checks for that, while text does not.
     */
    private static RankingChildFragment shown(MainActivity main) {
        return HomeTestSupport.shownFragment(main, RankingChildFragment.class);
    }

    private static String text(MainActivity main, int id) {
        return AppTestSupport.text(shown(main).getView(), id);
    }

    /** The names of the top three, then of the rows below them. */
    private static List<String> board(MainActivity main) {
        List<String> names = new ArrayList<String>();
        RankingChildFragment shown = shown(main);
        // Returns an empty list until the fragment and its head layout exist, so waitFor
        // conditions compare false instead of throwing.
        if (shown == null || shown.getView() == null || shown.getView().findViewById(R.id.ranking_list_head_name_no1) == null) {
            return names;
        }
        names.add(text(main, R.id.ranking_list_head_name_no1));
        names.add(text(main, R.id.ranking_list_head_name_no2));
        names.add(text(main, R.id.ranking_list_head_name_no3));
        // Only TextViews with the list-row name id are kept, in the order HomeTestSupport.views
        // returns them.
        for (TextView name : HomeTestSupport.views(shown.getView(), TextView.class)) {
            if (name.getId() == R.id.ranking_gv_item_name) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
