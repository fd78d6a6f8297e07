/*
 * Checks the messages tab of MainActivity: the rows its RecyclerView shows for news, notices and a
 * private chat, and how the unread marks change after one row is opened and the user returns. A
 * private message is placed on the backend before login. The tab is opened by its id, and rows are
 * read by adapter position through text and unread. The return from the opened activity is driven
 * by pausing and resuming through the Instrumentation, so MainActivity's resume runs before the
 * marks are checked again.
 */
package com.cn.melritia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.MessageInfoActivity;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** The messages tab: its rows from the stand-in and the stored IM messages, and their unread marks. */
@RunWith(RobolectricTestRunner.class)
public class InformationFragmentTest {
    /**
     * Assigned in the test and passed to AppTestSupport.stop after it.
     */
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void rowsShowTheNewestOfEachKindAndReadingClearsTheUnreadMark() throws Exception {
        server = AppTestSupport.startBackend();
        // Bob writes while Alice is away: the message waits for her, beside the seeded notices
        server.sendPrivateMessage("10002", "10001", "Are you online?");
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        main.findViewById(R.id.main_tab_msg).performClick();
        RecyclerView rows = rows(main);
        // text returns "" while position 2 has no bound holder, so the wait retries until the chat
        // row shows the sender and the message.
        AppTestSupport.waitFor(() -> text(rows, 2, R.id.inbox_chat_content).equals("Bob:Are you online?"));

        // Expected texts come from messages.json through seedText: row 0 shows the first news
        // title, row 3 the content of notice 1.
        assertEquals(AppTestSupport.seedText("messages.json", "news", 0, "title"), text(rows, 0, R.id.inbox_chat_content));
        assertTrue(unread(rows, 2));
        assertEquals(AppTestSupport.seedText("messages.json", "notices", 1, "content"), text(rows, 3, R.id.inbox_chat_content));
        assertTrue(unread(rows, 3));

        // the system notices are read: back on the tab only the private chat is still unread
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The pause of MainActivity and the later resume are called explicitly, so the tab
        // refreshes its unread marks on resume.
        instrumentation.callActivityOnPause(main);
        // AppDriver.follow is expected to return the activity the row click started, here a
        // MessageInfoActivity.
        Activity list = AppDriver.follow(main);
        assertTrue(list instanceof MessageInfoActivity);
        list.findViewById(R.id.back).performClick();
        instrumentation.callActivityOnPause(list);
        instrumentation.callActivityOnResume(main);
        AppTestSupport.waitFor(() -> !unread(rows, 3));
        assertTrue(unread(rows, 2));
    }

    private static RecyclerView rows(MainActivity main) throws InterruptedException {
        // Runs pending work for 500 ms first, so the tab's fragment has been added before the
        // fragments are scanned.
        AppDriver.run(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InformationFragment) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
            }
        }
        // Fails the test when no InformationFragment is among the activity's fragments.
        throw new AssertionError("no messages tab");
    }

    private static String text(RecyclerView rows, int row, int id) {
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(row);
        // An unbound position yields "" rather than throwing, so the helper can be polled inside
        // waitFor.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static boolean unread(RecyclerView rows, int row) {
        // A row counts as unread when its unread-count view is VISIBLE; unlike text, this throws
        // if the position has no bound holder.
        return rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.inbox_chat_unReadCount)
                .getVisibility() == View.VISIBLE;
    }
}
