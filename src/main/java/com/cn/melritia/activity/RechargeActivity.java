/*
 * Runs the gold top-up screen: the user picks a preset package or types an amount, chooses Alipay,
 * WeChat or Payeco, and the screen asks the server for an order and hands the reply to the
 * matching SDK through a PayManager or WechatSdkBase. A payment result, either from
 * PayManager.onPayResult or from the WeChat result broadcast, goes to checkOrder, which starts the
 * order-check and timer services and asks for a user-info refresh. The order-check service's
 * success broadcast sets needUpdate, which finishWithResult later returns to the caller. A banner
 * pager shows a placeholder item first and then swaps in the server's list.
 */
package com.cn.melritia.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.adapter.BannerAdapter;
import com.cn.melritia.adapter.SelectableListAdapter;
import com.cn.melritia.context.ContextHolder;
import com.cn.melritia.custom.AutoScrollViewPager;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.dialog.CustomerServiceDialog;
import com.cn.melritia.dialog.WxInstallDialog;
import com.cn.melritia.entity.GwFilesVo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.PayOrder;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.service.CheckOrderInfoService;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.AppUtil;
import com.cn.melritia.util.HeartbeatScheduler;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.custom.view.YNoScrollGridView;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.garvelio.PayManager;
import com.cn.garvelio.alipay.Alipay;
import com.cn.garvelio.alipay.PayInfo;
import com.cn.garvelio.broadcast.WXPayResultBroadcast;
import com.cn.garvelio.payeco.PayecoBean;
import com.cn.garvelio.wx.WechatPayvo;
import com.cn.garvelio.wx.WechatSdkBase;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends YActivity {

    /**
     * Format string for the balance line; it is static but filled in onCreate, so it must be set
     * before bindBackButton formats goldBalance with it.
     */
    private static String idealMoneyFormat;
    List<GwFilesVo> gwFilesList;
    BannerAdapter bannerAdapter;
    WechatSdkBase payDialog;
    private List<PriceItem> goldItems;
    private TextView idealMoneyView;
    private EditText priceInput;
    private SelectableListAdapter<RechargeActivity.PriceItem> priceAdapter;
    private long goldBalance;
    private AutoScrollViewPager bannerPager;
    private String channelId;
    /**
     * Set only by CallBackReceiver on a successful order check, and returned as the "isUpdate"
     * extra by finishWithResult.
     */
    private boolean needUpdate = false;
    private PayManager payHandler;
    /**
     * Amount chosen by the last checkAmount call, in the same unit as PriceItem.price; createOrder
     * turns it into hundredths.
     */
    private float selectedMoney;
    /**
     * Button code (1 Alipay, 2 WeChat, 3 Payeco), which is not the payType sent to the server;
     * startPay does that mapping.
     */
    private int payTypeSelected;
    private CustomerServiceDialog explainDialog;
    private ProgressDialog progressDialog;
    private ContextHolder helper;
    private WXPayResultBroadcast wxPayResultReceiver;
    /**
     * Kept from the last WeChat order reply so that the WeChat success broadcast can pass it to
     * checkOrder; while it is still empty, checkOrder does nothing.
     */
    private String prepayId = "";
    /**
     * 测试模式
     */
    private boolean testMode = false;
    /**
     * 是否为指定用户充值
     */
    private boolean userIdEnabled = false;
    /**
     * Registered on this activity in onCreate and unregistered from it in onDestroy; both calls
     * must use the same context.
     */
    public BroadcastReceiver callBackReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        registerActivity();
        callBackReceiver=new CallBackReceiver();
        idealMoneyFormat = getString(R.string.recharge_myIdealMoney);
        channelId = AppInfoUtil.getChannel(this);
        goldItems = new ArrayList<PriceItem>();
        goldBalance = getIntent().getLongExtra("gold", 0);
        testMode = getIntent().getExtras().containsKey("isTestMode");
        if (getIntent().getExtras().containsKey("showToast")) {
            showToast(getString(R.string.recharge_price_balance));
        }
        initPriceList();
        bindBackButton();
        initBanner();
        initPayHandler();
        setTitleText(getString(R.string.title_activity_recharge_new));
        initProgressDialog();
        registerWxPayReceiver();
        registerAppReceiver(this, callBackReceiver, new IntentFilter("checkorder.callback.acion"));
        helper = new ContextHolder(this, new ContextHolder.Listener() {

        });
        loadGwFiles();
    }

    /**
     * Non-cancelable spinner that createOrder shows and both server callbacks dismiss, which
     * blocks repeated taps while an order request is pending.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.pay_order_prompt));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        // The WeChat receiver was registered on the Application, so unregisterWxPayReceiver
        // removes it from that same context rather than from the activity.
        super.onDestroy();
        payHandler.cancelPayeco();
        unregisterWxPayReceiver();
        unregisterReceiver(callBackReceiver);
        if (progressDialog!=null){
            progressDialog.dismiss();
            progressDialog=null;
        }
    }

    /**
     * Each package grants 1000 gold per unit of price (10 gives 10000), the same ratio the
     * typed-amount preview uses. In test mode six tiny packages are added first, so index 0, which
     * bindBackButton preselects, is the 0.01 package instead of 10.
     */
    public void initPriceList() {
        if (testMode) {
            goldItems.add(new PriceItem(10, getString(R.string.recharge_idealMoney_explain), 0.01f));
            goldItems.add(new PriceItem(20, getString(R.string.recharge_idealMoney_explain), 0.02f));
            goldItems.add(new PriceItem(30, getString(R.string.recharge_idealMoney_explain), 0.03f));
            goldItems.add(new PriceItem(40, getString(R.string.recharge_idealMoney_explain), 0.04f));
            goldItems.add(new PriceItem(60, getString(R.string.recharge_idealMoney_explain), 0.06f));
            goldItems.add(new PriceItem(70, getString(R.string.recharge_idealMoney_explain), 0.07f));
        }
        goldItems.add(new PriceItem(10000, getString(R.string.recharge_idealMoney_explain), 10));
        goldItems.add(new PriceItem(50000, getString(R.string.recharge_idealMoney_explain), 50));
        goldItems.add(new PriceItem(100000, getString(R.string.recharge_idealMoney_explain), 100));
        goldItems.add(new PriceItem(200000, getString(R.string.recharge_idealMoney_explain), 200));
        goldItems.add(new PriceItem(520000, getString(R.string.recharge_idealMoney_explain), 520));
        goldItems.add(new PriceItem(3000000, getString(R.string.recharge_idealMoney_explain), 3000));
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();
        idealMoneyView = (TextView) findViewById(R.id.recharge_myIdealMoney);
        idealMoneyView.setText(String.format(idealMoneyFormat, goldBalance));
        final TextView explainView = (TextView) findViewById(R.id.recharge_input_explain);
        priceInput = (EditText) findViewById(R.id.recharge_input_price);
        // Placeholder preview; selectPriceItem(explainView, 0) below replaces it straight away.
        explainView.setText(String.format(getResources().getString(R.string.recharge_obtain_gold), "5000"));
        YNoScrollGridView priceList = (YNoScrollGridView) findViewById(R.id.gridView);
        final TextView view1 = (TextView) findViewById(R.id.recharge_description);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (explainDialog == null) {
                    explainDialog = new CustomerServiceDialog(RechargeActivity.this, R.style.Theme_dialog);
                    explainDialog.show();
                } else {
                    explainDialog.show();
                }
            }
        });
        if(AppInfoUtil.isOffbeatPackage(this)){
            view1.setVisibility(View.GONE);
        }
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "0" is cleared; that setText("") calls this method again with an empty
                // string, which gives 0. Other text is read as a whole number and previewed at
                // 1000 gold per unit, so "25" shows 25000. A preset stays selected only while the
                // typed value equals its price. "10" matches 10.0f, but text such as "0.01" throws
                // in Long.parseLong, the catch logs it, and the selection and preview stay as they
                // were.
                String tmp = priceInput.getText().toString();
                try {
                    if (tmp.length() == 1 && "0".equals(tmp)) {
                        priceInput.setText("");
                        explainView.setText(String.format(getResources().getString(R.string.recharge_obtain_gold), "0"));
                        priceAdapter.setSelectedPosition(-1);
                        priceAdapter.notifyDataSetInvalidated();
                    } else {
                        long tmpValue = StringUtils.isEmpty(tmp) ? 0 : Long.parseLong(tmp);
                        explainView.setText(String.format(getResources().getString(R.string.recharge_obtain_gold), "" + tmpValue * 1000));
                        if (priceAdapter.getSelectedPosition() > -1 && tmpValue != goldItems.get(priceAdapter.getSelectedPosition()).price) {
                            priceAdapter.setSelectedPosition(-1);
                            priceAdapter.notifyDataSetInvalidated();
                        }
                    }
                    Editable etext = priceInput.getText();
                    // Moves the cursor to the end after each change, including the programmatic
                    // setText calls from selectPriceItem.
                    Selection.setSelection(etext, Selection.getSelectionEnd(etext));
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        priceAdapter = new SelectableListAdapter<PriceItem>(RechargeActivity.this, goldItems, R.layout.gv_item_recharge) {
            @Override
            public void convert(ViewHolder c, PriceItem item) {
                // Prices of 1 or more are shown without decimals (10 rather than 10.0); test
                // prices below 1 keep theirs, such as 0.01.
                c.setText(R.id.recharge_lv_item_idealMoney_count, String.format(getString(R.string.recharge_idealMoney_explain), String.valueOf(item.idealMoney)));
                if (item.price >= 1) {
                    c.setText(R.id.recharge_lv_item_price, String.format(getString(R.string.recharge_money_prompt), String.valueOf((int) item.price)));
                } else {
                    c.setText(R.id.recharge_lv_item_price, String.format(getString(R.string.recharge_money_prompt), String.valueOf(item.price)));
                }
            }

            @Override
            public void bindSelected(ViewHolder c, PriceItem item) {
                c.setTextColor(R.id.recharge_lv_item_price, "#FFFFFF");
                c.setTextColor(R.id.recharge_lv_item_idealMoney_count, "#FFFFFF");
                c.setBackgroundRes(R.id.recharge_lv_item_layout, R.drawable.recharge_gray_select_bg);

            }

            @Override
            public void bindUnselected(ViewHolder c, PriceItem item) {
                c.setTextColor(R.id.recharge_lv_item_price, "#000000");
                c.setTextColor(R.id.recharge_lv_item_idealMoney_count, "#000000");
                c.setBackgroundRes(R.id.recharge_lv_item_layout, R.drawable.recharge_gray_un_select_bg);

            }
        };
        priceList.setAdapter(priceAdapter);
        // Preselects the first package, so the screen opens with a valid amount and checkAmount
        // needs no typed input.
        selectPriceItem(explainView, 0);
        priceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPriceItem(explainView, position);
            }
        });
        final EditText text = (EditText) findViewById(R.id.pay_userIdET);
        final ImageView selectorImage = (ImageView) findViewById(R.id.pay_selectorImage);
        final TextView selectorTV = (TextView) findViewById(R.id.pay_selectorTV);
        selectorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image and the label both toggle the same flag and update the same views, so
                // either one can be tapped and they stay in sync.
                userIdEnabled = !userIdEnabled;
                text.setVisibility(userIdEnabled ? View.VISIBLE : View.GONE);
                selectorImage.setImageResource(userIdEnabled ? R.drawable.ic_selected : R.drawable.ic_unselected);
            }
        });
        selectorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userIdEnabled = !userIdEnabled;
                text.setVisibility(userIdEnabled ? View.VISIBLE : View.GONE);
                selectorImage.setImageResource(userIdEnabled ? R.drawable.ic_selected : R.drawable.ic_unselected);
            }
        });

        ImageView imv_pay_2_unionpay = (ImageView) findViewById(R.id.imv_pay_2_unionpay);
        ImageView imv_pay_2_weixing = (ImageView) findViewById(R.id.imv_pay_2_weixing);
        ImageView imv_pay_2_zhifubao = (ImageView) findViewById(R.id.imv_pay_2_zhifubao);
        imv_pay_2_unionpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payTypeSelected = 3;
                // The receiver id is sent only while the option is switched on; otherwise an empty
                // string is passed, even if the hidden field still holds text.
                startPay(payTypeSelected,userIdEnabled? text.getText().toString().trim():"");
            }
        });
        imv_pay_2_weixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payTypeSelected = 2;
                startPay(payTypeSelected,userIdEnabled? text.getText().toString().trim():"");
            }
        });
        imv_pay_2_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payTypeSelected = 1;
                startPay(payTypeSelected,userIdEnabled? text.getText().toString().trim():"");
            }
        });
        // The WeChat button is only ever made visible here, for packages that AppInfoUtil accepts;
        // its default visibility comes from the layout.
        if(AppInfoUtil.isWxRechargePackage(this)){
            imv_pay_2_weixing.setVisibility(View.VISIBLE);
        }
    }

    public void initBanner() {
        // A single placeholder item with media type 0 keeps the pager from being empty until
        // loadGwFiles replaces the list.
        gwFilesList = new ArrayList<GwFilesVo>();
        GwFilesVo filesVo = new GwFilesVo();
        filesVo.setMediaType(0);
        gwFilesList.add(filesVo);
        bannerPager = (AutoScrollViewPager) findViewById(R.id.recharge_view_page);
        bannerPager.setCycle(true);
        bannerPager.setInterval(2000L);
        bannerPager.setAutoScrollDurationFactor(8);
        bannerPager.setAdapter(bannerAdapter = new BannerAdapter(RechargeActivity.this, gwFilesList, true, 2));
        bannerAdapter.setItemClickListener(new BannerAdapter.BannerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Reads the field rather than a captured list, so taps still map to the right item
                // after loadGwFiles swaps in the server list. Media type 0 opens a web page; any
                // other type opens PExplainActivity with the item's text.
                GwFilesVo vo = gwFilesList.get(position);
                if (vo.getMediaType() == 0) {
                    openWebPage(vo.getUrl(), vo.getTitle());
                } else {
                    Intent intent = new Intent(RechargeActivity.this, PExplainActivity.class);
                    intent.putExtra("title", vo.getTitle());
                    intent.putExtra("content", vo.getContent());
                    intent.putExtra("contentColor", vo.getContentColor());
                    startActivity(intent);
                }

            }
        });
        bannerPager.setCurrentItem(1073741823);
        if (AppInfoUtil.isOffbeatPackage(this)){
            bannerPager.setVisibility(View.GONE);
        }
    }

    private void openWebPage(String url, String title) {
        Intent intent = new Intent();
        intent.setClass(this, WebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Selected position -1 means the typed amount is used. It must parse as an int, so "12.5"
     * returns false with no toast of its own, and it must be at least 5 unless test mode is on. A
     * preset supplies its price directly. The result is also written to selectedMoney for
     * startPay.
     */
    public boolean checkAmount() {
        MobclickAgent.onEvent(RechargeActivity.this, "recharge_button");
        int selectedIndex = priceAdapter.getSelectedPosition();
        selectedMoney = 0;
        if (selectedIndex == -1) {
            String tmp = priceInput.getText().toString();
            if (StringUtils.isEmpty(tmp)) {
                showToast(getString(R.string.recharge_money_hint3));
                return false;
            } else {
                try {
                    selectedMoney = Integer.parseInt(tmp);
                } catch (NumberFormatException e) {
                    return false;
                }
                if (selectedMoney < 5 && testMode == false) {//不处于测试模式下，最小充值金额为5元
                    showToast(getString(R.string.recharge_money_hint2));
                    return false;
                }
            }
        } else {
            selectedMoney = goldItems.get(selectedIndex).price;
        }
        return selectedMoney != 0;
    }

    /**
     * Writing the price into the input fires the text watcher, which recomputes the preview from
     * the typed value. For prices of 1 or more this gives the same number as idealMoney. For a
     * 0.01 test price the parse fails, so the preview set here stays.
     */
    private void selectPriceItem(TextView explainView, int position) {
        priceAdapter.setSelectedPosition(position);
        priceAdapter.notifyDataSetInvalidated();
        explainView.setText(String.format(getResources().getString(R.string.recharge_obtain_gold), "" + (goldItems.get(position).idealMoney)));
        float price = goldItems.get(position).price;
        if (price >= 1) {
            priceInput.setText("" + (int) price);
        } else {
            priceInput.setText("" + price);
        }

    }

    /**
     * Button codes map to server pay types 1→1 (Alipay), 2→3 (WeChat) and 3→2 (Payeco);
     * createOrder branches on the server value. A failed check shows hint2 here, in addition to
     * any toast checkAmount already showed.
     */
    public void startPay(int currentPayType, String receiverUserId) {
        boolean checkResult = checkAmount();
        Logger.logTag("xxx", checkResult, selectedMoney);
        if (checkResult) {
            switch (currentPayType) {
                case 1://支付宝
                    MobclickAgent.onEvent(RechargeActivity.this, "recharge_to_alipay");
                    createOrder(selectedMoney, 1, receiverUserId);
                    break;
                case 2://微信支付
                    MobclickAgent.onEvent(RechargeActivity.this, "recharge_to_wx");
                    createOrder(selectedMoney, 3, receiverUserId);
                    break;
                case 3://银联支付
                    MobclickAgent.onEvent(RechargeActivity.this, "recharge_to_payeco");
                    createOrder(selectedMoney, 2, receiverUserId);
                    break;
            }
        } else {
            showToast(getString(R.string.recharge_money_hint2));
        }
    }

    /**
     * Converts the amount to hundredths. Above 1 the cast applies to money before multiplying, so
     * 10.0 gives 1000 and any fraction is dropped. At or below 1 the product is cast, so 0.01
     * gives 1 and 1.0 gives 100. WeChat orders use a separate request with no PayOrder; the other
     * types send the order object.
     */
    private void createOrder(float money, int payType, String userId) {
        showProgress();
        String uid = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionId = MemberPrefs.getInstance(this).getSessionId();
        long money2 = money > 1 ? (long) money * 100 : (long) (money * 100);
        Logger.log("money", money2);
        final PayOrder order = new PayOrder();
        order.setMoney(money2);
        order.setUserId(uid);
        order.setPayType(payType);
        order.setClientType(2);
        order.setRemark("金币充值");
        order.setReceiverUserId(userId);
        if (payType==3){
            // Only checks that WeChat is installed and may show the install dialog; the order
            // request below is sent either way.
            showWxPayDialog();
            ApiClient.getInstance(this).requestWechatPay(uid, sessionId, userId, money2, new ResponseCallback() {
                @Override
                public void onFailure() {
                    dismissProgress();
                }

                @Override
                public void onSuccess(Object... responses) {
                    // The JSON is parsed twice: Result supplies the status and message, and the
                    // nested WeChat object, read under WechatPayvo's key, supplies the payment
                    // data. A missing or bad nested object leaves payInfo null, which shows the
                    // order-failed toast.
                    try {
                        dismissProgress();
                        String strRet = (String) responses[0];
                        Result result = (Result) JsonUtil.parseJSonObject(Result.class, strRet);
                        WechatPayvo payInfo=null;

                        try {
                            JSONObject jsonObject=new JSONObject(strRet);
                            JSONObject ecopay = jsonObject.optJSONObject(WechatPayvo.getTypeKey());
                            payInfo=WechatPayvo.fromJson(ecopay);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        if (result == null) {
                            showToastByResId(R.string.toast_order_fail);
                        } else if (result.status == 0) {
                            if(payInfo!=null){
                                // The prepay id is stored. The WeChat success callback later
                                // passes it to checkOrder as the order id.
                                prepayId =payInfo.getPrepayId();
                                payHandler.payWithWechat(payInfo);
                            }else {
                                RechargeActivity.this.showToastByResId(R.string.toast_order_fail);
                            }
                        } else {
                            // Status 3010 is handled as an invalid login: the user is told and
                            // logout clears the session and closes the screen. Any other non-zero
                            // status shows the server's message.
                            if (3010 == result.status) {
                                RechargeActivity.this.showToastByResId(R.string.toast_login_invalid);
                                logout();
                            } else {
                                RechargeActivity.this.showToast(result.decr);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.error(ex.getMessage());
                    }
                }
            });
        }else {
            ApiClient.getInstance(this).requestPayOrder(uid, sessionId, order, new ResponseCallback() {
                @Override
                public void onFailure() {
                    dismissProgress();
                }

                @Override
                public void onSuccess(Object... responses) {
                    try {
                        dismissProgress();
                        String strRet = (String) responses[0];
                        Result result = (Result) JsonUtil.parseJSonObject(Result.class, strRet);
                        // The order id for Alipay comes from parsing the whole reply as a
                        // PayOrder, while the Alipay fields and signature come from the nested
                        // "alipay" object. Both are needed, or the order-failed toast is shown.
                        PayOrder newOrder = (PayOrder) JsonUtil.parseJSonObject(PayOrder.class, strRet);
                        if (result == null) {
                            showToastByResId(R.string.toast_order_fail);
                        } else if (result.status == 0) {
                            if (payType == 1) {
                                Alipay alipay = null;
                                try {
                                    JSONObject jsonObject = new JSONObject(strRet);
                                    JSONObject ecopay = jsonObject.optJSONObject("alipay");
                                    alipay = Alipay.fromJson(ecopay);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (alipay == null || newOrder == null) {
                                    RechargeActivity.this.showToastByResId(R.string.toast_order_fail);
                                } else {
                                    PayInfo tmpOrder = new PayInfo();
                                    tmpOrder.setPartner(alipay.getPartner());
                                    tmpOrder.setSellerId(alipay.getSellerId());
                                    tmpOrder.setOutTradeNo(newOrder.getOrderId());
                                    tmpOrder.setSubject(alipay.getSubject());
                                    tmpOrder.setBody(alipay.getBody());
                                    // Converts the hundredths back for Alipay: 1000 becomes
                                    // "10.0".
                                    tmpOrder.setTotalFee("" + order.getMoney() / 100f);
                                    tmpOrder.setNotifyUrl(alipay.getNotifyUrl());
                                    tmpOrder.setService("mobile.securitypay.pay");
                                    tmpOrder.setPaymentType(1);
                                    tmpOrder.setInputCharset("utf-8");
                                    tmpOrder.setItBPay("30m");
                                    // 取得签名
                                    tmpOrder.setSign(alipay.getSign());
                                    payHandler.payWithAlipay(tmpOrder);
                                }
                            } else {
                                // Payeco is used only when READ_PHONE_STATE is both declared and
                                // granted. Otherwise the server order just created is not paid
                                // here; the user is told, and on API 23+ the permission is
                                // requested with code 11.
                                if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                                    PayecoBean payecoBen = null;
                                    try {
                                        JSONObject jsonObject = new JSONObject(strRet);
                                        JSONObject ecopay = jsonObject.optJSONObject("ecopay");
                                        payecoBen = PayecoBean.fromJson(ecopay);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (payecoBen == null) {
                                        RechargeActivity.this.showToastByResId(R.string.toast_order_fail);
                                    } else {
                                        // The server sends the Payeco amount in hundredths as an
                                        // integer string; "1000" becomes "10.0" before it goes to
                                        // the SDK. A non-integer string throws, and the outer
                                        // catch logs it.
                                        payecoBen.setAmount("" + Integer.parseInt(payecoBen.getAmount()) / 100f);
                                        payHandler.payWithPayeco(payecoBen);
                                    }
                                } else {
                                    showToast(getString(R.string.recharge_readPhoneSate_fail));
                                    if (Build.VERSION.SDK_INT>=23){
                                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},11);
                                    }
                                }
                            }
                        } else {
                            if (3010 == result.status) {
                                RechargeActivity.this.showToastByResId(R.string.toast_login_invalid);
                                logout();
                            } else {
                                RechargeActivity.this.showToast(result.decr);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.error(ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 检查权限
     */
    public boolean hasPermission(String permName) {
        // Returns true only when the permission is listed in this package's manifest and
        // checkPermission returns 0, the granted value. An undeclared permission, a null list or a
        // failed package lookup all give false.
        boolean bRet = false;
        String pkgName = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
            String perms[] = info.requestedPermissions;
            if (perms != null && perms.length > 0) {
                for (int i = 0; i < perms.length; i++) {
                    if (perms[i].equals(permName)) {
                        if (getPackageManager().checkPermission(permName, getPackageName()) == 0)
                            bRet = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return bRet;
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled here; the payment and selector views have their own
        // listeners set in bindBackButton.
        if (v.getId() == R.id.back) {
            finishWithResult();
        }
    }

    /**
     * Null or empty ids are ignored, which covers a WeChat success when no prepay id was stored.
     * Otherwise it starts the order-check service with the id, starts the timer service,
     * broadcasts a user-info refresh and closes the screen through unregisterActivity.
     */
    private void checkOrder(String orderId) {
        if (orderId != null && !"".equals(orderId)) {
            dismissProgress();
            Intent intent = new Intent(RechargeActivity.this, CheckOrderInfoService.class);
            intent.putExtra("orderid", orderId);
            startService(intent);
            startTimerService(false);
            Intent userIntent = new Intent();
            userIntent.setAction(AppInfoUtil.getUserInfoAction(this));
            sendBroadcast(userIntent);
            unregisterActivity();
        }
    }

    private void startTimerService(final boolean exceptVideo) {
        Intent intent = new Intent(this, TimerUpdateService.class);
        // false is passed as the "except video" flag for TimerUpdateService.
        intent.putExtra("com.cn.get.except.video", exceptVideo);
        startService(intent);
    }

    /**
     * Created once, guarded by the null check. Every result PayManager reports through onPayResult
     * goes on to checkOrder; onDestroy relies on this field to cancel Payeco, so this must run in
     * onCreate.
     */
    private void initPayHandler() {
        if (payHandler == null) {
            payHandler = new PayManager(this) {
                @Override
                public void onPayResult(String orderId) {
                    super.onPayResult(orderId);
                    checkOrder(orderId);
                }
            };
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result for the back key but still returns the superclass result, so the default
        // back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always returns RESULT_CANCELED; the caller learns that the balance changed only from the
     * "isUpdate" extra.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isUpdate", needUpdate);
        setResult(RESULT_CANCELED, intent);
        unregisterActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null checks cover the case where initBanner has not set the pager; scrolling stops
        // while paused and resumes on return.
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerPager != null) {
            bannerPager.startAutoScroll();
        }
    }

    private void showProgress() {
        progressDialog.show();
    }

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    private void registerWxPayReceiver() {
        // WeChat reports through a broadcast, not through PayManager, so success here calls
        // checkOrder with the stored prepay id. Errors and cancels only show a toast.
        wxPayResultReceiver = new WXPayResultBroadcast(new WXPayResultBroadcast.PayResultListener() {
            @Override
            public void onPayError() {
                showToastByResId(R.string.toast_pay_fail);
            }

            @Override
            public void onPaySuccess(String transaction) {
                showToastByResId(R.string.toast_pay_succeed);
                checkOrder(prepayId);
            }

            @Override
            public void onUserCancel() {
                showToastByResId(R.string.toast_pay_cancel);
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cn.garvelio.wxapi.play");
        // Registered on the Application rather than the activity, so unregisterWxPayReceiver must
        // use getApplication() as well.
        registerAppReceiver(getApplication(), wxPayResultReceiver, intentFilter);
    }

    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 an explicit export flag is required, and RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering these actions. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void unregisterWxPayReceiver() {
        getApplication().unregisterReceiver(wxPayResultReceiver);
    }

    private void showWxPayDialog() {
       // The SDK wrapper is created once and reused. Its not-installed hook is extended to show
       // the install prompt after the default behaviour.
       if (payDialog==null){
           payDialog=new WechatSdkBase(this){
               @Override
               public void onNotInstalled() {
                   super.onNotInstalled();
                   new WxInstallDialog(RechargeActivity.this, R.style.Theme_dialog).show();
               }
           };
       }
        payDialog.checkInstalled();
    }

    private void logout() {
        // Clears the stored identity and gold, marks the member as logged out, stops the heartbeat
        // and socket, and broadcasts the logout. It then returns ifGo2Login so the caller can
        // route to login.
        UserInfoPrefs.getInstance(this).putString("uid", "");
        UserInfoPrefs.getInstance(this).putString("icon", "");
        // 修改金币
        UserInfoPrefs.getInstance(this).putLong("newGold", 0L);
        // 退出登录
        MemberPrefs.getInstance(this).setIfUserLogin(false);
        MemberPrefs.getInstance(this).setLogin(false);
        MemberPrefs.getInstance(this).setLoginType(0);
        UserInfoPrefs.getInstance(this).putInt("level", 0);
        // 停止心跳
        HeartbeatScheduler.getInstance(getApplicationContext()).stopHeartbeat();
        // 断开连接
        SocketManager.getInstance(getApplicationContext()).closeSocket();
        SocketManager.getInstance(getApplicationContext()).stopSelf();
        Intent exitLogin = new Intent();
        exitLogin.setAction(AppInfoUtil.getLoginStateChangeAction(this));
        exitLogin.putExtra("logout", true);
        sendBroadcast(exitLogin);
        Intent intent = new Intent();
        intent.putExtra("ifGo2Login", true);
        setResult(RESULT_CANCELED, intent);
        unregisterActivity();
    }

    private void loadGwFiles() {
        // Requests banner page 1. On failure, a non-zero status or an unparsable list, the
        // placeholder banner is kept.
        ApiClient.getInstance(this).requestBannerPage(1, new ResponseCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Object... responses) {
                String result = (String) responses[0];
                Result recordResult = (Result) JsonUtil.parseJSonObject(Result.class, result);
                if (recordResult == null || recordResult.status != 0) {
                    return;
                }
                List<GwFilesVo> resultList = JsonUtil.parseJSonList(GwFilesVo.class, result, "list");
                if (resultList == null) {
                    return;
                }
                try {
                    if (bannerAdapter != null) {
                        // The field is replaced, not just the adapter's items, because the click
                        // listener indexes gwFilesList. An empty server list gets the placeholder
                        // added so the pager always has an item.
                        gwFilesList = resultList;
                        if (gwFilesList.size() < 1) {
                            GwFilesVo filesVo = new GwFilesVo();
                            filesVo.setMediaType(0);
                            gwFilesList.add(filesVo);
                        }
                        bannerAdapter.setItems(gwFilesList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * One preset package: idealMoney is the gold granted and price is the amount charged, shown
     * whole when it is 1 or more.
     */
    private static class PriceItem {
        public int idealMoney;
        public String explain;
        public float price;

        public PriceItem(int idealMoney, String explain, float price) {
            this.idealMoney = idealMoney;
            this.explain = explain;
            this.price = price;
        }
    }

    public class CallBackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("checkorder.callback.acion".equals(action)) {
                String state = intent.getStringExtra("state");
                if ("success".equals(state)) {
                    long gold = intent.getLongExtra("gold", 0);
                    Logger.log("==查询订单回调==", gold);
                    needUpdate = true;
                    Intent intent2 = new Intent();
                    intent2.setAction(AppInfoUtil.getUserInfoAction(RechargeActivity.this));
                    sendBroadcast(intent2);
                }
            }
        }
    }

}
