/*
 * Searches anchors from the home page against a seeded home backend. The tests check results,
 * empty input, the keyword history and paging. The first test submits an empty box, a keyword that
 * matches nobody, a name fragment and a room number, then opens the found room. It then reopens
 * search three times: to see the history newest first and search again from it, to clear it, and
 * to see it stay cleared. The second seeds 23 anchors and pulls the list up to load pages of ten
 * until the last, then pulls down to reload the first page. Whether a request was made is judged
 * by counting "anchorPage" in the backend's handled list.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.HomeTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshListView;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;

/** Searching anchors from the home page, with the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void searchByNameOrNumberKeepsTheKeywordsThatFoundAnchors() throws Exception {
        server = HomeTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Activity search = open(main);
        assertTrue(search.findViewById(R.id.no_search_hint).isShown());

        // an empty box is not searched
        int searches = Collections.frequency(server.handled(), "anchorPage");
        // The count taken just before this submit must not change, so an empty box sends no
        // request.
        submit(search, "");
        assertEquals(searches, Collections.frequency(server.handled(), "anchorPage"));

        submit(search, "nobody");
        // A keyword with no match shows the empty_noData2Search toast.
        AppTestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.empty_noData2Search).equals(ShadowToast.getTextOfLatestToast()));

        submit(search, "lun");
        AppTestSupport.waitFor(() -> names(search).equals(Collections.singletonList("Luna")));
        // While results are listed, the history grid is hidden.
        assertTrue(!search.findViewById(R.id.search_gridview).isShown());
        // A room number also finds its anchor. The room opened below carries room id 30002 and
        // target id 20002.
        submit(search, "30002");
        AppTestSupport.waitFor(() -> names(search).equals(Collections.singletonList("Mia")));
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.listView_data)).getRefreshableView();
        // The first data row is skipped past the header views. getPositionForView gives the
        // position that counts those headers.
        View mia = results.getChildAt(results.getHeaderViewsCount());
        results.performItemClick(mia, results.getPositionForView(mia), 0);
        // Takes the queued intent for the room that the row tap started.
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("30002", room.getStringExtra("roomId"));
        assertEquals("20002", room.getStringExtra("targetId"));
        assertEquals("Mia", room.getStringExtra("nikename"));
        search.findViewById(R.id.back).performClick();

        // next time: the keywords that found anchors, newest first; a tap searches again
        Activity again = open(main);
        GridView history = (GridView) again.findViewById(R.id.search_gridview);
        // Only the keywords that found anchors are kept, newest first: "30002" then "lun". The
        // empty box and the keyword that found nobody are absent.
        assertEquals(Arrays.asList("30002", "lun"), AppDriver.visibleText(history));
        // Tapping history index 1 ("lun") must give the same single result as the original search.
        history.performItemClick(history.getChildAt(1), 1, 0);
        AppTestSupport.waitFor(() -> names(again).equals(Collections.singletonList("Luna")));
        again.findViewById(R.id.back).performClick();

        // cleared, it stays empty
        Activity third = open(main);
        third.findViewById(R.id.search_clear).performClick();
        // Clearing empties the grid at once and shows the no-search hint.
        assertEquals(0, ((GridView) third.findViewById(R.id.search_gridview)).getAdapter().getCount());
        assertTrue(third.findViewById(R.id.no_search_hint).isShown());
        third.findViewById(R.id.back).performClick();
        Activity fourth = open(main);
        // A fresh screen opened after the clear still has an empty history, so the clear was
        // persisted.
        assertEquals(0, ((GridView) fourth.findViewById(R.id.search_gridview)).getAdapter().getCount());
    }

    @Test
    public void manyResultsPageOnByTenUntilTheLast() throws Exception {
        // With 23 matches, pages of ten give 10, then 20, then 23 rows.
        server = HomeTestSupport.startBackend(seed -> HomeTestSupport.addAnchors(seed, 23));
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Activity search = open(main);
        PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.listView_data);
        ListView list = results.getRefreshableView();
        submit(search, "anchor");
        AppTestSupport.waitFor(() -> rows(list) == 10);

        HomeTestSupport.pullUp(results);
        AppTestSupport.waitFor(() -> rows(list) == 20);
        HomeTestSupport.pullUp(results);
        AppTestSupport.waitFor(() -> rows(list) == 23);
        int searches = Collections.frequency(server.handled(), "anchorPage");
        // One pull past the last page must show toast_noMoreData and leave the anchorPage count
        // unchanged.
        HomeTestSupport.pullUp(results);
        AppDriver.run(300);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_noMoreData), ShadowToast.getTextOfLatestToast());
        assertEquals(searches, Collections.frequency(server.handled(), "anchorPage"));

        // pulling down asks for the first page again
        HomeTestSupport.pullDown(results);
        // Pulling down drops back to the first page of 10 rows.
        AppTestSupport.waitFor(() -> rows(list) == 10);
    }

    private static int rows(ListView list) {
        // The list adapter's count includes header views, so they are subtracted to count result
        // rows only.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static Activity open(MainActivity main) throws Exception {
        main.findViewById(R.id.home_search).performClick();
        Activity search = AppDriver.follow(main);
        assertTrue(search instanceof SearchActivity);
        return search;
    }

    private static void submit(Activity search, String text) {
        EditText input = (EditText) search.findViewById(R.id.search_input_et);
        input.setText(text);
        // The IME_ACTION_SEARCH editor action submits the box as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.run(100);
    }

    private static List<String> names(Activity search) {
        List<String> names = new ArrayList<String>();
        View list = search.findViewById(R.id.listView_data);
        // Walks every TextView under the results view and keeps only the item name views, in the
        // order found.
        for (android.widget.TextView name : HomeTestSupport.views(list, android.widget.TextView.class)) {
            if (name.getId() == R.id.attentionOrHistory_lv_item_name) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
