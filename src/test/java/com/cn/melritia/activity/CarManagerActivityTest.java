/*
 * Exercises the car screens opened from the Me tab against the fake backend: the list of owned
 * cars, the market it opens, the gold the server takes, and the room entrance of the car in use.
 * Rows are found by the car's visible name and judged by the text on their operation button,
 * compared with the app's string resources, so each check waits for a state instead of reading the
 * screen once. Buying, renewing or switching goes through the row button and a confirm dialog,
 * after which the driver runs for the server's reply.
 */
package com.cn.melritia.activity;

import static com.cn.melritia.AppTestSupport.findText;
import static com.cn.melritia.AppTestSupport.inRow;
import static com.cn.melritia.MeTestSupport.openMeTab;
import static com.cn.melritia.MeTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.cn.melritia.games.RoomSteps;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.AppDriver;
import backend.BackendServer;
import backend.GamesArea;

/** My cars and the car market: use a car, buy and renew with gold, refused when it is short; a VIP car's entrance. */
@RunWith(RobolectricTestRunner.class)
public class CarManagerActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    /**
     * Opens the Me tab first because the car row lives there; tap hands back the screen that the
     * tap started.
     */
    private Activity openCars(MainActivity main) throws Exception {
        openMeTab(main);
        return tap(main, main.findViewById(R.id.me_car_layout));
    }

    /** Waits until the car's row shows this state on its button. */
    private static void assertState(int expected, Activity screen, String car) throws InterruptedException {
        // Both conditions are needed: inRow can only find the button once a row with this car name
        // is shown, and expected is a string resource id resolved through the application.
        AppTestSupport.waitFor(() -> findText(screen.getWindow().getDecorView(), car) != null && RuntimeEnvironment.getApplication().getString(expected).equals(
                ((TextView) inRow(screen.getWindow().getDecorView(), car, R.id.car_manager_btn_operation)).getText().toString()));
    }

    private static void confirm(Activity screen, String car) {
        // Clicks the row's button, confirms the dialog it raised, then lets 1000 ms of driver time
        // pass so the server call and the refreshed row arrive.
        inRow(screen.getWindow().getDecorView(), car, R.id.car_manager_btn_operation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppDriver.run(1000);
    }

    @Test
    public void buyACarInTheMarketAndUseIt() throws Exception {
        server = AppTestSupport.startBackend();
        // 30000 gold covers the Roadster, which takes 20000 and leaves 10000.
        server.setGold("10001", 30000);
        Activity cars = openCars(AppTestSupport.launchLoggedIn("10001", "alice123"));
        assertTrue(cars instanceof CarManagerActivity);
        assertState(R.string.car_manager_state_using, cars, "Bicycle");

        Activity market = tap(cars, cars.findViewById(R.id.car_manager_market));
        assertState(R.string.car_market_pay, market, "Roadster");
        String price = ((TextView) inRow(market.getWindow().getDecorView(), "Roadster", R.id.car_market_price)).getText().toString();
        confirm(market, "Roadster");
        assertEquals(10000, server.gold("10001"));
        // the price it shows in yuan buys the gold it took at the recharge's 1000 gold a yuan
        assertEquals((30000 - 10000) / 1000 + "元", price);
        assertState(R.string.car_market_have, market, "Roadster");
        market.finish();

        // Once the market is closed, the owned list shows the new car as ready to use while the
        // bicycle is still in use.
        assertState(R.string.car_manager_state_open, cars, "Roadster");
        confirm(cars, "Roadster");
        // Switching swaps the two states, and the gold check after it shows switching costs
        // nothing.
        assertState(R.string.car_manager_state_using, cars, "Roadster");
        assertState(R.string.car_manager_state_open, cars, "Bicycle");
        assertEquals(10000, server.gold("10001"));
    }

    @Test
    public void theMarketRenewsTheCarInUseAndRefusesWhenTheGoldIsShort() throws Exception {
        server = AppTestSupport.startBackend();
        Activity cars = openCars(AppTestSupport.launchLoggedIn("10001", "alice123"));
        Activity market = tap(cars, cars.findViewById(R.id.car_manager_market));
        // Renewing the car in use leaves the seeded account 4000 gold and goes through the
        // backend's carRenew call.
        confirm(market, "Bicycle");
        assertEquals(4000, server.gold("10001"));
        assertTrue(server.handled().contains("carRenew"));

        // The Yacht costs more than the 4000 left, so no gold is taken; instead the market starts
        // RechargeActivity with showToast set and keeps the Yacht payable.
        confirm(market, "Yacht");
        assertEquals(4000, server.gold("10001"));
        Intent recharge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getBooleanExtra("showToast", false));
        assertState(R.string.car_market_pay, market, "Yacht");
    }

    @Test
    public void aVipCarInUseMakesItsEntranceInTheRoom() throws Exception {
        server = AppTestSupport.startBackend();
        // 105000 gold is enough for the Yacht, which the previous test could not buy with 4000.
        server.setGold("10001", 105000);
        MainActivity main = AppTestSupport.launchLoggedIn("10001", "alice123");
        Activity cars = openCars(main);
        Activity market = tap(cars, cars.findViewById(R.id.car_manager_market));
        assertState(R.string.car_market_pay, market, "Yacht");
        confirm(market, "Yacht");
        assertState(R.string.car_market_have, market, "Yacht");
        market.finish();
        assertState(R.string.car_manager_state_open, cars, "Yacht");
        confirm(cars, "Yacht");
        // Waits until the backend records the value 3 as Alice's car in use, so entering the room
        // does not race the switch.
        AppTestSupport.waitFor(() -> server.area(GamesArea.class).carInUse("10001") == 3);
        cars.finish();

        // entering a room plays her entrance with the Yacht: it leaves the driver's name and car
        LiveActivity live = RoomSteps.enterRoom(main);
        TextView driver = (TextView) live.findViewById(R.id.showCar_pauper_username);
        AppTestSupport.waitFor(() -> "Alice".equals(driver.getText().toString()));
        // The car's image being visible shows the entrance was played, not only the driver's name.
        assertEquals(View.VISIBLE, live.findViewById(R.id.showCar_toff_image).getVisibility());
    }
}
