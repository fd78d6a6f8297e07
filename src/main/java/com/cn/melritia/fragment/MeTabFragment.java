/*
 * Shows the signed-in user's "me" tab: gold balance, score, follow and fan counts, user, anchor
 * and popularity levels with progress bars, and car, medal and guard counts. Most values come from
 * the inherited anchorInfo; gold and score come from UserInfoPrefs. A refresh is requested by
 * broadcasting the user-info action. AnchorInfoReceiver catches the success or fail reply,
 * replaces anchorInfo, stops the pull-to-refresh spinner, redraws through refreshUi, and then asks
 * ApiClient for the score, which ScoreCallback stores and shows. Receivers live from onCreate to
 * onDestroy, and views must be bound in onCreateView before refreshUi runs in onViewCreated.
 */
package com.cn.melritia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.CarManagerActivity;
import com.cn.melritia.activity.GrowingCenterActivity;
import com.cn.melritia.activity.GuardManagerActivity;
import com.cn.melritia.activity.LevelDescribeActivity;
import com.cn.melritia.activity.MeDrawActivity;
import com.cn.melritia.activity.MedalManagerActivity;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.activity.SettingActivity;
import com.cn.melritia.activity.UserInfoActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.CarVo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.LotteryVo;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.Reflect2CarportUtils;
import com.cn.melritia.util.Reflect2LevelAnchorUtils;
import com.cn.melritia.util.Reflect2LevelPopularityUtils;
import com.cn.melritia.util.Reflect2LevelUserUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.widget.TextProgressView;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.io.Serializable;

public class MeTabFragment extends BaseUserInfoFragment {

    /**
     * Kept in a field so onDestroy can unregister the same instance that registerAnchorReceiver
     * registered.
     */
    private AnchorInfoReceiver anchorReceiver;
    public CheckOrderReceiver checkOrderReceiver;


    /**
     * Pull-to-refresh container; its spinner is stopped only through onRefreshViewComplete, after
     * a success or fail broadcast arrives.
     */
    public PullToRefreshScrollView refreshScrollView;
    /**
     * Shown only when anchorInfo.getIsAnchor() is 1; fillAnchorLevel sets this.
     */
    public RelativeLayout anchorLevelLayout;
    /**
     * Shown only when getIsAnchor() is 0, so for values 0 and 1 exactly one of the two level
     * sections is visible.
     */
    public RelativeLayout renqLevelLayout;

    private TextView goldText;

    private TextView userCurrentLevelText;
    private TextView userNextLevelText;
    private TextView userEmpiricDifferenceText;
    private TextProgressView userEmpiricProgress;

    private TextView anchorCurrentLevelText;
    private TextView anchorNextLevelText;
    private TextView anchorEmpiricDifferenceText;
    private TextProgressView anchorEmpiricProgress;

    private TextView renqCurrentLevelText;
    private TextView renqNextLevelText;
    private TextView renqEmpiricDifferenceText;
    private TextProgressView renqEmpiricProgress;

    private TextView carCountText;
    private TextView medalCountText;
    private TextView guardCountText;
    /**
     * Package-private rather than private so the static ScoreCallback can write the fetched score
     * into it.
     */
    TextView scoreText;

    /**
     * 打开用户中心对应的模块
     *
     * @param flag
     */
    private void openUserInfoTab(int flag) {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("anchorinfo", anchorInfo);
        intent.putExtra("currIndex", flag);//控制打开哪个tab
        intent.putExtra("userId", UserInfoPrefs.getInstance(getActivity()).getString("uid"));
        // Request code 0 routes the return through onActivityResult, which always runs refreshData
        // and may trigger a full refresh.
        startActivityForResult(intent, 0);
    }

    /**
     * Builds the car line by appending pieces: the me_have1 prefix, then for a positive count the
     * first car's icon (token "[[carId]]") followed by "等", then me_have2 formatted with the
     * count. For example, with 3 cars the line reads prefix, first car icon, "等", and the
     * formatted 3; with 0 cars it reads prefix and formatted 0. If the count is positive but the
     * car list is null or empty, get(0) throws and the catch leaves only the prefix shown.
     */
    private void showCarCount(int carCount) {
        try {
            String carCountStr = String.format(getString(R.string.me_have2), String.valueOf(carCount));
            // Cleared first because every later step appends, so text from the previous call would
            // otherwise remain.
            carCountText.setText("");
            carCountText.append(getString(R.string.me_have1));
            if (carCount > 0) {
                carCountText.append(Reflect2CarportUtils.getSmiledText(getActivity(),
                        "[[" + ((CarVo) anchorInfo.getCarList().get(0)).getCarId() + "]]"));
                carCountText.append("等");
            }
            carCountText.append(carCountStr);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Arguments bundle is empty; all data arrives later through anchorInfo and preferences.
     */
    public static MeTabFragment newInstance() {
        MeTabFragment fragment = new MeTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Light redraw used when the tab is shown or hidden and after a child activity returns. With
     * no user id yet, it requests full user info instead of drawing. A null anchorInfo or unbound
     * views throw inside the try, and the exception is only printed.
     */
    private void refreshData() {
        try {
            Logger.debug("MeTabFragment====resetData");
            if (StringUtils.isBlank(anchorInfo.getUserId())) {
                sendUserInfoBroadcast();
            } else {

                // The follow count is the size of the application-wide stringCache, not a field of
                // anchorInfo.
                int folCount = MelritiaApplication.getInstance().stringCache.size();
                followCountView.setText(String.format(getString(R.string.me_follow), String.valueOf(folCount)));
                fansCountView.setText(String.format(getString(R.string.me_fans), String.valueOf(anchorInfo.getAttentionCount())));
                goldText.setText(String.format(getString(R.string.me_gold), String.valueOf(getNewGold())));
                long score = UserInfoPrefs.getInstance(getActivity()).getLong("score");
                scoreText.setText(String.format(getString(R.string.me_userScore), String.valueOf(score)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册主播信息接收器
     */
    private void registerAnchorReceiver() {
        anchorReceiver = new AnchorInfoReceiver();
        IntentFilter filter = new IntentFilter();
        // Action names come from AppInfoUtil for this app's context; onReceive compares against
        // the same two calls to tell them apart.
        filter.addAction(AppInfoUtil.getUserInfoFailAction(getActivity()));
        filter.addAction(AppInfoUtil.getUserInfoSucceedAction(getActivity()));
        getActivity().registerReceiver(anchorReceiver, filter);
    }

    /**
     * 注册接收充值回调订单接收器
     */
    private void registerCheckOrderReceiver() {
        checkOrderReceiver = new CheckOrderReceiver();
        // The receiver's onReceive checks the same literal action, so both strings must change
        // together.
        IntentFilter filter = new IntentFilter("checkorder.callback.acion");
        getActivity().registerReceiver(checkOrderReceiver, filter);
    }

    /**
     * Full redraw of every section from the current anchorInfo and preferences. Each fill method
     * catches its own exceptions, so a malformed level string in one section leaves the others
     * updated.
     */
    @Override
    public void refreshUi() {
        super.refreshUi();
        goldText.setText(String.format(getString(R.string.me_gold), String.valueOf(getNewGold())));
        fillUserLevel();
        fillAnchorLevel();
        fillRenqLevel();

        int carCount = 0;
        int medalCount = 0;
        int guardCount = 0;

        // A null list counts as zero rather than failing the whole redraw.
        if(anchorInfo.getCarList() != null){
            carCount = anchorInfo.getCarList().size();
        }

        if(anchorInfo.getDecorateList() != null){
            medalCount = anchorInfo.getDecorateList().size();
        }

        if(anchorInfo.getGuardList() != null){
            guardCount = anchorInfo.getGuardList().size();
        }

        showCarCount(carCount);

        String medalCountStr = String.format(getString(R.string.me_light), String.valueOf(medalCount));
        medalCountText.setText(medalCountStr);
        String guardCountStr = String.format(getString(R.string.me_open), String.valueOf(guardCount));
        guardCountText.setText(guardCountStr);

        // Score comes from preferences, so it shows the last stored value until ScoreCallback
        // writes a new one.
        long score = UserInfoPrefs.getInstance(getActivity()).getLong("score");
        scoreText.setText(String.format(getString(R.string.me_userScore), String.valueOf(score)));
    }

    /**
     * Every clickable view registers this fragment as its listener, and onClick dispatches on the
     * view id.
     */
    @Override
    public void bindViews(View layout) {
        super.bindViews(layout);

        goldText = (TextView) layout.findViewById(R.id.me_detail_gold);

        userCurrentLevelText = (TextView) layout.findViewById(R.id.me_user_current_level);
        userNextLevelText = (TextView) layout.findViewById(R.id.me_user_next_level);
        userEmpiricDifferenceText = (TextView) layout.findViewById(R.id.me_user_empiric_difference);
        userEmpiricProgress = (TextProgressView) layout.findViewById(R.id.me_user_empiric_progress);

        anchorCurrentLevelText = (TextView) layout.findViewById(R.id.me_anchor_current_level);
        anchorNextLevelText = (TextView) layout.findViewById(R.id.me_anchor_next_level);
        anchorEmpiricDifferenceText = (TextView) layout.findViewById(R.id.me_anchor_empiric_difference);
        anchorEmpiricProgress = (TextProgressView) layout.findViewById(R.id.me_anchor_empiric_progress);

        renqCurrentLevelText = (TextView) layout.findViewById(R.id.me_renq_current_level);
        renqNextLevelText = (TextView) layout.findViewById(R.id.me_renq_next_level);
        renqEmpiricDifferenceText = (TextView) layout.findViewById(R.id.me_renq_empiric_difference);
        renqEmpiricProgress = (TextProgressView) layout.findViewById(R.id.me_renq_empiric_progress);

        carCountText = (TextView) layout.findViewById(R.id.me_car_count);
        medalCountText = (TextView) layout.findViewById(R.id.me_medal_count);
        guardCountText = (TextView) layout.findViewById(R.id.me_guard_count);

        scoreText = (TextView) layout.findViewById(R.id.me_draw_score);

        anchorLevelLayout = (RelativeLayout) layout.findViewById(R.id.me_anchor_levelLayout);
        anchorLevelLayout.setOnClickListener(this);

        renqLevelLayout = (RelativeLayout) layout.findViewById(R.id.me_renq_levelLayout);
        renqLevelLayout.setOnClickListener(this);

        layout.findViewById(R.id.me_user_levelLayout).setOnClickListener(this);
        layout.findViewById(R.id.me_car_layout).setOnClickListener(this);
        layout.findViewById(R.id.me_medal_layout).setOnClickListener(this);
        layout.findViewById(R.id.me_guard_layout).setOnClickListener(this);
        layout.findViewById(R.id.me_setting).setOnClickListener(this);
        layout.findViewById(R.id.me_grow_center).setOnClickListener(this);
        layout.findViewById(R.id.me_draw).setOnClickListener(this);

        Button rechargeBtn = (Button) layout.findViewById(R.id.me_recharge_button);
        rechargeBtn.setOnClickListener(this);
        refreshScrollView = (PullToRefreshScrollView) layout.findViewById(R.id.scrollView);
        // Only pulling down from the top triggers a refresh; the pull sends the user-info
        // broadcast rather than loading data directly.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                onRefreshRequested();
            }
        });
        refreshScrollView.scrollTo(0, 0);
    }

    @Override
    public void onDynamicClick() {
        // The integer passed becomes the "currIndex" extra that selects the opening tab in
        // UserInfoActivity: 0 here, 1 for follows, 2 for fans.
        openUserInfoTab(0);
    }

    @Override
    public void onFollowClick() {
        openUserInfoTab(1);
    }

    @Override
    public void onFansClick() {
        openUserInfoTab(2);
    }

    public void onRefreshRequested() {
        sendUserInfoBroadcast();
    }

    /**
     * Sends a request and does not load anything itself; the result reaches this fragment only
     * through the success or fail actions that AnchorInfoReceiver listens for.
     */
    public void sendUserInfoBroadcast() {
        Logger.debug("sendBroadcast2GetUserInfo");
        Intent myIntent = new Intent();
        myIntent.setAction(AppInfoUtil.getUserInfoAction(getActivity()));
        getActivity().sendBroadcast(myIntent);
    }

    /**
     * 填充用户等级信息
     */
    public void fillUserLevel() {
        try {
            // Starts at 1, a full bar, which is kept when the next-level threshold is zero or
            // negative, so no division by zero occurs.
            float progress = 1f;
            long userExp = anchorInfo.getUserExp();
            long nextLevelUserExp = anchorInfo.getNextLevelUserExp();
            String userLevel = StringUtils.isBlank(anchorInfo.getUserLevel()) ? "v0" : anchorInfo.getUserLevel();
            // Experience still needed, clamped at 0. For example, 250 of 1000 leaves 750 and a 25%
            // bar, while 1200 of 1000 gives 0 and, after the clamp below, 100%.
            long differenceEmperic = nextLevelUserExp - userExp;
            if (differenceEmperic < 0) {
                differenceEmperic = 0;
            }
            if (nextLevelUserExp > 0) {
                progress = ((float) userExp / nextLevelUserExp);
                if (progress > 1f) {
                    progress = 1f;
                }
            }
            // 如果等级中有‘v’字母，去掉v
            userLevel = userLevel.toLowerCase();
            userLevel = userLevel.replace("v", "");
            int curLevel = Integer.parseInt(userLevel);
            userCurrentLevelText.setText(Reflect2LevelUserUtils.getSmiledText(getActivity(), "V" + curLevel));
            userNextLevelText.setText(Reflect2LevelUserUtils.getSmiledText(getActivity(), "V" + (curLevel + 1)));
            String differenceEmpericStr = String.format(getString(R.string.me_empiric_difference),
                    String.valueOf(differenceEmperic));
            userEmpiricDifferenceText.setText(differenceEmpericStr);
            // Progress from 0 to 1 becomes a whole percentage, truncated, so 0.257 shows as 25.
            userEmpiricProgress.setProgress((int) ((progress) * 100));
        } catch (Exception e) {
            Logger.error("fillData2UserLevel", e.getMessage());
        }
    }

    /**
     * 填充主播等级
     */
    public void fillAnchorLevel() {
        try {
            float progress = 1f;
            long anchorExp = anchorInfo.getAnchorExp();
            long nextLevelAnchorExp = anchorInfo.getNextLevelAnchorExp();
            // Same steps as fillUserLevel, with "s" as the level prefix and "s0" as the blank
            // fallback.
            String anchorLevel = StringUtils.isBlank(anchorInfo.getAnchorLevel()) ? "s0" : anchorInfo.getAnchorLevel();
            long differenceEmperic = nextLevelAnchorExp - anchorExp;
            if (differenceEmperic < 0) {
                differenceEmperic = 0;
            }
            if (nextLevelAnchorExp > 0) {
                progress = ((float) anchorExp / nextLevelAnchorExp);
                if (progress > 1f) {
                    progress = 1f;
                }
            }

            // 如果等级中有‘s’字母，去掉s
            anchorLevel = anchorLevel.toLowerCase();
            anchorLevel = anchorLevel.replace("s", "");
            int curLevel = Integer.parseInt(anchorLevel);
            anchorCurrentLevelText.setText(Reflect2LevelAnchorUtils.getSmiledText(getActivity(), "S" + curLevel));
            anchorNextLevelText.setText(Reflect2LevelAnchorUtils.getSmiledText(getActivity(), "S" + (curLevel + 1)));
            String differenceEmpericStr = String.format(getString(R.string.me_empiric_difference),
                    String.valueOf(differenceEmperic));
            anchorEmpiricDifferenceText.setText(differenceEmpericStr);
            anchorEmpiricProgress.setProgress((int) ((progress) * 100));

            // Set last, so a level-parse failure leaves the visibility as it was.
            anchorLevelLayout.setVisibility(anchorInfo.getIsAnchor() == 1 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Logger.error("fillData2AnchorLevel", e.getMessage());
        }
    }

    /**
     * 填充人气等级
     */
    public void fillRenqLevel() {
        try {
            float progress = 1f;
            long renqPoint = anchorInfo.getRenqPoint();
            long nextRenqPoint = anchorInfo.getNextRenqPoint();
            // Same steps again, with "R0" as the fallback; lowercasing first lets replace("r")
            // strip either case of the prefix.
            String renqLevel = StringUtils.isBlank(anchorInfo.getRenqLevel()) ? "R0" : anchorInfo.getRenqLevel();
            long differenceEmperic = nextRenqPoint - renqPoint;
            if (differenceEmperic < 0) {
                differenceEmperic = 0;
            }
            if (nextRenqPoint > 0) {
                progress = ((float) renqPoint / nextRenqPoint);
                if (progress > 1f) {
                    progress = 1f;
                }
            }
            // 如果等级中有‘r’字母，去掉r
            renqLevel = renqLevel.toLowerCase();
            renqLevel = renqLevel.replace("r", "");
            int curLevel = Integer.parseInt(renqLevel);
            renqCurrentLevelText.setText(Reflect2LevelPopularityUtils.getSmiledText(getActivity(), "R" + curLevel));
            renqNextLevelText.setText(Reflect2LevelPopularityUtils.getSmiledText(getActivity(), "R" + (curLevel + 1)));
            String differenceEmpericStr = String.format(getString(R.string.me_empiric_difference),
                    String.valueOf(differenceEmperic));
            renqEmpiricDifferenceText.setText(differenceEmpericStr);
            renqEmpiricProgress.setProgress((int) ((progress) * 100));

            // Visible only for getIsAnchor() == 0, the opposite of the anchor section, so any
            // other value hides both.
            renqLevelLayout.setVisibility(anchorInfo.getIsAnchor() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Logger.error("fillData2RenqLevel", e.getMessage());
        }
    }

    /**
     * 获取虚拟币
     */
    public long getNewGold() {
        // Stays 0 if reading the "newGold" preference throws.
        long newGold = 0L;
        try {
            newGold = UserInfoPrefs.getInstance(getActivity()).getLong("newGold");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newGold;
    }

    /**
     * Called after every successful user-info update: reloads the score, which ScoreCallback
     * stores under "score" and shows in scoreText.
     */
    public void onAnchorInfoChanged() {
        String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();
        // The uid comes from UserInfoPrefs and the session id from MemberPrefs; the response goes
        // to ScoreCallback, which holds this fragment.
        ApiClient.getInstance(getActivity()).requestSessionEnd(uid, sessionId, new ScoreCallback(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including a cancelled one with null data, so counts such as
        // follows are redrawn after any child activity returns.
        refreshData();
        if (data != null) {
            if (data.getExtras() != null) {
                // An "isUpdate" extra that is true asks for a full refresh. If it is false,
                // control falls through to the "haveCarSize" check.
                if (data.getExtras().containsKey("isUpdate") && data.getBooleanExtra("isUpdate", false)) {
                    onRefreshRequested();
                } else if (data.getExtras().containsKey("haveCarSize")) {
                    int carCount = 0;
                    if(anchorInfo.getCarList() != null){
                        carCount = anchorInfo.getCarList().size();
                    }
                    // The extra is known to be present, so the current list size is used only when
                    // the value is not stored as an int.
                    carCount = data.getIntExtra("haveCarSize", carCount);
                    showCarCount(carCount);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            // The popularity section opens the level description with levelType 1 and the user
            // section with levelType 0.
            case R.id.me_renq_levelLayout:
                intent = new Intent(getActivity(), LevelDescribeActivity.class);
                intent.putExtra("levelType", 1);
                startActivity(intent);
                break;
            case R.id.me_user_levelLayout:
                intent = new Intent(getActivity(), LevelDescribeActivity.class);
                intent.putExtra("levelType", 0);
                startActivity(intent);
                break;
            case R.id.me_car_layout:
                startActivityForResult(new Intent(getActivity(), CarManagerActivity.class), 0);
                break;
            case R.id.me_medal_layout:
                startActivityForResult(new Intent(getActivity(), MedalManagerActivity.class), 0);
                break;
            case R.id.me_guard_layout:
                Intent intent1 = new Intent(getActivity(), GuardManagerActivity.class);
                if (anchorInfo != null) {
                    // The guard list is handed over as the Serializable extra "guardVoList", cast
                    // from whatever list type anchorInfo returns.
                    intent1.putExtra("guardVoList", (Serializable) anchorInfo.getGuardList());
                }
                startActivityForResult(intent1, 0);
                break;
            case R.id.me_recharge_button:
                MobclickAgent.onEvent(getActivity(), "me_recharge");
                intent = new Intent(getActivity(), RechargeActivity.class);
                intent.putExtra("gold", getNewGold());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // Started on the activity, so this result goes to the activity's onActivityResult,
                // not the fragment's. A successful recharge reaches this tab through
                // CheckOrderReceiver instead.
                getActivity().startActivityForResult(intent, 0);
                break;
            case R.id.me_setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.me_grow_center:
                MobclickAgent.onEvent(getActivity(), "me_growUp");
                Intent intent2 = new Intent(getActivity(), GrowingCenterActivity.class);
                // Started without a result, so returning from the growth center triggers no redraw
                // here.
                intent2.putExtra("userLevel", anchorInfo.getUserLevel());
                intent2.putExtra("userId", anchorInfo.getUserId());
                startActivity(intent2);
                break;
            case R.id.me_draw: {
                MobclickAgent.onEvent(getActivity(), "me_lottery");
                Intent intent3 = new Intent(getActivity(), MeDrawActivity.class);
                intent3.putExtra("position", 0);
                startActivityForResult(intent3, 0);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered for the fragment's whole lifetime, paired with the
        // unregister calls in onDestroy.
        registerAnchorReceiver();
        registerCheckOrderReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_new_me2, container, false);
        // Must run before onViewCreated, because refreshUi there writes into the views bound here.
        bindViews(layout);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If the first unregister throws, for example because that receiver is not registered,
            // the second is skipped and only the stack trace is printed.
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
        // Runs when the tab is hidden and when it is shown again.
        refreshData();
    }

    @Override
    public void onRefreshViewComplete() {
        super.onRefreshViewComplete();
        // Null-checked because receivers registered in onCreate can fire before bindViews has run.
        if (refreshScrollView != null) {
            refreshScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws from whatever anchorInfo holds now; fresh data arrives later through
        // AnchorInfoReceiver.
        refreshUi();
    }

    /**
     * @class AnchorInfoReceiver
     * @Description 接收器类,刷新我的模块的信息
     */
    private class AnchorInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On success, the broadcast's "anchorInfo" parcelable replaces the shared anchorInfo,
            // the spinner stops, the UI is redrawn, and the score fetch starts.
            if (intent.getAction().equals(AppInfoUtil.getUserInfoSucceedAction(context))) {
                try {
                    anchorInfo = (Anchorinfo) intent.getParcelableExtra("anchorInfo");
                    onRefreshViewComplete();
                    refreshUi();
                    onAnchorInfoChanged();
                } catch (Exception e) {
                    // The spinner is stopped here too, so an exception from refreshUi or the score
                    // request does not leave the pull-to-refresh spinning.
                    onRefreshViewComplete();
                    Logger.error(e.getMessage());
                }
            } else if (intent.getAction().equals(AppInfoUtil.getUserInfoFailAction(context))) {
                // On failure, only the spinner stops and the previously shown data stays.
                onRefreshViewComplete();
            }
        }
    }

    private class CheckOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "checkorder.callback.acion".equals(intent.getAction())) {
                // Only the state "success" triggers a refresh; the "gold" extra is just logged,
                // and the shown balance comes from preferences after the refresh.
                if ("success".equals(intent.getStringExtra("state"))) {
                    Logger.debug("===充值回调===", intent.getLongExtra("gold", 0L));
                    sendUserInfoBroadcast();
                }
            }
        }
    }

    /**
     * Static nested class, so it touches the fragment only through the reference passed in.
     */
    private static class ScoreCallback implements ResponseCallback {
        final   MeTabFragment    fragment;


        ScoreCallback(MeTabFragment meTabFragment) {
            fragment = meTabFragment;
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onSuccess(Object... objects) {
            try {
                // The same JSON string is parsed twice: as Result for the status and as LotteryVo
                // for the point value. The score is stored and shown only when the status is 0 and
                // both parses give objects.
                Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) objects[0]);
                LotteryVo lotteryVo = (LotteryVo) JsonUtil.parseJSonObject(LotteryVo.class, (String) objects[0]);
                if (result != null && result.status == 0 && lotteryVo != null) {
                    long point = lotteryVo.getPoint();
                    UserInfoPrefs.getInstance(fragment.getActivity()).putLong("score", point);
                    fragment.scoreText.setText(String.format(fragment.getString(R.string.me_userScore), String.valueOf(point)));
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

    }

}
