/*
 * Enters Luna's room 30001 as user 10001 through RoomSteps. It then has the backend send a gift
 * that crosses her next medal threshold, and checks that the medal row reloads to three medals.
 * The first two have status "y" and the last has "n".
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.entity.DecoratePackageVo;
import com.cn.melritia.games.RoomSteps;
import com.ymts.wwzb.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.GamesArea;

/** The anchor's medal row: reloaded when a gift lights one of her medals. */
@RunWith(RobolectricTestRunner.class)
public class LiveMedalRowTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void giftThatLightsAMedalRefreshesTheRow() throws Exception {
        server = AppTestSupport.startBackend();
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        RecyclerView medals = (RecyclerView) live.findViewById(R.id.medal_recyclerView);
        // The row starts empty, so any items afterwards come from the reload the gift triggers.
        assertEquals(0, medals.getAdapter().getItemCount());

        // Luna had 600 gold of gifts; 400 more light her second medal (1000)
        server.area(GamesArea.class).sendGift("10001", "30001", "102", 40);
        AppTestSupport.waitFor(() -> medals.getAdapter().getItemCount() == 3);
        // The medal items are read from the adapter's items list; the cast is unchecked, hence the
        // SuppressWarnings on the method.
        List<DecoratePackageVo> row = ((RecyclerBaseAdapter<DecoratePackageVo>) medals.getAdapter()).items;
        assertEquals("y", row.get(0).getStatus());
        assertEquals("y", row.get(1).getStatus());
        // At 1000 the first two medals are lit ("y"), and the third stays "n".
        assertEquals("n", row.get(2).getStatus());
    }
}
