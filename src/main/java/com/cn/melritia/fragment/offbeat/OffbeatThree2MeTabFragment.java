/*
 * Shows the signed-in user's profile tab: avatar, name, ID, follow, fan and gold counts, plus how
 * many cars and medals they own. Profile data arrives by broadcast. requestUserInfo sends a
 * request, and AnchorInfoReceiver stores the returned Anchorinfo, ends any pull-to-refresh and
 * redraws through bindAnchorInfo. OrderCallbackReceiver turns a successful payment callback into a
 * new request. onCreate builds the image options and registers both receivers, and onDestroy
 * unregisters them. onCreateView must find the views before onViewCreated binds data. Screens
 * opened from this tab report back through onActivityResult, which refreshes the counts and may
 * reload the profile or the car count.
 */
package com.cn.melritia.fragment.offbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.CarManagerActivity;
import com.cn.melritia.activity.ChangeUserInfoActivity;
import com.cn.melritia.activity.MedalManagerActivity;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.activity.SettingActivity;
import com.cn.melritia.activity.UserInfoActivity;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.CarVo;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.Reflect2CarportUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

public class OffbeatThree2MeTabFragment extends YFragmentV4 implements View.OnClickListener {
    public ImageView headImage;
    public TextView nameText;
    public TextView idText;
    public TextView followCountText;
    public TextView fansCountText;
    private TextView goldText;
    private TextView carCountText;
    private TextView medalCountText;
    public PullToRefreshScrollView pullRefreshScrollView;

    /**
     * The current profile. Only the success broadcast replaces it, as a whole object. While it is
     * null, bindAnchorInfo substitutes an empty Anchorinfo.
     */
    public Anchorinfo anchorInfo;
    /**
     * Built once in onCreate and reused by every bindAnchorInfo call to draw the circular head
     * image.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Registered in onCreate and released in onDestroy, so the fragment hears profile results for
     * its whole lifetime, not only while its view exists.
     */
    private AnchorInfoReceiver anchorReceiver;
    public OrderCallbackReceiver orderReceiver;

    /**
     * The arguments Bundle is empty; nothing in this class reads it.
     */
    public static OffbeatThree2MeTabFragment newInstance() {
        OffbeatThree2MeTabFragment fragment = new OffbeatThree2MeTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.offbeat_three_activity_me, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initViews has filled the view fields. On the first pass anchorInfo is usually
        // null, so the screen shows an empty placeholder until a profile broadcast arrives.
        bindAnchorInfo();
    }

    /**
     * 显示我拥有的坐骑数量
     */
    private void showCarCount(int size) {
        // Builds the text as prefix, the first car's icon, "等", then the count. Whenever size is
        // above 0 and anchorInfo's car list has a car, the icon is read from that list, even when
        // size came from an activity result. Any exception is only logged, which can leave the
        // text half built.
        try {
            // The count is formatted before the text is cleared. For example, size 3 fills the
            // me_have2 pattern with "3", and that text is appended last.
            String info2 = String.format(getString(R.string.me_have2), String.valueOf(size));
            // The text is built with append, so it must be cleared first, or repeated calls would
            // stack copies.
            carCountText.setText("");
            carCountText.append(getString(R.string.me_have1));

            if (size > 0 && anchorInfo.getCarList() != null && anchorInfo.getCarList().size() > 0) {
                // Wraps the first car's ID as a token: car ID 7 becomes "[[7]]".
                // Reflect2CarportUtils.getSmiledText turns that token into the text that is
                // appended.
                carCountText.append(Reflect2CarportUtils.getSmiledText(getActivity(), "[[" + ((CarVo) anchorInfo.getCarList().get(0)).getCarId() + "]]"));
                carCountText.append("等");
            }

            carCountText.append(info2);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Every screen in this class is started with request code 0, so onActivityResult tells replies
     * apart only by their extras. currIndex is 1 from the follow count and 2 from the fans count.
     */
    private void openUserInfo(int currIndex) {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("anchorinfo", anchorInfo);
        intent.putExtra("currIndex", currIndex);
        // The user ID comes from saved preferences under "uid", not from anchorInfo, so it is sent
        // even when the profile has not loaded yet.
        intent.putExtra("userId", UserInfoPrefs.getInstance(getActivity()).getString("uid"));
        startActivityForResult(intent, 0);
    }

    /**
     * The default user icon covers loading, empty-URI and failed loads. Images are cached in
     * memory and on disk. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and the circle
     * displayer crops the avatar round.
     */
    private void initImageOptions() {
        imageOptions = new DisplayImageOptions.Builder()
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
     * A profile with an empty user ID has not loaded, so this asks for it by broadcast instead of
     * drawing. Otherwise it redraws only the follow, fans and gold lines, not the name, avatar,
     * cars or medals.
     */
    private void resetData() {
        try {
            Logger.debug("MeTabFragment====resetData");
            if (StringUtils.isEmpty(anchorInfo.getUserId())) {
                requestUserInfo();
            } else {
                // In this path the follow count is the size of the application's stringCache.
                // bindAnchorInfo instead uses anchorInfo's to-attention count, so the two paths
                // can show different numbers.
                int stringCacheSize = MelritiaApplication.getInstance().stringCache.size();
                followCountText.setText(String.format(getString(R.string.me_follow), String.valueOf(stringCacheSize)));
                fansCountText.setText(String.format(getString(R.string.me_fans), String.valueOf(anchorInfo.getAttentionCount())));
                goldText.setText(String.format(getString(R.string.me_gold), String.valueOf(getGold())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册相关广播接收器
     */
    private void registerAnchorReceiver() {
        // One receiver handles both outcomes. The action strings come from AppInfoUtil for this
        // activity, and onReceive compares against the same calls to tell them apart.
        anchorReceiver = new AnchorInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppInfoUtil.getUserInfoFailAction(getActivity()));
        filter.addAction(AppInfoUtil.getUserInfoSucceedAction(getActivity()));
        getActivity().registerReceiver(anchorReceiver, filter);
    }

    private void registerOrderReceiver() {
        orderReceiver = new OrderCallbackReceiver();
        // This exact action string is checked again inside OrderCallbackReceiver, so the two
        // literals must stay identical.
        IntentFilter payCallbackFilter = new IntentFilter("checkorder.callback.acion");
        getActivity().registerReceiver(orderReceiver, payCallbackFilter);
    }

    /**
     * 绑定用户信息到界面
     */
    public void bindAnchorInfo() {
        // An empty object lets every getter below run without null checks, so the screen shows
        // blanks and zeros.
        if (anchorInfo == null) {
            anchorInfo = new Anchorinfo();
        }

        ImageLoader.getInstance().displayImage(anchorInfo.getIcon(), headImage, imageOptions);
        nameText.setText(anchorInfo.getNickName());

        // With no nickname, the user ID is shown as the name.
        if (StringUtils.isEmpty(anchorInfo.getNickName())) {
            nameText.setText(anchorInfo.getUserId());
        }

        idText.setText(String.format(getString(R.string.me_userId), anchorInfo.getUserId()));

        // With no user ID, the ID line is blanked instead of showing the format pattern around an
        // empty value.
        if (StringUtils.isEmpty(anchorInfo.getUserId())) {
            idText.setText("");
        }

        followCountText.setText(String.format(getString(R.string.me_follow), String.valueOf(anchorInfo.getToAttentionCount())));
        fansCountText.setText(String.format(getString(R.string.me_fans), String.valueOf(anchorInfo.getAttentionCount())));
        goldText.setText(String.format(getString(R.string.me_gold), String.valueOf(getGold())));

        // A missing car or decoration list counts as 0.
        int carSize = anchorInfo.getCarList() == null ? 0 : anchorInfo.getCarList().size();
        int medalSize = anchorInfo.getDecorateList() == null ? 0 : anchorInfo.getDecorateList().size();

        showCarCount(carSize);
        medalCountText.setText(String.format(getString(R.string.me_light), String.valueOf(medalSize)));
    }

    public void initViews(View rootView) {
        headImage = (ImageView) rootView.findViewById(R.id.me_top_head);
        nameText = (TextView) rootView.findViewById(R.id.me_top_name);
        idText = (TextView) rootView.findViewById(R.id.me_top_ID);
        followCountText = (TextView) rootView.findViewById(R.id.me_follow_count);
        fansCountText = (TextView) rootView.findViewById(R.id.me_fans_count);
        goldText = (TextView) rootView.findViewById(R.id.me_detail_gold);
        carCountText = (TextView) rootView.findViewById(R.id.me_car_count);
        medalCountText = (TextView) rootView.findViewById(R.id.me_medal_count);

        followCountText.setOnClickListener(this);
        fansCountText.setOnClickListener(this);
        rootView.findViewById(R.id.me_top_changeInfo).setOnClickListener(this);
        rootView.findViewById(R.id.me_car_layout).setOnClickListener(this);
        rootView.findViewById(R.id.me_medal_layout).setOnClickListener(this);
        rootView.findViewById(R.id.me_setting).setOnClickListener(this);
        rootView.findViewById(R.id.me_recharge_button).setOnClickListener(this);

        pullRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollView);
        // Pull-down refresh only. It triggers a broadcast request, and the spinner stops when
        // AnchorInfoReceiver gets either the success or the failure reply and calls
        // onRefreshViewComplete.
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                reloadUserInfo();
            }
        });
        pullRefreshScrollView.scrollTo(0, 0);
    }

    /**
     * 重新获取用户信息
     */
    public void reloadUserInfo() {
        requestUserInfo();
    }

    /**
     * 发出获取用户信息广播
     */
    public void requestUserInfo() {
        // Fire-and-forget: nothing is returned here. The answer comes back asynchronously to
        // AnchorInfoReceiver. getActivity() is used directly, so the fragment must be attached.
        Logger.debug("sendBroadcast2GetUserInfo");
        Intent intent = new Intent();
        intent.setAction(AppInfoUtil.getUserInfoAction(getActivity()));//发出获取用户信息广播
        getActivity().sendBroadcast(intent);
    }

    /**
     * Reads the "newGold" preference; any exception while reading leaves the result at 0.
     */
    public long getGold() {
        long gold = 0;
        try {
            gold = UserInfoPrefs.getInstance(getActivity()).getLong("newGold");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gold;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every returned screen, whatever the request or result code, so the follow, fans
        // and gold lines are redrawn even when the screen was cancelled.
        resetData();

        if (data != null && data.getExtras() != null) {
            // isUpdate=true asks for a full profile reload. Otherwise a haveCarSize extra only
            // redraws the car line; for example, haveCarSize 5 calls showCarCount(5), which still
            // takes its icon from anchorInfo's first car.
            if (data.getExtras().containsKey("isUpdate") && data.getBooleanExtra("isUpdate", false)) {
                reloadUserInfo();//返回数据有更新
            } else if (data.getExtras().containsKey("haveCarSize")) {
                int size = data.getIntExtra("haveCarSize", anchorInfo.getCarList() != null ? anchorInfo.getCarList().size() : 0);
                showCarCount(size);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_car_layout://我的座驾
                startActivityForResult(new Intent(getActivity(), CarManagerActivity.class), 0);
                break;
            case R.id.me_fans_count://我的粉丝
                openUserInfo(2);
                break;
            case R.id.me_follow_count://我的关注
                openUserInfo(1);
                break;
            //个人信息
            case R.id.me_top_changeInfo:
                Intent intent = new Intent(getActivity(), ChangeUserInfoActivity.class);
                intent.putExtra("anchorinfo", anchorInfo);
                startActivityForResult(intent, 0);
                break;
            case R.id.me_recharge_button://充值
                MobclickAgent.onEvent(getActivity(), "me_recharge");
                Intent rechargeIntent = new Intent(getActivity(), RechargeActivity.class);
                rechargeIntent.putExtra("gold", getGold());
                // This activity is started from the host activity, not the fragment, so its result
                // goes to the host's onActivityResult. Gold changes from recharging reach this tab
                // through the order callback broadcast instead.
                rechargeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                getActivity().startActivityForResult(rechargeIntent, 0);
                break;
            case R.id.me_medal_layout://勋章
                startActivityForResult(new Intent(getActivity(), MedalManagerActivity.class), 0);
                break;
            case R.id.me_setting://设置
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image options must exist before the first bind. Both receivers are registered here
        // so that they pair with the unregister calls in onDestroy.
        initImageOptions();
        registerAnchorReceiver();
        registerOrderReceiver();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug("MeTabFragment==onHiddenChanged");
        // Runs on every hide and every show, so switching back to this tab redraws the counts or,
        // if no profile has loaded, sends a new request.
        resetData();
    }

    @Override
    public void onRefreshViewComplete() {
        super.onRefreshViewComplete();
        // Called from broadcast handlers, which can run while the scroll view is not yet set,
        // hence the null check.
        if (pullRefreshScrollView != null) {
            pullRefreshScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Both receivers are unregistered together; an exception from either call is printed
            // and otherwise ignored.
            getActivity().unregisterReceiver(orderReceiver);
            getActivity().unregisterReceiver(anchorReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class OrderCallbackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            //充值回调接收
            if (!"checkorder.callback.acion".equals(action)) {
                return;
            }
            String callback_state = intent.getStringExtra("state");
            // Only the state "success" triggers a profile reload. Any other state, or a missing
            // one, is ignored, and the gold extra is only logged.
            if ("success".equals(callback_state)) {
                Logger.debug("===充值回调===", intent.getLongExtra("gold", 0));
                requestUserInfo(); //充值成功，发出获取用户信息广播
            }
        }
    }

    private class AnchorInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppInfoUtil.getUserInfoSucceedAction(context))) {
                try {
                    // If the extra is absent this stores null, and bindAnchorInfo then falls back
                    // to an empty Anchorinfo.
                    anchorInfo = (Anchorinfo) intent.getParcelableExtra("anchorInfo");
                    onRefreshViewComplete();
                    bindAnchorInfo();

                } catch (Exception e) {
                    // The refresh spinner is stopped even when binding throws, so it cannot stay
                    // spinning.
                    onRefreshViewComplete();
                    Logger.error(e.getMessage());
                }

            } else if (intent.getAction().equals(AppInfoUtil.getUserInfoFailAction(context))) {
                // On failure only the spinner stops; the screen keeps the last profile it had.
                onRefreshViewComplete();
            }
        }
    }
}
