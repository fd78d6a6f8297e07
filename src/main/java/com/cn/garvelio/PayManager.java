/*
 * Starts payments through Payeco, Alipay or WeChat, and reports successful Payeco and Alipay
 * payments to the overridable onPayResult hook with the order's trade number. Payeco and Alipay
 * show a non-cancelable progress dialog before starting and hide it in their callbacks. WeChat pay
 * shows no dialog and never calls onPayResult. The Payeco and WeChat helpers are created once and
 * reused, while each Alipay payment builds a new payer.
 */
package com.cn.garvelio;

import android.app.ProgressDialog;
import android.content.Context;

import com.cn.display.Logger;
import com.cn.garvelio.alipay.AlipayPayer;
import com.cn.garvelio.alipay.PayInfo;
import com.cn.garvelio.payeco.PayecoBean;
import com.cn.garvelio.payeco.PayecoHelper;
import com.cn.garvelio.wx.WechatPayManager;
import com.cn.garvelio.wx.WechatPayvo;

import java.util.HashMap;

public class PayManager {

    private Context context;

    private PayecoHelper payecoPay;
    private ProgressDialog progressDialog;

    private WechatPayManager wechatPay;

    public PayManager(Context context) {
        this.context = context;
        initProgressDialog();
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.social_sdk_pay_prompt));
        progressDialog.setCancelable(false);
    }

    /**
     * Does nothing when context is null, and logs instead of throwing, so a late callback only
     * writes a log entry.
     */
    private void showProgress(boolean show) {
        try {
            if (progressDialog != null && context != null) {
                if (show) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }


    /**
     * 取消支付
     **/
    public void cancelPayeco() {
        // Unregisters the Payeco helper's receiver; does nothing if Payeco was never used.
        if (payecoPay != null) {
            payecoPay.unregisterReceiver();
        }
    }


    /**
     * 易联支付
     **/
    public void payWithPayeco(PayecoBean orderInfo) {
        if (payecoPay == null) {
            // The callback is bound when the helper is first created. Both outcomes hide the
            // dialog, but only success reports the trade number.
            payecoPay = new PayecoHelper(context, new PayecoHelper.PayecoCallback() {

                @Override
                public void onFailure() {
                    showProgress(false);
                }

                @Override
                public void onSuccess(HashMap<String, String> result, String outTradeNo) {
                    showProgress(false);
                    onPayResult(outTradeNo);
                }
            });
        }
        // Shown before startPayment so the dialog is already up when a callback hides it.
        showProgress(true);
        payecoPay.startPayment(orderInfo);
    }

    /**
     * 支付宝支付
     **/
    public void payWithAlipay(final PayInfo payInfo) {
        showProgress(true);
        // A new payer for each call, with its callback set before pay2 starts.
        AlipayPayer pay = new AlipayPayer(context, payInfo);
        pay.setPayCallback(new AlipayPayer.PayCallback() {
            @Override
            public void onPaySuccess() {
                showProgress(false);
                // The trade number comes from the PayInfo passed in, not from the payer.
                onPayResult(payInfo.getOutTradeNo());
            }

            @Override
            public void onPayFinished() {
                showProgress(false);
            }
        });
        pay.pay2();
    }

    /**
     * 支付结果
     **/
    public void onPayResult(String outTradeNo) {

    }

    /**
     * 微信支付
     **/
    public void payWithWechat(WechatPayvo orderInfo) {
        if (wechatPay == null) {
            wechatPay = new WechatPayManager(context);
        }
        // preparePay must run before pay, on the same reused manager.
        wechatPay.preparePay(orderInfo);
        wechatPay.pay();
    }

}
