/*
 * Polls the server for one payment order until it is paid or a retry window runs out, and reports
 * the outcome by broadcast. Starting or binding with an "orderid" extra runs queryOrder. Any
 * unparsable, unpaid or failed reply goes to reconnect, which starts a RetryTimer. The timer's
 * onFinish adds its wait to elapsedTime and queries again. A success broadcast carries the order's
 * golds; a failure broadcast goes out once elapsedTime reaches 20 minutes.
 */
package com.cn.melritia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cn.display.Logger;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.PayOrder;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;

public class CheckOrderInfoService extends Service {
    private String orderId;
    private int requestInterval;// 重连间隔
    /**
     * Milliseconds already spent in finished retry waits. Only onFinish adds to it, and
     * onStartCommand resets it.
     */
    private int elapsedTime = 0;
    private RetryTimer retryTimer;
    private Context context;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if(null != intent){
            // Unlike onStartCommand, binding neither cancels a pending timer nor resets the
            // counters, so this query joins whatever retry cycle is running.
            orderId = intent.getStringExtra("orderid");
            queryOrder();
        }
        return binder;
    }

    private LocalBinder binder = new LocalBinder();


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Log.d("cdebug", " call onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(null != intent){
            // Stops any earlier retry cycle before the counters restart from zero, so an old timer
            // cannot fire an extra query.
            if (null != retryTimer) {
                retryTimer.cancel();
            }
            elapsedTime = 0;
            requestInterval = 0;
            orderId = intent.getStringExtra("orderid");
            queryOrder();
        }
        // The system will not restart the service after killing it, so a poll in progress is not
        // resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (null != retryTimer) {
            retryTimer.cancel();
        }
        super.onDestroy();
    }

    public class LocalBinder extends Binder{

    }

    /**
     * 重连逻辑，每次等待的时间递增，总共等待一定时间后，广播失败结果。
     */
    public void reconnect(){
        Log.d("cdebug", "call reConnect");
        // The interval grows before the limit check, so successive waits are 10 s, 20 s, 30 s and
        // so on.
        requestInterval += 10000;
        Log.d("cdebug", " requestInterval -> " + requestInterval);
        // After k finished waits, elapsedTime is 10000 x k(k+1)/2 ms. At k = 15 that equals
        // 1,200,000, so the sixteenth call fails this check and broadcasts failure instead of
        // starting another timer.
        if (elapsedTime < 1000 * 60 * 20) {// 20分钟
            Log.d("cdebug" , " keepTime -> " + elapsedTime);
            retryTimer = new RetryTimer(requestInterval, 1000);
            retryTimer.start();
        } else {
            Intent intent = new Intent("checkorder.callback.acion");
            intent.putExtra("state", "faile");
            sendBroadcast(intent);
        }
    }

    /**
     * The one-second tick does nothing, so the timer acts as a single delay of requestInterval.
     */
    private class RetryTimer extends CountDownTimer{

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public RetryTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            Log.d("cdebug", "倒计时结束，请求");
            // Counts the wait that just ended; this is the value reconnect compares with the
            // 20-minute limit.
            elapsedTime += requestInterval;
            queryOrder();
        }
    }

    /**
     * 查询订单状态
     *
     */
    public void queryOrder(){
        ApiClient.getInstance(this).requestPayOrderCheck(orderId, new ResponseCallback() {
            @Override
            public void onSuccess(Object... objects) {
                String json = (String) objects[0];
                Log.d("cdebug" , "response json : "+ json);
                // The reply is parsed twice, as Result for the status and as PayOrder for the
                // order fields. A null from either parse, a nonzero status, or an order status
                // other than 4 or 5 leads to another retry.
                Result result = JsonUtil.parseJSonObject(Result.class,json);
                if(null == result){
                    reconnect();
                }else if (result.status == 0){
                    PayOrder payOrder = JsonUtil.parseJSonObject(PayOrder.class,json);
                    if(null != payOrder){
                        Log.d("cdebug", " 成功，下一步回调");

                        //<--------------------------------处理充值成功的结果----------------------------------->
                        Logger.log("==查询订单成功==", payOrder.getGolds(), "订单状态", payOrder.getOrderStatus());

                        if (4 == payOrder.getOrderStatus() || 5 == payOrder.getOrderStatus()){
                            //该笔订单支付成功
                            //充值成功
                            Intent intent = new Intent("checkorder.callback.acion");
                            intent.putExtra("state", "success");
                            intent.putExtra("gold", payOrder.getGolds());
                            context.sendBroadcast(intent);
                        }else{
                            reconnect();
                        }
                    }else{
                        reconnect();
                    }
                }else{
                    reconnect();
                }
            }

            @Override
            public void onFailure() {
                Log.d("cdebug" , "call onFail");
                reconnect();
            }
        });
    }
}
