/*
 * Tests the post details screen against a local backend with user 10001 logged in. Each test opens
 * the feed, opens one row's details through DynamicTestSupport.open, and waits for the likers and
 * comments lists to load. It then acts through the UI and checks both the screen and the server's
 * DynamicArea state. Posts are looked up in the backend by their text, LUNA for feed row 0 and
 * ALICE for row 2. The send helper fills the reply box and taps send, and it is used for both
 * plain comments and replies.
 */
package com.cn.melritia.activity;

import static com.cn.melritia.DynamicTestSupport.open;
import static com.cn.melritia.DynamicTestSupport.openFeed;
import static com.cn.melritia.DynamicTestSupport.row;
import static com.cn.melritia.DynamicTestSupport.size;
import static com.cn.melritia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.dialog.CommentMoreDialog;
import com.cn.melritia.dialog.DynamicDeleteDialog;
import com.cn.melritia.dialog.DynamicMoreDialog;
import com.ymts.wwzb.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.DynamicArea;

/** A post's details: likers, comments, comment and reply, delete and report. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailsActivityTest {
    /**
     * Text of the post in feed row 0, which is another user's post; it is the key DynamicArea uses
     * to find its likers and comments.
     */
    private static final String LUNA = "Live tonight at eight, come and sing with me";
    /**
     * Text of the post in feed row 2, the logged-in user's own post, so its screen offers revoke
     * and delete instead of report.
     */
    private static final String ALICE = "First day on the app, hello everyone";
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /**
     * The one reply box serves both comments and replies; it sends a reply only after a comment's
     * reply button has been tapped.
     */
    private static void send(DynamicDetailsActivity details, String text) {
        ((EditText) details.findViewById(R.id.dynamic_details_reply_et)).setText(text);
        details.findViewById(R.id.send).performClick();
    }

    @Test
    public void likersAndCommentsShowAndTheUserLikesCommentsAndReplies() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        RecyclerView feed = openFeed(main);
        // open stores the launch intent in the array; this test throws it away because it never
        // passes a result back to the feed.
        DynamicDetailsActivity details = (DynamicDetailsActivity) open(main, row(feed, 0), new Intent[1]);
        RecyclerView likers = (RecyclerView) details.findViewById(R.id.dynamic_details_likes_rv);
        RecyclerView comments = (RecyclerView) details.findViewById(R.id.dynamic_details_recyclerView);
        // Waits for both lists to load: two likers and one comment (Bob's) before any user action.
        AppTestSupport.waitFor(() -> likers.getAdapter().getItemCount() == 2 && size(comments) == 1);
        assertEquals("Bob", text(row(comments, 0), R.id.dynamic_details_name));

        // Liking raises the likers list to three, the like counter to "3", and adds 10001 to the
        // backend's likers of the post.
        details.findViewById(R.id.dynamic_details_likes).performClick();
        AppTestSupport.waitFor(() -> likers.getAdapter().getItemCount() == 3);
        assertEquals("3", text(details.getWindow().getDecorView(), R.id.dynamic_details_likes_tv));
        assertTrue(DynamicArea.likers(server, LUNA).contains("10001"));

        send(details, "Great show");
        AppTestSupport.waitFor(() -> size(comments) == 2);
        // The newest comment is shown at row 0, so Bob's earlier comment moves down to row 1.
        assertEquals("Great show", text(row(comments, 0), R.id.dynamic_details_content));

        // a reply to Bob's comment names him
        row(comments, 1).findViewById(R.id.dynamic_details_reply).performClick();
        assertTrue(((TextView) details.findViewById(R.id.dynamic_details_reply_et)).getHint().toString().contains("Bob"));
        send(details, "Thanks Bob");
        AppTestSupport.waitFor(() -> size(comments) == 3);
        // A reply is shown as the dynamic_comment_replyStr text formatted with Bob's name,
        // followed by the typed words.
        assertEquals(details.getString(R.string.dynamic_comment_replyStr, "Bob") + "Thanks Bob",
                text(row(comments, 0), R.id.dynamic_details_content));
        // The backend keeps comments oldest first as "uid: text", which is the reverse of the
        // screen's order.
        assertEquals(Arrays.asList("10002: See you there", "10001: Great show", "10001: Thanks Bob"),
                DynamicArea.comments(server, LUNA));
        // The reply counter counts replies too: one original comment, one comment and one reply
        // give 3.
        assertEquals("3", text(details.getWindow().getDecorView(), R.id.reply));
    }

    @Test
    public void theAuthorTakesBackHisCommentAndDeletesHisPost() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        RecyclerView feed = openFeed(main);
        // Kept this time, because the details result has to be handed back to main with the same
        // intent at the end.
        Intent[] opened = new Intent[1];
        DynamicDetailsActivity details = (DynamicDetailsActivity) open(main, row(feed, 2), opened);
        RecyclerView comments = (RecyclerView) details.findViewById(R.id.dynamic_details_recyclerView);
        // The user's own post already has two comments, from 10002 and 20001.
        AppTestSupport.waitFor(() -> size(comments) == 2);
        send(details, "Thank you all");
        AppTestSupport.waitFor(() -> size(comments) == 3);

        // The comment just sent is at row 0; because it is the user's own, its more dialog offers
        // revoke (button_revoked).
        row(comments, 0).findViewById(R.id.dynamic_details_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more instanceof CommentMoreDialog);
        assertEquals(details.getString(R.string.button_revoked), text(more.getWindow().getDecorView(), R.id.confirm));
        more.findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(() -> size(comments) == 2);
        assertEquals(Arrays.asList("10002: Welcome Alice", "20001: Nice to meet you"), DynamicArea.comments(server, ALICE));

        // On the user's own post the report view is labelled as delete and opens a
        // DynamicDeleteDialog.
        TextView delete = (TextView) details.findViewById(R.id.dynamic_details_report);
        assertEquals(details.getString(R.string.button_delete), delete.getText().toString());
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DynamicDeleteDialog);
        confirm.findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(details::isFinishing);
        assertFalse(DynamicArea.feed(server).contains(ALICE));

        // Delivers the details screen's result code and intent to main by hand, using the intent
        // captured by open; the feed then reloads to two rows without the deleted post.
        shadowOf(main).receiveResult(opened[0], shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        AppTestSupport.waitFor(() -> size(feed) == 2);
    }

    @Test
    public void aCommentAndAPostAreReportedOnceEach() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        RecyclerView feed = openFeed(main);
        DynamicDetailsActivity details = (DynamicDetailsActivity) open(main, row(feed, 0), new Intent[1]);
        RecyclerView comments = (RecyclerView) details.findViewById(R.id.dynamic_details_recyclerView);
        AppTestSupport.waitFor(() -> size(comments) == 1);

        row(comments, 0).findViewById(R.id.dynamic_details_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // The comment is not the user's own, so its more dialog offers a report
        // (live_more_report2Comment) instead of revoke.
        assertEquals(details.getString(R.string.live_more_report2Comment), text(more.getWindow().getDecorView(), R.id.confirm));
        more.findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(() -> DynamicArea.reports(server).size() == 1);

        for (int i = 0; i < 2; i++) {
            // Clears earlier toasts so that each round waits for a toast from its own report.
            ShadowToast.reset();
            details.findViewById(R.id.dynamic_details_report).performClick();
            Dialog report = ShadowDialog.getLatestDialog();
            assertTrue(report instanceof DynamicMoreDialog);
            report.findViewById(R.id.confirm).performClick();
            AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        }
        AppTestSupport.waitFor(() -> ShadowToast.showedToast(DynamicArea.REPORTED));
        assertEquals(2, DynamicArea.reports(server).size());
        // Reporting does not remove the comment; Bob's single comment is still there.
        assertEquals(1, DynamicArea.comments(server, LUNA).size());
    }
}
