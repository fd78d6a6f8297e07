package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MeTestSupport;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.activity.MeDrawActivity;
import com.cn.melritia.entity.CarportVo;
import com.cn.melritia.fragment.Act2LiveFragmentTest;
import com.cn.melritia.games.RoomSteps;
import com.ymts.wwzb.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AppDriver;
import backend.BackendServer;
import backend.GamesArea;

/** The room's parking: a dearer car in use takes a slot held by a cheaper one, never by a dearer; its other half opens the draw. */
@RunWith(RobolectricTestRunner.class)
public class RobParkingDialogTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void roadsterRobsTheBicyclesSlotButNotTheYachts() throws Exception {
        server = AppTestSupport.startBackend();
        // Alice drives the Roadster (her seeded car in use is the Bicycle)
        server.area(GamesArea.class).useCar("10001", 2, 30);
        LiveActivity live = RoomSteps.enterRoom("10001", "alice123");
        RobParkingDialog parking = (RobParkingDialog) Act2LiveFragmentTest.openTile(live, 2);
        // it opens on the slots with their half marked as a tap on that half marks it
        List<Integer> opened = marks(parking);
        parking.findViewById(R.id.act_carport_carportLayout).performClick();
        assertEquals(opened, marks(parking));
        GridView slots = (GridView) parking.findViewById(R.id.act_carport_show_gv);
        AppTestSupport.waitFor(() -> "Bob".equals(slot(slots, 2).getNickname()));
        assertEquals("Zoe", slot(slots, 5).getNickname());
        // all eight slots show whole: a parked car's cell (picture, owner, time) runs neither into the row below nor out of the grid
        AppTestSupport.waitFor(() -> slots.getChildCount() == 8 && slots.getChildAt(1).findViewById(R.id.act_grab_spaces_carImage).isShown());
        for (int i = 0; i < 8; i++) {
            assertTrue("slot " + (i + 1), slots.getChildAt(i).getBottom() <= (i < 4 ? slots.getChildAt(i + 4).getTop() : slots.getHeight()));
        }

        slots.performItemClick(slots.getAdapter().getView(1, null, slots), 1, 1);
        AppTestSupport.waitFor(() -> "Alice".equals(slot(slots, 2).getNickname()));
        assertEquals(2, slot(slots, 2).getCarId());

        slots.performItemClick(slots.getAdapter().getView(4, null, slots), 4, 4);
        AppTestSupport.waitFor(() -> GamesArea.DEARER_CAR.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Zoe", slot(slots, 5).getNickname());

        // the other half (抽奖) opens the room's draw; the slots' half shows them again
        assertTrue(MeTestSupport.tap(live, parking.findViewById(R.id.act_carport_pay)) instanceof MeDrawActivity);
        assertEquals(View.GONE, slots.getVisibility());
        parking.findViewById(R.id.act_carport_carportLayout).performClick();
        assertEquals(View.VISIBLE, slots.getVisibility());
    }

    private static List<Integer> marks(RobParkingDialog parking) {
        View half = parking.findViewById(R.id.act_carport_carportLayout);
        TextView pay = (TextView) parking.findViewById(R.id.act_carport_pay);
        TextView situation = (TextView) parking.findViewById(R.id.act_carport_situation);
        return Arrays.asList(half.getBackground() == null ? 0 : shadowOf(half.getBackground()).getCreatedFromResId(),
                pay.getBackground() == null ? 0 : shadowOf(pay.getBackground()).getCreatedFromResId(),
                situation.getCurrentTextColor(), pay.getCurrentTextColor());
    }

    private static CarportVo slot(GridView slots, int number) {
        return (CarportVo) slots.getAdapter().getItem(number - 1);
    }
}
