/*
 * Seeds four watch records into the phone's PlayHistoryDao, as the live room does when a room is
 * left. The main screen's two-minute round then uploads them and removes them locally. The history
 * screen, opened from the home page, must list each anchor once, the most recently watched first.
 * Clicking a row must start LiveActivity with that row's room and anchor ids. left builds the
 * records, and names reads the displayed anchor names in list order.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.HomeTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.account.PlayHistoryDao;
import com.cn.melritia.entity.PlayHistoryBean;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshListView;
import com.ymts.wwzb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppDriver;
import backend.BackendServer;

/** The rooms the user watched, from the home page's history button. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    @Test
    public void roomsLeftAreUploadedAndListedNewestFirst() throws Exception {
        server = HomeTestSupport.startBackend();
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        // as the live room records each room when it is left
        long now = System.currentTimeMillis();
        // Anchor 20001 (Luna) is watched twice, at 240000 and at 60000 before now. Her latest
        // visit puts her first, ahead of 20002 (Mia) at 120000 and 20003 (Kai) at 180000.
        left(main, "20001", "30001", now - 240000);
        left(main, "20003", "30003", now - 180000);
        left(main, "20002", "30002", now - 120000);
        left(main, "20001", "30001", now - 60000);

        // uploaded in the main screen's two-minute round, then gone from the phone
        AppDriver.run(120000);
        // The server receives all four records, duplicates included; the duplicate is merged only
        // in the listing.
        AppTestSupport.waitFor(() -> server.playHistory("10001").size() == 4);
        // An empty local query for 10001 shows that the uploaded records were removed from the
        // phone.
        AppTestSupport.waitFor(() -> new PlayHistoryDao(main).queryHistory("10001", 0).isEmpty());

        main.findViewById(R.id.home_history).performClick();
        Activity history = AppDriver.follow(main);
        assertTrue(history instanceof HistoryActivity);
        AppTestSupport.waitFor(() -> names(history).size() == 3);
        assertEquals(Arrays.asList("Luna", "Mia", "Kai"), names(history));

        ListView list = ((PullToRefreshListView) history.findViewById(R.id.listView)).getRefreshableView();
        // getChildAt counts header views, so the header count is added to reach the second data
        // row, Mia's.
        View mia = list.getChildAt(list.getHeaderViewsCount() + 1);
        list.performItemClick(mia, list.getPositionForView(mia), 0);
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        // The row passes its room id and anchor id to the live room as the "roomId" and "targetId"
        // extras.
        assertEquals("30002", room.getStringExtra("roomId"));
        assertEquals("20002", room.getStringExtra("targetId"));
    }

    /**
     * Builds a record that is not yet submitted (isSubmit 0), with a fixed 60000 stop time, 58000
     * shown and 2000 request, and saves it for user 10001.
     */
    private static void left(Activity activity, String anchorId, String roomId, long time) {
        PlayHistoryBean bean = new PlayHistoryBean();
        bean.setIsSubmit(0);
        bean.setAnchorId(anchorId);
        bean.setRoomId(roomId);
        // The add time is written as "yyyy-MM-dd HH:mm:ss" in the default time zone, the form the
        // record stores.
        bean.setAddTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
        bean.setStopRoomTime("60000");
        bean.setVideoShowTime("58000");
        bean.setRequestTime("2000");
        bean.setVideoPath("");
        bean.setLiveState(1);
        new PlayHistoryDao(activity).save("10001", bean);
    }

    /**
     * Collects only the name views of the list's rows, in the order HomeTestSupport.views returns
     * them, so the list order can be compared.
     */
    private static List<String> names(Activity history) {
        List<String> names = new ArrayList<String>();
        for (TextView name : HomeTestSupport.views(history.findViewById(R.id.listView), TextView.class)) {
            if (name.getId() == R.id.attentionOrHistory_lv_item_name) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
