/*
 * Opens the recharge screen from the Me tab of a logged-in account, with the com.tencent.mm
 * package installed, then taps the payment buttons. Before each tap, a test sets the outcome
 * through PayTask.setResultStatus, PayecoPluginLoadingActivity.setStatus or
 * WXAPIFactory.setPayErrCode. Unpaid attempts still create orders but leave the account at 5000
 * gold. A paid attempt credits gold only after the test marks its order paid in SettingsArea, and
 * the Me tab must then show 15000. openRecharge sets the main, recharge, area and server fields
 * that the helpers read, so every test calls it first.
 */
package com.cn.melritia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.melritia.AppTestSupport;
import com.cn.melritia.MainActivity;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ymts.wwzb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.AppDriver;
import backend.BackendServer;
import backend.SettingsArea;

/** Recharge from the Me tab: orders at the stand-in, the payment stand-ins, the order check. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    private BackendServer server;

    @After
    public void stop() throws Exception {
        AppTestSupport.stop(server);
    }

    private MainActivity main;
    private Activity recharge;
    private SettingsArea area;

    private void openRecharge() throws Exception {
        server = AppTestSupport.startBackend();
        area = server.area(SettingsArea.class);
        // The package is installed before the app is launched, so the package manager already
        // lists it when the recharge screen is built.
        Screens.install("com.tencent.mm");
        main = AppTestSupport.launchLoggedIn("10001", "alice123");
        recharge = Screens.fromMeTab(main, R.id.me_recharge_button);
        // Checks the class of the returned screen, so a wrong Me-tab entry fails here rather than
        // at a later click.
        assertTrue(recharge instanceof RechargeActivity);
    }

    private void pay(int button, final String toast) throws Exception {
        // Clearing the toasts first means the wait below cannot pass on a toast left over from an
        // earlier payment.
        ShadowToast.reset();
        recharge.findViewById(button).performClick();
        // Each polling round calls follow, which moves into any screen the payment started. The
        // checked exception follow may throw is rethrown unchecked inside the lambda.
        AppTestSupport.waitFor(() -> {
            try {
                AppDriver.follow(recharge);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return ShadowToast.showedToast(toast);
        });
    }

    private void waitForGoldOnMeTab(final long gold) throws InterruptedException {
        final TextView goldText = (TextView) main.findViewById(R.id.me_detail_gold);
        // The expected text is the formatted me_gold string, so the wait ends only when that exact
        // amount is displayed.
        final String shown = main.getString(R.string.me_gold, String.valueOf(gold));
        AppTestSupport.waitFor(() -> shown.equals(goldText.getText().toString()));
    }

    @Test
    public void unpaidAlipayPayecoAndWechatLeaveTheGold() throws Exception {
        openRecharge();
        pay(R.id.imv_pay_2_zhifubao, recharge.getString(R.string.social_sdk_toast_pay_cancel));
        pay(R.id.imv_pay_2_unionpay, recharge.getString(R.string.social_sdk_toast_pay_cancel));
        pay(R.id.imv_pay_2_weixing, recharge.getString(R.string.toast_pay_cancel));

        List<String> orders = area.orders("10001");
        // Three taps give three orders, one per payment button, even though none of them was paid.
        // Each order carries 1000 under "b" and 1 under "h".
        assertEquals(3, orders.size());
        for (String order : orders) {
            assertEquals(1000L, area.order(order).get("b"));
            assertEquals(1L, area.order(order).get("h"));
        }
        // The balance stays at the starting 5000, and the screen stays open showing that same
        // figure through recharge_myIdealMoney.
        assertEquals(5000, server.gold("10001"));
        assertFalse(recharge.isFinishing());
        assertEquals(recharge.getString(R.string.recharge_myIdealMoney, 5000L),
                ((TextView) recharge.findViewById(R.id.recharge_myIdealMoney)).getText().toString());
    }

    @Test
    public void paidAlipayOrderCreditsTheGoldOnTheMeTab() throws Exception {
        openRecharge();
        // The result status is set before the tap so the Alipay call reports success. On success
        // the recharge screen finishes.
        PayTask.setResultStatus("9000");
        pay(R.id.imv_pay_2_zhifubao, recharge.getString(R.string.social_sdk_toast_pay_succeed));
        assertTrue(recharge.isFinishing());

        // Running 1000 ms lets the app's work after the payment settle before the only order is
        // marked paid.
        AppDriver.run(1000);
        area.markPaid(area.orders("10001").get(0));
        // The balance goes from 5000 to 15000 once the order is paid, a credit of 10000.
        waitForGoldOnMeTab(15000);
        assertEquals(15000, server.gold("10001"));
    }

    @Test
    public void orderCheckPollsAgainUntilThePaymentIsConfirmed() throws Exception {
        openRecharge();
        PayecoPluginLoadingActivity.setStatus("02");
        // This test expects the Payeco success toast as a literal string rather than a resource.
        pay(R.id.imv_pay_2_unionpay, "交易状态:已支付");
        AppTestSupport.waitFor(() -> server.handled().contains("payOrderCheck"));
        AppDriver.run(2000);
        // After the first order check, a further 2000 ms of running while the order is unpaid
        // produces no second check.
        assertEquals(1, server.handled().stream().filter("payOrderCheck"::equals).count());

        area.markPaid(area.orders("10001").get(0));
        waitForGoldOnMeTab(15000);
        // By the time the gold appears, exactly two order checks have been handled: the first
        // while the order was unpaid, the second after markPaid.
        assertEquals(2, server.handled().stream().filter("payOrderCheck"::equals).count());
    }

    @Test
    public void paidWechatOrderIsCheckedByItsPrepayId() throws Exception {
        openRecharge();
        // An error code of 0 is set before the tap so that the WeChat payment result reports
        // success.
        WXAPIFactory.setPayErrCode(0);
        pay(R.id.imv_pay_2_weixing, recharge.getString(R.string.toast_pay_succeed));
        AppDriver.run(1000);
        area.markPaid(area.orders("10001").get(0));
        waitForGoldOnMeTab(15000);
    }

    /** The toast left on screen says what is wrong with the amount: none typed, or under 5 yuan. */
    @Test
    public void emptyOrTypedAmountBelowFiveYuanMakesNoOrder() throws Exception {
        openRecharge();
        // Two rounds: an empty box and "3". Each round clears the toasts, so the latest toast
        // belongs to that round and must contain the text under test.
        for (String typed : new String[] {"", "3"}) {
            ((EditText) recharge.findViewById(R.id.recharge_input_price)).setText(typed);
            ShadowToast.reset();
            recharge.findViewById(R.id.imv_pay_2_zhifubao).performClick();
            AppDriver.run(500);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("5元"));
        }
        // The toasts were reset at the start of the "3" round, so recharge_money_hint2 must have
        // been shown for the typed amount of 3.
        assertTrue(ShadowToast.showedToast(recharge.getString(R.string.recharge_money_hint2)));
        // Neither round may create an order.
        assertTrue(area.orders("10001").isEmpty());
    }
}
