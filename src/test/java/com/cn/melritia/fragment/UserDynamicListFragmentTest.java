/*
 * Follows a user's own posts from the Me tab into the user info screen, and on to the comment
 * messages on those posts, against a local backend. ownPosts opens the list of posts and returns
 * its fragment. The test then checks the post row and opens the messages screen from the list's
 * bottom bar. Finally it checks that opening a post from a message clears the unread marks after a
 * refresh. The server field is shared with @After.
 */
package com.cn.melritia.fragment;

import static com.cn.melritia.DynamicTestSupport.open;
import static com.cn.melritia.DynamicTestSupport.row;
import static com.cn.melritia.DynamicTestSupport.size;
import static com.cn.melritia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.DynamicCommentMsgActivity;
import com.cn.melritia.activity.UserInfoActivity;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.BackendServer;

/** A user's own posts (from the me tab) and the comment messages of his posts. */
@RunWith(RobolectricTestRunner.class)
public class UserDynamicListFragmentTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /**
     * Taps the Me tab, opens the posts entry and returns the UserDynamicListFragment among the
     * started activity's fragments, failing the test if there is none.
     */
    static UserDynamicListFragment ownPosts(MainActivity main) throws Exception {
        main.findViewById(R.id.main_tab_me).performClick();
        // Lets the tab switch settle for 300 ms before the posts entry is looked up.
        AppDriver.run(300);
        Activity info = open(main, main.findViewById(R.id.me_dynamic_layout), new Intent[1]);
        assertTrue(info instanceof UserInfoActivity);
        for (Fragment f : ((FragmentActivity) info).getSupportFragmentManager().getFragments()) {
            if (f instanceof UserDynamicListFragment) {
                return (UserDynamicListFragment) f;
            }
        }
        throw new AssertionError("no list of posts");
    }

    @Test
    public void ownListShowsTheUsersPostsAndTheCommentsOnThem() throws Exception {
        server = AppTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        UserDynamicListFragment posts = ownPosts(main);
        RecyclerView list = (RecyclerView) posts.getView().findViewById(R.id.recyclerView);
        AppTestSupport.waitFor(() -> size(list) == 1);
        assertEquals("First day on the app, hello everyone", text(row(list, 0), R.id.dynamic_content));
        // The reply count of 2 matches the two comment messages checked below.
        assertEquals("2", text(row(list, 0), R.id.reply));

        Activity messages = open(posts.getActivity(), posts.getView().findViewById(R.id.userDynamic_bottom_commentLayout), new Intent[1]);
        assertTrue(messages instanceof DynamicCommentMsgActivity);
        RecyclerView msgs = (RecyclerView) messages.findViewById(R.id.recyclerView);
        AppTestSupport.waitFor(() -> size(msgs) == 2);
        View newest = row(msgs, 0);
        assertEquals("Luna", text(newest, R.id.comment_msg_name));
        assertEquals("Nice to meet you", text(newest, R.id.comment_msg_content));
        // The newest message starts out marked unread.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.comment_msg_unread).getVisibility());

        // opening the post from a message reads its comments
        Activity details = open(messages, newest, new Intent[1]);
        // Waits until the server has handled "dynamicOpened", which shows that opening the post
        // was reported.
        AppTestSupport.waitFor(() -> server.handled().contains("dynamicOpened"));
        // Closes the details and refreshes the list, so the read state is fetched again.
        details.finish();
        ((com.jcodecraeer.xrecyclerview.XRecyclerView) msgs).refresh();
        AppTestSupport.waitFor(() -> row(msgs, 0).findViewById(R.id.comment_msg_unread).getVisibility() == View.GONE);
        // The older message must end up unread-free as well.
        assertEquals(View.GONE, row(msgs, 1).findViewById(R.id.comment_msg_unread).getVisibility());
    }
}
