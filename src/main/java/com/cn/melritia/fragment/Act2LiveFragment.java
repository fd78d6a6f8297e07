/*
 * Turns each tile of the base activity grid into a live-room feature: the horn/rank dialog,
 * hit-egg, parking, draw, lucky-monkey or the lottery screen. The host activity must implement
 * ActionListener, LiveCallback and DrawCallback. onAttach stores it in three fields, and onCreate,
 * which runs after onAttach, reads the arguments set by newInstance and builds the parking and
 * horn dialogs wired to those callbacks. onViewCreated loads carports into the parking dialog, and
 * the host can later call refreshCarports or refreshRankCounts. Features that need login fall back
 * to rechargeCallback.requestLogin, and onDestroy cancels the dialogs and the timer held in
 * fields.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn.melritia.activity.MeDrawActivity;
import com.cn.melritia.listener.DrawCallback;
import com.cn.melritia.listener.ActionListener;
import com.cn.melritia.listener.LiveCallback;
import com.cn.melritia.dialog.BaseDialog;
import com.cn.melritia.dialog.HitEggDialog;
import com.cn.melritia.dialog.HornSendDialog;
import com.cn.melritia.dialog.LuckyMonkeyDialog;
import com.cn.melritia.dialog.RobParkingDialog;
import com.cn.melritia.util.MemberPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

/**
 * 功能描述:直播间活动界面
 */
public class Act2LiveFragment extends Act2LiveBaseFragment {
    private ActionListener rechargeCallback;
    private DrawCallback drawCallback;
    private LiveCallback liveCallback;
    private String roomId;
    private HornSendDialog rankDialog;
    private BaseDialog timer;
    private RobParkingDialog dialog;
    private LuckyMonkeyDialog luckyMonkeyDialog;
    private HitEggDialog hitEggDialog;
    private LinearLayout urlLl;
    private String anchorId;
    private int anchorPrivateLevel;//此值为房间的主播等级
    /**
     * The level is passed as a string and parsed in onCreate; the bundle keys here must match the
     * ones read there.
     */
    public static Act2LiveFragment newInstance(String anchorId, String roomId, String anchorPrivateLevel) {
        Act2LiveFragment fragment = new Act2LiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("anchorId", anchorId);
        bundle.putString("roomId",roomId);
        bundle.putString("anchorLevel",anchorPrivateLevel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does nothing while urlLl is null.
     */
    private void setLayoutVisible(boolean isVisible){
        try {
            if (urlLl!=null){
                urlLl.setVisibility(isVisible?View.VISIBLE:View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void refreshCarports() {
        if (dialog!=null){
            dialog.loadCarports();
        }
    }

    /**
     * rankDialog and dialog are created in onCreate, so they are non-null when a tile is tapped;
     * the grid itself stays visible for every position.
     */
    @Override
    public void onClassifySelected(int pos) {
        setGridVisible(true);
        if (pos == 0){
            // Counts are refreshed before showing so the dialog opens with current values.
            rankDialog.refreshCounts();
            rankDialog.show();
        }else if (pos == 1) {
            setLayoutVisible(false);

            showHitEggDialog();
        }else if (pos == 2){
            setLayoutVisible(false);
            dialog.show();
        }else if (pos == 3){
            setLayoutVisible(false);

            // This tile checks only getIfUserLogin, while the tiles handled by showHitEggDialog
            // and showLuckyMonkeyDialog also need isLogin.
            if (MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
                drawCallback.showDraw();
            } else {
                rechargeCallback.requestLogin();
            }
        }else if (pos == 5){
            setLayoutVisible(false);
            //抽奖
            MobclickAgent.onEvent(getActivity(),"act_lottery");
            Intent intent = new Intent(getActivity(), MeDrawActivity.class);
            intent.putExtra("position",0);
            startActivity(intent);

        }else if (pos == 4){
            setLayoutVisible(false);
            showLuckyMonkeyDialog();
        }
    }

    /**
     * Adds to the base setup: tapping the relativeLayout backdrop hides the keyboard, and when a
     * live callback exists it asks the host to hide its panels and shows the grid again.
     */
    @Override
    public void initGridView(View view) {
        super.initGridView(view);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                if (liveCallback!=null){
                    liveCallback.onPanelsHidden();
                    setGridVisible(true);

                }
            }
        });
    }

    /**
     * Both login flags must be true; otherwise login is requested, or nothing happens if no
     * ActionListener was attached.
     */
    public void showHitEggDialog() {
        if (MemberPrefs.getInstance(getContext()).isLogin() && MemberPrefs.getInstance(getContext()).getIfUserLogin()) {
            // A new dialog is built on every call; the field keeps the latest and onDestroy cancels it.
            hitEggDialog=new HitEggDialog(getContext(),R.style.Theme_dialog_gray,roomId) {
            };
            hitEggDialog.show();
        } else {
            if (rechargeCallback != null) {
                rechargeCallback.requestLogin();
            }
        }
    }

    public void showLuckyMonkeyDialog() {
        if (MemberPrefs.getInstance(getContext()).isLogin() && MemberPrefs.getInstance(getContext()).getIfUserLogin()) {
             // Unlike the hit-egg dialog, this one is created once and reused on later taps.
             if (luckyMonkeyDialog==null){
            	 luckyMonkeyDialog = new LuckyMonkeyDialog(getContext(),R.style.Theme_dialog,roomId);
             }
             luckyMonkeyDialog.show();

        } else {
            if (rechargeCallback != null) {
                rechargeCallback.requestLogin();
            }
        }
    }

    public void refreshRankCounts() {
        if (rankDialog != null) {
            rankDialog.refreshCounts();
        }
    }

    /**
     * Uses the Activity overload of onAttach. If the host lacks any of the three interfaces, a
     * ClassCastException is thrown whose message includes the host's toString.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            rechargeCallback = (ActionListener) context;
            liveCallback = (LiveCallback) context;
            drawCallback = (DrawCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "未实现回调接口");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing lower-cases the level and strips every 's' and 'v': "V12" becomes "v12", then
        // "12", then 12, and "S3" becomes 3. An empty value gives 0, and any other non-digit
        // character makes parseInt throw.
        String anchorLevel = getArguments().getString("anchorLevel");
        if(StringUtils.isEmpty(anchorLevel)){
            anchorPrivateLevel = 0;
        } else {
            anchorPrivateLevel =Integer.parseInt(anchorLevel.toLowerCase().replace("s", "").replace("v", ""));
        }
        roomId = getArguments().getString("roomId");
        anchorId = getArguments().getString("anchorId");
        // The dialog gets the callbacks stored in onAttach, which the fragment lifecycle runs
        // before onCreate.
        dialog = new RobParkingDialog(getContext(), R.style.Theme_dialog, anchorId, anchorPrivateLevel, roomId);
        dialog.setSelectionListener(drawCallback);
        dialog.setRechargeListener(rechargeCallback);

        rankDialog = new HornSendDialog(getContext(), R.style.Theme_dialog, roomId, anchorId);
        rankDialog.setActionListener(rechargeCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (dialog!=null){
            // Timers are stopped before the dialog is cancelled.
            dialog.cancelTimers();//取消定时器
            dialog.cancel();
        }
        if (luckyMonkeyDialog!=null){
            luckyMonkeyDialog.cancel();
        }
        if (hitEggDialog!=null){
            hitEggDialog.cancel();
        }
        if (rankDialog!=null){
            rankDialog.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Carports load once the view exists; dialog was already created in onCreate.
        dialog.loadCarports();
    }

}
