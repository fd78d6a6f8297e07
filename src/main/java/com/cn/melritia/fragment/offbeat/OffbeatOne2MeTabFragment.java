/*
 * Shows the signed-in user's profile tab: a round avatar, a blurred copy of it as the background,
 * the name, id, follow and fan counts, the gold balance, and the car and medal counts. Fresh data
 * is not fetched here. The fragment broadcasts a user-info request action and waits for the
 * matching succeed or fail action, keeps the parcelled Anchorinfo in anchorInfo, and redraws
 * through updateView. Both receivers are registered in onCreate and unregistered in onDestroy.
 * Pull-to-refresh, a successful recharge callback and results from the screens it opens lead
 * either to resetData or to a new request broadcast. Gold is always read from UserInfoPrefs, not
 * from anchorInfo.
 */
package com.cn.melritia.fragment.offbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.CarManagerActivity;
import com.cn.melritia.activity.ChangeUserInfoActivity;
import com.cn.melritia.activity.MedalManagerActivity;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.activity.SettingActivity;
import com.cn.melritia.activity.offbeat.FollowAndFansActivity;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.CarVo;
import com.cn.melritia.util.Reflect2CarportUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshScrollView;
import com.cn.util.BitmapBlur;
import com.cn.display.Logger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

/**
 * 用途： Fragment - 我的模块
 */

public class OffbeatOne2MeTabFragment extends YFragmentV4 implements View.OnClickListener {

    public ImageView headImage;
    public TextView nameText, idText, followText, fansText;
    private TextView goldText;
    private TextView carCountText, medalCountText;
    /**
     * Current profile, replaced as a whole by each succeed broadcast. updateView puts an empty
     * Anchorinfo here when it is null, so later readers see empty fields instead of null.
     */
    public Anchorinfo anchorInfo;

    private ImageView bgImage;
    private DisplayImageOptions displayOptions;
    private AnchorInfoReceiver anchorReceiver;
    public CheckOrderReceiver checkOrderReceiver;
    public PullToRefreshScrollView refreshScrollView;


    public static OffbeatOne2MeTabFragment newInstance() {
        OffbeatOne2MeTabFragment fragment = new OffbeatOne2MeTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the text from me_have1, then the first car's icon rendered from "[[carId]]" followed
     * by "等" when the count is positive, then me_have2 with the count. For example, 3 gives
     * me_have1, the icon, "等", and me_have2 formatted with "3". The icon comes from anchorInfo's
     * car list, not from the count. If that list is null or empty while the count is positive, the
     * exception is only logged and the text stops after me_have1.
     */
    private void showCarCount(int haveCarSize) {
        try {
            String message2 = String.format(getString(R.string.me_have2), String.valueOf(haveCarSize));
            // The view is cleared first because the steps below append, so repeated calls would
            // otherwise stack up.
            carCountText.setText("");
            carCountText.append(getString(R.string.me_have1));
            if (haveCarSize > 0) {
                carCountText.append(Reflect2CarportUtils.getSmiledText(getActivity(), "[[" + ((CarVo) anchorInfo.getCarList().get(0)).getCarId() + "]]"));
                carCountText.append("等");
            }
            carCountText.append(message2);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * currIndex is 0 for the follow tab and 1 for the fans tab (see onClick). Request code 0
     * routes the result to onActivityResult, which runs resetData.
     */
    private void openFollowAndFans(int currIndex) {
        Intent intent = new Intent(getActivity(), FollowAndFansActivity.class);
        intent.putExtra("anchorinfo", anchorInfo);
        intent.putExtra("currIndex", currIndex);
        intent.putExtra("userId", UserInfoPrefs.getInstance(getActivity()).getString("uid"));
        startActivityForResult(intent, 0);
    }

    /**
     * The default user icon is used while loading, for an empty URI and on failure. RGB_565 stores
     * 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    private void initDisplayOptions() {
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
                .build();
    }

    /**
     * Light redraw used by onActivityResult and onHiddenChanged. With no user id it asks for a
     * full reload instead. Otherwise it updates only the follow, fan and gold texts. Here the
     * follow count is the size of the application's stringCache, while updateView uses
     * anchorInfo.getToAttentionCount. If anchorInfo is still null, the exception is only printed.
     */
    private void resetData() {
        try {
            Logger.debug("MeTabFragment====resetData");
            if (StringUtils.isEmpty(anchorInfo.getUserId())) {
                sendUserInfoBroadcast();
            } else {
                int followSize = MelritiaApplication.getInstance().stringCache.size();
                followText.setText(String.format(getString(R.string.offbeatOne_me_follow), String.valueOf(followSize)));
                fansText.setText(String.format(getString(R.string.offbeatOne_me_fans), String.valueOf(anchorInfo.getAttentionCount())));
                goldText.setText(String.format(getString(R.string.me_gold), String.valueOf(getGold())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both action names come from AppInfoUtil for this activity. The receiver is registered on the
     * activity, so it must be unregistered on the same activity in onDestroy.
     */
    private void registerAnchorReceiver() {
        anchorReceiver = new AnchorInfoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppInfoUtil.getUserInfoFailAction(getActivity()));
        intentFilter.addAction(AppInfoUtil.getUserInfoSucceedAction(getActivity()));
        getActivity().registerReceiver(anchorReceiver, intentFilter);
    }


    private void registerCheckOrderReceiver() {
        checkOrderReceiver = new CheckOrderReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("checkorder.callback.acion");
        getActivity().registerReceiver(checkOrderReceiver, intentFilter);
    }

    private class AnchorInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On success the spinner is stopped before the redraw, and it is stopped again if
            // parsing or the redraw throws. A fail action only stops the spinner and leaves the
            // old data on screen.
            if (intent.getAction().equals(AppInfoUtil.getUserInfoSucceedAction(context))) {
                try {
                    anchorInfo = intent.getParcelableExtra("anchorInfo");
                    onRefreshViewComplete();
                    updateView();
                } catch (Exception e) {
                    onRefreshViewComplete();
                    Logger.error(e.getMessage());
                }
            } else if (intent.getAction().equals(AppInfoUtil.getUserInfoFailAction(context))) {
                onRefreshViewComplete();
            }
        }
    }

    private class CheckOrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a "success" state triggers a user-info request. The "gold" extra is only
            // logged, and the screen changes once the succeed broadcast arrives.
            if (intent != null && "checkorder.callback.acion".equals(intent.getAction())) {
                String state = intent.getStringExtra("state");
                if ("success".equals(state)) {
                    Logger.debug("===充值回调===", intent.getLongExtra("gold", 0L));
                    sendUserInfoBroadcast();
                }
            }
        }
    }

    /**
     * Full redraw from anchorInfo. It needs the views from bindViews and the displayOptions from
     * onCreate.
     */
    public void updateView() {
        if (anchorInfo == null) {
            anchorInfo = new Anchorinfo();
        }
        ImageLoader.getInstance().displayImage(anchorInfo.getIcon(), headImage, displayOptions);
        nameText.setText(anchorInfo.getNickName());

        // Falls back to the user id as the display name when there is no nickname.
        if (StringUtils.isEmpty(anchorInfo.getNickName())) {
            nameText.setText(anchorInfo.getUserId());
        }

        idText.setText(String.format(getString(R.string.me_userId), anchorInfo.getUserId()));
        // The id line is formatted first and then blanked when the id is empty, so no label
        // appears without a value.
        if (StringUtils.isEmpty(anchorInfo.getUserId())) {
            idText.setText("");
        }

        followText.setText(String.format(getString(R.string.offbeatOne_me_follow),
                String.valueOf(anchorInfo.getToAttentionCount())));
        fansText.setText(String.format(getString(R.string.offbeatOne_me_fans),
                String.valueOf(anchorInfo.getAttentionCount())));
        this.goldText.setText(String.format(getString(R.string.me_gold), String.valueOf(getGold())));

        // A null car or medal list counts as 0.
        int haveCarSize = anchorInfo.getCarList() == null ? 0 : anchorInfo.getCarList().size();
        int haveMedalSize = anchorInfo.getDecorateList() == null ? 0 : anchorInfo.getDecorateList().size();
        showCarCount(haveCarSize);
        medalCountText.setText(String.format(getString(R.string.me_light), String.valueOf(haveMedalSize)));

        loadBgImage();
    }

    /**
     * Must run before updateView, which writes to every view field set here. onCreateView calls it
     * before onViewCreated runs updateView.
     */
    public void bindViews(View view) {
        headImage = (ImageView) view.findViewById(R.id.me_top_head);
        nameText = (TextView) view.findViewById(R.id.me_top_name);
        idText = (TextView) view.findViewById(R.id.me_top_ID);
        followText = (TextView) view.findViewById(R.id.me_follow_count);
        fansText = (TextView) view.findViewById(R.id.me_fans_count);
        goldText = (TextView) view.findViewById(R.id.me_detail_gold);
        carCountText = (TextView) view.findViewById(R.id.me_car_count);
        medalCountText = (TextView) view.findViewById(R.id.me_medal_count);
        bgImage = (ImageView) view.findViewById(R.id.me_top_renderScript_bg);

        followText.setOnClickListener(this);
        fansText.setOnClickListener(this);
        headImage.setOnClickListener(this);

        view.findViewById(R.id.me_car_layout).setOnClickListener(this);
        view.findViewById(R.id.me_medal_layout).setOnClickListener(this);
        view.findViewById(R.id.me_setting).setOnClickListener(this);
        ((Button) view.findViewById(R.id.me_recharge_button)).setOnClickListener(this);

        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
        // Only pulling from the top is allowed. A pull sends the request broadcast, and
        // AnchorInfoReceiver stops the spinner through onRefreshViewComplete.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshUserInfo();
            }
        });
        refreshScrollView.scrollTo(0, 0);
    }

    /**
     * 头像加载成功时显示模糊后的头像作背景，否则使用默认头像
     */
    public void  loadBgImage(){
        // With no icon URL, the blurred default icon is shown right away and no load starts.
        if (anchorInfo == null || StringUtils.isEmpty(anchorInfo.getIcon())) {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_user_default);
            bgImage.setImageBitmap(BitmapBlur.blur(mBitmap));
            return;
        }
        // Loads the avatar without a target view; the blur is applied to the decoded bitmap in the
        // callback.
        ImageLoader.getInstance().loadImage(anchorInfo.getIcon(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(){

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                bgImage.setImageBitmap(BitmapBlur.blur(loadedImage));
            }

            // This callback and the one after it both show the blurred default icon instead of a
            // loaded image, from the view's resources: the load may end after the fragment is detached.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Bitmap mBitmap = BitmapFactory.decodeResource(bgImage.getResources(), R.drawable.icon_user_default);
                bgImage.setImageBitmap(BitmapBlur.blur(mBitmap));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Bitmap mBitmap = BitmapFactory.decodeResource(bgImage.getResources(), R.drawable.icon_user_default);
                bgImage.setImageBitmap(BitmapBlur.blur(mBitmap));
            }});
    }

    public void refreshUserInfo() {
        sendUserInfoBroadcast();
    }

    /**
     * The answer comes back asynchronously through AnchorInfoReceiver with either the succeed or
     * the fail action.
     */
    public void sendUserInfoBroadcast() {
        Logger.debug("sendBroadcast2GetUserInfo");
        Intent intent = new Intent();
        intent.setAction(AppInfoUtil.getUserInfoAction(getActivity()));
        getActivity().sendBroadcast(intent);
    }

    /**
     * Returns 0 when the preference read throws.
     */
    public long getGold() {
        long newGold = 0;
        try {
            newGold = UserInfoPrefs.getInstance(getActivity()).getLong("newGold");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newGold;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resetData runs for every result. The extras then decide whether more work is needed.
        resetData();
        if (data != null && data.getExtras() != null) {
            // When isUpdate is true, a full reload is requested. When it is false or missing,
            // haveCarSize is checked instead.
            if (data.getExtras().containsKey("isUpdate") && data.getBooleanExtra("isUpdate", false)) {
                refreshUserInfo();
            } else if (data.getExtras().containsKey("haveCarSize")) {
                // The current list size is only the fallback if the key's value is not an int. For
                // example, a result with haveCarSize 2 updates the car text without a network
                // request.
                int haveCarSize = data.getIntExtra("haveCarSize", anchorInfo.getCarList() == null ? 0 : anchorInfo.getCarList().size());
                showCarCount(haveCarSize);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_follow_count:
                openFollowAndFans(0);
                break;
            case R.id.me_fans_count:
                openFollowAndFans(1);
                break;
            case R.id.me_top_head:
                Intent intent = new Intent(getActivity(), ChangeUserInfoActivity.class);
                intent.putExtra("anchorinfo", anchorInfo);
                startActivityForResult(intent, 0);
                break;
            case R.id.me_recharge_button:
                MobclickAgent.onEvent(getActivity(), "me_recharge");
                Intent intent1 = new Intent(getActivity(), RechargeActivity.class);
                intent1.putExtra("gold", getGold());
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // Started from the activity, so the recharge result goes to the activity's
                // onActivityResult, not to this fragment's. The gold refresh depends on the
                // check-order broadcast instead. CLEAR_TOP with BROUGHT_TO_FRONT reuses an
                // existing recharge screen.
                getActivity().startActivityForResult(intent1, 0);
                break;
            case R.id.me_car_layout:
                startActivityForResult(new Intent(getActivity(), CarManagerActivity.class), 0);
                break;
            case R.id.me_medal_layout:
                startActivityForResult(new Intent(getActivity(), MedalManagerActivity.class), 0);
                break;
            case R.id.me_setting:
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display options must exist before the first updateView. The receivers are registered
        // before any view exists.
        initDisplayOptions();
        //注册接收广播
        registerAnchorReceiver();
        registerCheckOrderReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offbeat_one_activity_me, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions are only printed, for example when the activity is gone or a receiver was
            // not registered.
            getActivity().unregisterReceiver(checkOrderReceiver);
            getActivity().unregisterReceiver(anchorReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug("MeTabFragment==onHiddenChanged");
        // Runs both when the tab is shown and when it is hidden.
        resetData();
    }

    @Override
    public void onRefreshViewComplete() {
        super.onRefreshViewComplete();
        // refreshScrollView is null until bindViews runs, and broadcasts can call this method at
        // any time after onCreate.
        if (refreshScrollView != null){
            refreshScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // anchorInfo may still be null here, so the first draw shows empty fields until a succeed
        // broadcast arrives.
        updateView();
    }
}
