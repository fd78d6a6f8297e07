/*
 * Runs a lucky-draw panel game. show() resets the buttons and loads the prize layout
 * (loadPrizeConfig). A draw button sends a request through requestLuckyDraw, and a successful
 * reply sets prizeList, updates the cached gold and stops the panel. The panel reports back
 * through GameStopCallBack, and PanelHandler turns those reports into startSpin, showResultDialog
 * or refreshResultGrid. A draw only starts after the prize layout has loaded, and the buttons stay
 * disabled until the result dialog opens or startSpin finds no prizes.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.util.ToastUtil;
import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.TreasureVo;
import com.cn.melritia.listener.GameStopCallBack;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.widget.luckyMonkeyPanel.LuckyMonkeyPanelView;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LuckyMonkeyDialog extends Dialog implements View.OnClickListener {
    /**
     * Sent both as the game id and as the game type of each draw request, and used to fetch the
     * prize layout.
     */
    public final int gameId = 8;
    private String roomId;

    /**
     * Set by startSpin to the panel position of the last prize in prizeList.
     */
    private int stopPosition = 0;

    /**
     * Prizes won in the current draw. A successful reply replaces the whole list, so holders of
     * the old reference do not see the new prizes.
     */
    private List<TreasureVo> prizeList = new ArrayList<TreasureVo>();
    /**
     * Prize layout of the panel, filled by loadPrizeConfig. Each entry's index is also its prize
     * position, and startSpin matches prizes to it by id.
     */
    private List<TreasureVo> prizeConfList = new ArrayList<TreasureVo>();
    /**
     * Data for the result grid. The panel callbacks replace it, so refreshResultGrid has to push
     * the new list into the adapter.
     */
    private List<TreasureVo> resultList = new ArrayList<TreasureVo>();


    private LuckyMonkeyPanelView panelView;
    private LinearLayout btnGroup;
    private LinearLayout priceGroup;
    private Button btn1Time;
    private Button btn3Time;
    private Button btn5Time;
    private Button btn10Time;
    private TextView cancelView;

    private LinearLayout detailLayout;
    private ImageView prizeImage;
    private TextView prizeName;
    private TextView prizeGold;
    private TextView prizeContent;

    private BaseListAdapter<TreasureVo> resultAdapter;
    private DisplayImageOptions displayOptions;

    /**
     * Carries the panel callbacks to the UI methods as messages. It is built with the no-argument
     * Handler constructor, so it uses the Looper of the thread that creates the dialog.
     */
    private final PanelHandler handler;

    private static class PanelHandler extends Handler {
        /**
         * Held weakly, so pending messages do not keep a closed dialog alive, and messages that
         * arrive after it is collected are dropped.
         */
        private WeakReference<LuckyMonkeyDialog> dialog;

        public PanelHandler(LuckyMonkeyDialog dialog) {
            super();
            this.dialog = new WeakReference<LuckyMonkeyDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            LuckyMonkeyDialog luckyMonkeyDialog = dialog.get();
            if (luckyMonkeyDialog == null) {
                return;
            }

            // The codes must match what bindPanelViews sends: 1000 starts the spin, 1001 opens the
            // result dialog and 1002 refreshes the grid.
            switch (msg.what) {
                case 1000:
                    luckyMonkeyDialog.startSpin();
                    break;
                case 1001:
                    // Show dialog with prize list
                    luckyMonkeyDialog.showResultDialog();
                    break;
                case 1002:
                    luckyMonkeyDialog.refreshResultGrid();
                    break;
            }
        }
    }

    /**
     * initWindow must run before both bind methods, because findViewById needs the content view it
     * sets. The handler is assigned last, and the callbacks read the field only when they fire.
     */
    public LuckyMonkeyDialog(Context context, int theme, String roomId) {
        super(context, theme);
        this.roomId = roomId;
        initImageOptions();
        initWindow();
        bindPrizeViews();
        bindPanelViews();

        handler = new PanelHandler(this);
    }

    /**
     * Called from the panel's onShowPrize. It fills the detail panel with the image, the name, the
     * gold value formatted by text_gold and the description.
     */
    private void showPrize(TreasureVo treasureVo) {
        detailLayout.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(treasureVo.getPrizeImage(), prizeImage, displayOptions);
        prizeName.setText(treasureVo.getPrizeName());
        prizeGold.setText(String.format(getContext().getString(R.string.text_gold),
                treasureVo.getPrize()));
        prizeContent.setText(treasureVo.getContent());
    }

    /**
     * Also toggles cancelable, so the back key cannot close the dialog while a draw is running.
     */
    private void setButtonsEnabled(boolean isEnable) {
        btn1Time.setEnabled(isEnable);
        btn3Time.setEnabled(isEnable);
        btn5Time.setEnabled(isEnable);
        btn10Time.setEnabled(isEnable);
        cancelView.setEnabled(isEnable);
        this.setCancelable(isEnable);
    }

    /**
     * Does nothing while no prize layout has loaded, and the buttons then stay enabled. Otherwise
     * it locks the controls before the request goes out.
     */
    private void startDraw(int num) {
        resultList.clear();
        if (prizeConfList == null || prizeConfList.size() < 1) {
            return;
        }
        setButtonsEnabled(false);
        requestLuckyDraw(num);
    }

    /**
     * Sits at the bottom at full width. A touch outside does not close it, but the back key does
     * while cancelable is on.
     */
    private void initWindow() {
        this.setContentView(R.layout.dialog_lucky_monkey_panel);

        this.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        layoutParams.width = DisplaySize.getScreenSize(getContext()).first;
        this.getWindow().setAttributes(layoutParams);

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
    }

    /**
     * Subtracts 10000 per draw from the locally cached gold, as a long so it cannot overflow int.
     * For example, num 3 with gold 50000 leaves 20000, while gold 20000 is left as it is but still
     * written back.
     */
    private void deductGold(int num) {
        long gold = getGold();
        if (gold >= 10000L * num) {
            gold -= 10000L * num;
        }
        UserInfoPrefs.getInstance(getContext()).putLong("newGold", gold);
    }

    private void bindPanelViews() {
        panelView = ((LuckyMonkeyPanelView) findViewById(R.id.luckyDialog_lucky_panel));
        btnGroup = ((LinearLayout) findViewById(R.id.luckyDialog_btn_group));
        priceGroup = ((LinearLayout) findViewById(R.id.luckyDialog_get_price_group));

        GridView gridView = (GridView) findViewById(R.id.luckyDialog_get_price_gv);

        // The adapter starts with the resultList instance that exists now. Later lists reach it
        // only through setData in refreshResultGrid.
        resultAdapter = new BaseListAdapter<TreasureVo>(getContext(), resultList,
                R.layout.gv_item_lucky_panel_result) {
            @Override
            public void convert(ViewHolder viewHolder, TreasureVo item) {
                viewHolder.displayImage(R.id.luckyPanel_gv_item_image,
                        item.getPrizeImage(), displayOptions, ImageLoader.getInstance());
                viewHolder.setText(R.id.luckyPanel_gv_item_num,
                        String.format(LuckyMonkeyDialog.this.getContext().getString(R.string.lucky_result_num), String.valueOf(item.getNumber())));
            }
        };
        gridView.setAdapter(resultAdapter);

        panelView.setGameStopCallBack(new GameStopCallBack() {
            @Override
            public void onStart() {
                Logger.debug("luckyPanel", "onStart");
                Message message = new Message();
                message.what = 1000;
                // Panel callbacks are routed through the handler, so startSpin runs on the
                // handler's thread.
                handler.sendMessage(message);
            }

            @Override
            public void onStop(List<TreasureVo> result) {
                Logger.debug("luckyPanel", "onStop");
                // The result dialog opens 800 ms after the stop is reported, not right away.
                resultList = result;
                Message message = new Message();
                message.what = 1001;
                handler.sendMessageDelayed(message, 800);
            }

            @Override
            public void onShowPrize(TreasureVo prize) {
                showPrize(prize);
            }

            @Override
            public void onSuspend(List<TreasureVo> entity) {
                Logger.debug("luckyPanel", "onSuspend");
                // Interim results from the panel go to the grid through message 1002.
                resultList = entity;
                Message message = new Message();
                message.what = 1002;
                handler.sendMessage(message);
            }
        });

        btn1Time = ((Button) findViewById(R.id.luckyDialog_btn_1time));
        btn3Time = ((Button) findViewById(R.id.luckyDialog_btn_3time));
        btn5Time = ((Button) findViewById(R.id.luckyDialog_btn_5time));
        btn10Time = ((Button) findViewById(R.id.luckyDialog_btn_10time));
        cancelView = ((TextView) findViewById(R.id.luckyDialog_cancel));

        btn1Time.setOnClickListener(this);
        btn3Time.setOnClickListener(this);
        btn5Time.setOnClickListener(this);
        btn10Time.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // onClick has no case for this view, so a tap on the panel area only hides the prize
        // detail.
        findViewById(R.id.luckyDialog_lucky_panel_view).setOnClickListener(this);
    }

    private void bindPrizeViews() {
        prizeImage = (ImageView) findViewById(R.id.lucky_panel_image);
        prizeName = (TextView) findViewById(R.id.lucky_panel_name);
        prizeGold = (TextView) findViewById(R.id.lucky_panel_prize);
        prizeContent = (TextView) findViewById(R.id.lucky_panel_content);
        detailLayout = (LinearLayout) findViewById(R.id.lucky_panel_detailLayout);
        // A tap on the detail panel reaches onClick, which hides it.
        detailLayout.setOnClickListener(this);
        detailLayout.setVisibility(View.GONE);
    }

    /**
     * Switches to the result view and calls stopGame once, at the first prize whose id is found in
     * the layout. If no prize id matches, the panel is not stopped here.
     */
    private void showStoppedPrize() {
        btnGroup.setVisibility(View.GONE);
        priceGroup.setVisibility(View.VISIBLE);
        for (int i = 0; i < prizeList.size(); i++) {
            for (int k = 0; k < prizeConfList.size(); k++) {
                if (prizeConfList.get(k).getId() == prizeList.get(i).getId()) {
                    Logger.debug("tryStopPreGame", prizeConfList.get(k).getPrizePosition());
                    panelView.stopGame();
                    return;
                }
            }
        }
    }

    /**
     * Copies each prize's panel position from the layout entry with the same id, and leaves
     * unmatched prizes unchanged. For example, with prizes A and B at layout indexes 4 and 1, they
     * get positions 4 and 1, and stopPosition is 1. The panel then spins from its current index
     * for one cycle with the given speed parameters.
     */
    private void startSpin() {
        if (prizeList != null && prizeList.size() > 0){
            btnGroup.setVisibility(View.GONE);
            priceGroup.setVisibility(View.VISIBLE);
            for (int i = 0; i < prizeList.size(); i++) {
                for (int k = 0; k < prizeConfList.size(); k++) {
                    if (prizeConfList.get(k).getId() == prizeList.get(i).getId()) {
                        prizeList.get(i).setPrizePosition(prizeConfList.get(k).getPrizePosition());
                        break;
                    }
                }
            }
            panelView.setStartPosition(panelView.getCurrentIndex());
            panelView.setCycleCount(1);
            panelView.setSpeedParams(60, 200, 10);
            stopPosition = prizeList.get(prizeList.size() - 1).getPrizePosition();

            // Hands the panel the number of prizes and their positions to land on.
            panelView.setResults(prizeList.size(), prizeList);
        }else {
            setButtonsEnabled(true);
            btnGroup.setVisibility(View.VISIBLE);
            priceGroup.setVisibility(View.GONE);
        }
    }

    private void refreshResultGrid() {
        if (resultList != null) {
            // Skips a null list, because the panel may report null.
            resultAdapter.setData(resultList);
        }
    }

    private void showResultDialog() {
        setButtonsEnabled(true);
        btnGroup.setVisibility(View.VISIBLE);
        priceGroup.setVisibility(View.GONE);
        // The result dialog shows prizeList, the prizes from the server reply, not the grid's
        // resultList.
        LuckyPanelResultDialog resultDialog = new LuckyPanelResultDialog(this.getContext(), R.style.Theme_dialog, prizeList);
        resultDialog.show();
    }

    private long getGold() {
        return UserInfoPrefs.getInstance(getContext()).getLong("newGold");
    }

    /**
     * Type 0 sets the car flag, types 1 and 2 set the video flag (1 falls through into 2), and
     * type 3 sets neither. Both flags start the except-video update, only car starts the car
     * update, and anything else, including no flags, starts the knapsack update. For example,
     * types [0, 2] give except.video, and [3] gives gift.info.knapsack.
     */
    private void jumpToKnapsack() {
        boolean carFlag = false, videoFlag = false;
        for (TreasureVo treasureVo : prizeList) {
            switch (treasureVo.getPrizeType()) {
                case 0:
                    carFlag = true;
                    break;
                case 1:
                    videoFlag = true;
                case 2:
                    videoFlag = true;
                    break;
                case 3:
                    break;
            }
        }

        if (!carFlag || !videoFlag) {
            if (carFlag) {
                startTimerUpdate("com.cn.get.car.info");
            } else {
                startTimerUpdate("com.cn.get.gift.info.knapsack");
            }
        } else {
            startTimerUpdate("com.cn.get.except.video");
        }
    }

    /**
     * Shows the same placeholder while loading, for an empty URI and on failure, and decodes as
     * RGB_565.
     */
    public void initImageOptions() {
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_default_image)
                .showImageForEmptyUri(R.drawable.load_default_image)
                .showImageOnFail(R.drawable.load_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * The panel starts spinning before the request is sent, and prizeList is emptied so that stale
     * prizes cannot be shown. On every failure path prizeList is cleared and the panel is stopped.
     */
    public void requestLuckyDraw(final int num) {
        String userId = UserInfoPrefs.getInstance(getContext()).getString("uid");
        String clientKey = MemberPrefs.getInstance(getContext()).getSessionId();
        TreasureVo treasureVo = new TreasureVo();
        treasureVo.setGameId(this.gameId);
        treasureVo.setTreasureNum(num);
        treasureVo.setRoomId(roomId);
        treasureVo.setGameType(gameId);

        panelView.startGame();

        prizeList.clear();

        ApiClient.getInstance(getContext()).requestTreasure(userId,
                clientKey, treasureVo, new ResponseCallback() {
                    @Override
                    public void onFailure() {
                        prizeList.clear();
                        panelView.stopGame();
                    }

                    @Override
                    public void onSuccess(Object... objects) {
                        try {
                            // The same response string is parsed twice, once for the status and
                            // once for the prize list.
                            Result result = (Result) JsonUtil.parseJSonObject(
                                    Result.class, (String) objects[0]);
                            if (result != null && result.status == 0) {
                                prizeList = (List<TreasureVo>) (List) JsonUtil
                                        .parseJSonList(TreasureVo.class,
                                                (String) objects[0], "list");
                                Logger.debug("getPrizeList", prizeList);

                                if (prizeList != null && prizeList.size() > 0) {
                                    // Only a non-empty prize list charges gold, starts the
                                    // knapsack refresh and stops the panel on a prize.
                                    deductGold(num);
                                    jumpToKnapsack();
                                    showStoppedPrize();
                                } else {
                                    // An empty list, not null, so later size and clear calls on
                                    // prizeList still work.
                                    prizeList = new ArrayList<TreasureVo>();
                                    panelView.stopGame();
                                }
                            } else if (result != null && result.status == 3006) {
                                prizeList.clear();
                                panelView.stopGame();
                                Intent intent = new Intent(getContext(), RechargeActivity.class);
                                intent.putExtra("gold", getGold());
                                intent.putExtra("showToast", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                getContext().startActivity(intent);
                            } else {
                                if (result != null) {
                                    // Other statuses show the server's decr message as a toast.
                                    showToast(result.decr);
                                }
                                prizeList.clear();
                                panelView.stopGame();
                            }
                        } catch (Exception e) {
                            Logger.debug(e.getMessage());
                            prizeList.clear();
                            panelView.stopGame();
                        }
                    }
                });
    }

    /**
     * Tells TimerUpdateService what to refresh through a boolean extra keyed by the action name.
     */
    public void startTimerUpdate(String actionName) {
        Intent intent = new Intent(getContext(), TimerUpdateService.class);
        intent.putExtra(actionName, true);
        getContext().startService(intent);
    }

    /**
     * Called on every show(). On status 0 it replaces prizeConfList and numbers the positions by
     * index, so the third entry gets position 2, and then sets the panel images. A failure or a
     * null list keeps the previous layout.
     */
    public void loadPrizeConfig() {
        String clientKey = MemberPrefs.getInstance(getContext()).getSessionId();
        ApiClient.getInstance(getContext()).requestTreasureGame(gameId,
                clientKey, new ResponseCallback() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(Object... objects) {
                        try {
                            Result result = (Result) JsonUtil.parseJSonObject(
                                    Result.class, (String) objects[0]);
                            if (result == null) {
                                return;
                            }
                            if (result.status == 0) {
                                List<JsonParseInterface> list =
                                        JsonUtil.parseJSonList(TreasureVo
                                                .class, (String) objects[0], "activityGamePrizeConf");
                                if (list != null) {
                                    prizeConfList = (List<TreasureVo>) (List) list;
                                    for (int i = 0; i < prizeConfList.size(); i++) {
                                        prizeConfList.get(i).setPrizePosition(i);
                                    }
                                    panelView.setItemViewImage(prizeConfList);
                                }
                            } else {
                                Logger.debug(result.decr);
                            }
                        } catch (Exception e) {
                            Logger.debug(e.getMessage());
                        }
                    }
                });
    }

    protected void showToast(String msg) {
        ToastUtil.show(getContext(), msg);
    }

    /**
     * Any tap on a registered view first hides the prize detail. The four draw buttons map to 1,
     * 3, 5 and 10 draws.
     */
    @Override
    public void onClick(View view) {
        detailLayout.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.luckyDialog_btn_1time:
                startDraw(1);
                break;
            case R.id.luckyDialog_btn_3time:
                startDraw(3);
                break;
            case R.id.luckyDialog_btn_5time:
                startDraw(5);
                break;
            case R.id.luckyDialog_btn_10time:
                startDraw(10);
                break;
            case R.id.luckyDialog_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Each time the dialog is shown, the controls are reset and the prize layout is fetched again.
     */
    @Override
    public void show() {
        super.show();
        setButtonsEnabled(true);
        btnGroup.setVisibility(View.VISIBLE);
        priceGroup.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        loadPrizeConfig();
    }
}
