package com.cn.melritia.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MeTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.activity.CarManagerActivity;
import com.cn.melritia.activity.LiveActivity;
import com.cn.melritia.games.RoomSteps;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;
import backend.GamesArea;

/** Cars: bought in the car market, put in use in the car manager, and shown when entering a room. */
@RunWith(RobolectricTestRunner.class)
public class CarBuyDialogTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Me tab -> car manager. */
    private static Activity openCarManager(MainActivity main) throws Exception {
        main.findViewById(R.id.main_tab_me).performClick();
        AppDriver.run(500);
        main.findViewById(R.id.me_car_layout).performClick();
        AppDriver.run(500);
        Activity manager = AppDriver.follow(main);
        MeTestSupport.runServices();
        AppDriver.run(1000);
        return manager;
    }

    /** Taps the operation button of the car at position in a car list. */
    private static void tapCar(Activity screen, int listId, int position) {
        RecyclerView cars = (RecyclerView) screen.findViewById(listId);
        cars.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.car_manager_btn_operation).performClick();
    }

    @Test
    public void boughtCarIsUsedAndShownOnEnteringARoom() throws Exception {
        server = AppTestSupport.startBackend();
        server.setGold("10001", 105000);
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        MeTestSupport.runServices();
        Activity manager = openCarManager(main);
        manager.findViewById(R.id.car_manager_market).performClick();
        AppDriver.run(500);
        Activity market = AppDriver.follow(manager);
        AppDriver.run(1000);

        // the Yacht (100000 gold) is bought
        tapCar(market, R.id.car_market_rv, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(() -> server.gold("10001") == 5000);
        MeTestSupport.runServices();
        AppDriver.run(1000);

        // and put in use in the car manager
        market.finish();
        tapCar(manager, R.id.car_manager_rv, position(manager, "Yacht"));
        assertEquals(CarUsedDialog.class, ShadowDialog.getLatestDialog().getClass());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppTestSupport.waitFor(() -> GamesArea.of(server).carInUse("10001") == 3);
        manager.finish();

        // entering a room shows her entrance with the Yacht
        LiveActivity live = RoomSteps.enterRoom(main);
        // (the entrance has played by the time the room is up: it leaves the driver's name and car)
        TextView driver = (TextView) live.findViewById(R.id.showCar_pauper_username);
        AppTestSupport.waitFor(() -> "Alice".equals(driver.getText().toString()));
        assertEquals(View.VISIBLE, live.findViewById(R.id.showCar_toff_image).getVisibility());
    }

    private static int position(Activity manager, String name) {
        RecyclerView cars = (RecyclerView) manager.findViewById(R.id.car_manager_rv);
        for (int i = 0; i < cars.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = cars.findViewHolderForAdapterPosition(i);
            if (h != null && ((TextView) h.itemView.findViewById(R.id.car_manager_name)).getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
