/*
 * Opens the news list and the system messages from the messages tab of a logged-in main screen.
 * rows() finds that tab's recycler view. The test waits until it has four rows and the server has
 * handled a news request, then taps row 0 for the news and row 3 for the system messages. Each
 * list is read through its adapter, with the list view's header rows counted in the positions.
 * Expected texts come from the seeded messages.json.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.fragment.InformationFragment;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** The news and the system messages opened from the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageListsTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void newsComeFromTheServerAndSystemNoticesFromTheOfficialAccount() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        main.findViewById(R.id.main_tab_msg).performClick();
        RecyclerView rows = rows(main);
        // Needs both the four rows laid out and the news request answered; the extra run lets
        // pending replies reach the views before the taps.
        AppTestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null
                && rows.getAdapter().getItemCount() == 4 && server.handled().contains("news"));
        AppDriver.run(500);

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity news = AppDriver.follow(main);
        assertTrue(news instanceof NewspaperActivity);
        ListView newsList = (ListView) news.findViewById(android.R.id.list);
        // The adapter count includes the list view's header rows, so subtracting them leaves the
        // two news entries.
        assertEquals(2, newsList.getAdapter().getCount() - newsList.getHeaderViewsCount());
        // Position 1 must hold the first seeded news item, index 0, and position 2 the second,
        // index 1.
        assertEquals(AppTestSupport.seedText("messages.json", "news", 0, "title"), text(newsList, 1, R.id.newspaper_item_title));
        assertEquals(news.getString(R.string.newspaper_act_state_having), text(newsList, 1, R.id.newspaper_item_state));
        assertEquals(news.getString(R.string.newspaper_act_state_isOver), text(newsList, 2, R.id.newspaper_item_state));
        // a text report opens as a page of its own text
        newsList.performItemClick(newsList.getAdapter().getView(2, null, newsList), 2, 2);
        Activity page = AppDriver.follow(news);
        assertTrue(page instanceof PExplainActivity);
        // The page gets the report's text as the "content" extra, which must equal the second
        // seeded news item's content.
        assertEquals(AppTestSupport.seedText("messages.json", "news", 1, "content"), page.getIntent().getStringExtra("content"));

        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        Activity system = AppDriver.follow(main);
        assertTrue(system instanceof MessageInfoActivity);
        ListView systemList = (ListView) system.findViewById(android.R.id.list);
        // The system list fills in after the screen opens, so this polls until exactly one entry
        // follows the headers.
        AppTestSupport.waitFor(() -> systemList.getAdapter().getCount() - systemList.getHeaderViewsCount() == 1);
        assertEquals("Official", text(systemList, 1, R.id.inbox_lv_item_nickname));
        // The system entry must show the second seeded notice's content.
        assertEquals(AppTestSupport.seedText("messages.json", "notices", 1, "content"), text(systemList, 1, R.id.inbox_lv_item_msg));
        // opening the list has read them
        assertEquals(View.GONE, systemList.getAdapter().getView(1, null, systemList)
                .findViewById(R.id.inbox_lv_item_count).getVisibility());
    }

    private static RecyclerView rows(MainActivity main) {
        // Runs the app first so the tab's fragment is attached and has a view; throws if no
        // InformationFragment is present.
        AppDriver.run(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InformationFragment) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no messages tab");
    }

    private static String text(ListView list, int position, int id) {
        // Each call builds a fresh row view for the position with no view to reuse, then reads the
        // TextView with that id.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
