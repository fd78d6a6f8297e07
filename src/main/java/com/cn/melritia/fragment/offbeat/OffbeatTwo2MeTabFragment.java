/*
 * Shows the signed-in user's profile tab: circular avatar, nickname or id, gold balance, and
 * progress toward the next level. The fragment never fetches user data itself; it sends a
 * broadcast asking for user info, and UserInfoReceiver takes the succeed or fail reply, stores the
 * Anchorinfo and redraws through updateViews. Gold is read from UserInfoPrefs under "newGold"
 * rather than from anchorInfo. Both receivers are registered in onCreate and unregistered in
 * onDestroy. bindViews must run in onCreateView before onViewCreated calls updateViews.
 * Pull-to-refresh, a recharge-success broadcast and an "isUpdate" activity result all trigger the
 * same info request.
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
import com.cn.melritia.activity.ChangeUserInfoActivity;
import com.cn.melritia.activity.GrowingCenterActivity;
import com.cn.melritia.activity.LevelDescribeActivity;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.activity.SettingActivity;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.Reflect2LevelUserUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.widget.TextProgressView;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase;
import com.cn.nineshowslibrary.pulltorefresh.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

public class OffbeatTwo2MeTabFragment extends YFragmentV4 implements View.OnClickListener{
    public TextView nameText, idText;
    private TextView empiricDifferenceText;
    private TextProgressView progressView;
    public ImageView headImage;
    private DisplayImageOptions displayOptions;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the fragment's whole
     * life, not only while the view exists.
     */
    private UserInfoReceiver userInfoReceiver;
    public CheckOrderReceiver checkOrderReceiver;
    private TextView goldText;

    /**
     * Null until a success broadcast delivers one or updateViews puts in an empty Anchorinfo; the
     * receiver replaces the whole object rather than updating fields.
     */
    public Anchorinfo anchorInfo;
    public PullToRefreshScrollView scrollView;


    /**
     * Arguments are an empty Bundle; every displayed value comes later from broadcasts and
     * preferences.
     */
    public static OffbeatTwo2MeTabFragment newInstance(){
        OffbeatTwo2MeTabFragment fragment = new OffbeatTwo2MeTabFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loading, empty-URI and failed loads all show the default user icon; images are cached in
     * memory and on disk, decoded as RGB_565 and drawn as circles.
     */
    private void initDisplayOptions(){
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_default).showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
    }

    /**
     * With a known user id, only the gold text is refreshed from preferences; without one, a
     * user-info request is broadcast, and a successful reply redraws everything through the
     * receiver. If anchorInfo is still null, the exception is caught and printed and nothing
     * changes.
     */
    private void updateGoldDisplay(){
        try{
            Logger.debug("MeTabFragment====resetData");
            if(!StringUtils.isEmpty(anchorInfo.getUserId())){
                goldText.setText(String.format(getString(R.string.me_gold), String.valueOf(getGoldCount())));
            }else{
                sendUserInfoBroadcast();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both action names come from AppInfoUtil for this activity, and the receiver compares them
     * again in the same way to tell success from failure.
     */
    private void registerUserInfoReceiver(){
        userInfoReceiver = new UserInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppInfoUtil.getUserInfoFailAction(getActivity()));
        filter.addAction(AppInfoUtil.getUserInfoSucceedAction(getActivity()));
        getActivity().registerReceiver(userInfoReceiver, filter);
    }

    /**
     * The action string must match the literal checked in CheckOrderReceiver.onReceive exactly, or
     * recharge results are ignored.
     */
    private void registerCheckOrderReceiver(){
        checkOrderReceiver = new CheckOrderReceiver();
        getActivity().registerReceiver(checkOrderReceiver, new IntentFilter("checkorder.callback.acion"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Built before any image load, since updateViews passes displayOptions to ImageLoader.
        initDisplayOptions();

        registerUserInfoReceiver();
        registerCheckOrderReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.offbeat_two_activity_me, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        updateViews();
    }

    /**
     * Both unregistrations share one try block, so an exception from the first skips the second.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        try{
            getActivity().unregisterReceiver(checkOrderReceiver);
            getActivity().unregisterReceiver(userInfoReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The empty-Anchorinfo fallback lets the getters below run before any user data has arrived.
     * The name falls back to the user id when the nickname is empty, and the id line is blanked
     * when there is no id. Gold always comes from preferences. Requires bindViews to have run,
     * because every view field is used here.
     */
    public void updateViews(){
        if(anchorInfo == null){
            anchorInfo = new Anchorinfo();
        }
        ImageLoader.getInstance().displayImage(anchorInfo.getIcon(), headImage, displayOptions);
        nameText.setText(anchorInfo.getNickName());
        if(StringUtils.isEmpty(anchorInfo.getNickName())){
            nameText.setText(anchorInfo.getUserId());
        }

        idText.setText(String.format(getString(R.string.me_userId), anchorInfo.getUserId()));
        if(StringUtils.isEmpty(anchorInfo.getUserId())){
            idText.setText("");
        }
        goldText.setText(String.format(getString(R.string.me_gold), String.valueOf(getGoldCount())));

        updateUserLevel();
    }

    /**
     * Assigns every view field that updateViews and updateUserLevel use. Routes five click targets
     * to onClick, and limits pull-to-refresh to pulling from the top, where it broadcasts a
     * user-info request.
     */
    public void bindViews(View rootView){
        headImage = (ImageView) rootView.findViewById(R.id.me_top_head);
        nameText = (TextView) rootView.findViewById(R.id.me_top_name);
        idText = (TextView) rootView.findViewById(R.id.me_top_ID);

        goldText = (TextView) rootView.findViewById(R.id.me_detail_gold);
        currentLevelText = (TextView) rootView.findViewById(R.id.me_user_current_level);
        nextLevelText = (TextView) rootView.findViewById(R.id.me_user_next_level);
        empiricDifferenceText = (TextView) rootView.findViewById(R.id.me_user_empiric_difference);
        progressView = (TextProgressView) rootView.findViewById(R.id.me_user_empiric_progress);

        rootView.findViewById(R.id.me_user_levelLayout).setOnClickListener(this);
        rootView.findViewById(R.id.me_grow_center).setOnClickListener(this);
        rootView.findViewById(R.id.me_top_layout).setOnClickListener(this);
        rootView.findViewById(R.id.me_setting).setOnClickListener(this);
        rootView.findViewById(R.id.me_recharge_button).setOnClickListener(this);

        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView){
                refreshUserInfo();
            }
        });
        scrollView.scrollTo(0, 0);
    }

    /**
     * Bound in bindViews along with the other view fields, even though they are declared here.
     */
    private TextView currentLevelText;
    private TextView nextLevelText;

    /**
     * Example: exp 300 and next-level exp 1000 give a difference of 700 and progress 0.3, so the
     * bar is set to 30; level "V3" shows V3 and V4. A non-numeric level throws inside parseInt,
     * which is caught and logged before any of the four views are updated.
     */
    public void updateUserLevel(){
        try{
            long tempExp = anchorInfo.getUserExp();
            long exp = anchorInfo.getNextLevelUserExp();
            String currentLevel = anchorInfo.getUserLevel();
            if(StringUtils.isEmpty(currentLevel))
                currentLevel = "v0";

            // 距离下一等级经验差
            long empiricDifference = exp - tempExp;
            // Clamped at zero for when current exp has already passed the next-level threshold.
            if(empiricDifference < 0)
                empiricDifference = 0;

            // 用户经验进度完成比例
            float progress = 0;
            // With a next-level exp of zero or less, progress stays 0, which also avoids dividing
            // by zero.
            if(exp > 0){
                progress = (float) tempExp / exp;
                if(progress > 1){
                    progress = 1;
                }
            }

            // Lowercases, then strips every "v", so "V12" becomes "12" and the default "v0"
            // becomes "0".
            currentLevel = currentLevel.toLowerCase().replace("v", "");
            int level = Integer.parseInt(currentLevel);
            currentLevelText.setText(Reflect2LevelUserUtils.getSmiledText(getActivity(), "V" + level));
            nextLevelText.setText(Reflect2LevelUserUtils.getSmiledText(getActivity(), "V" + (level + 1)));

            empiricDifferenceText.setText(String.format(getString(R.string.me_empiric_difference), String.valueOf(empiricDifference)));
            progressView.setProgress((int) (100 * progress));

        }catch(Exception e){
            Logger.error("fillData2UserLevel", e.getMessage());
        }
    }

    /**
     * Returns at once; the new data arrives later through UserInfoReceiver, which also ends the
     * pull-to-refresh animation.
     */
    public void refreshUserInfo(){
        sendUserInfoBroadcast();
    }

    /**
     * Fire-and-forget: this fragment handles the reply only if it comes back as the succeed or
     * fail action registered for UserInfoReceiver.
     */
    public void sendUserInfoBroadcast(){
        Logger.debug("sendBroadcast2GetUserInfo");
        Intent intent = new Intent();
        intent.setAction(AppInfoUtil.getUserInfoAction(getActivity()));
        getActivity().sendBroadcast(intent);
    }

    /**
     * Returns 0 when reading the preference throws.
     */
    public long getGoldCount(){
        long gold = 0;
        try{
            gold = UserInfoPrefs.getInstance(getActivity()).getLong("newGold");
        }catch(Exception e){
            e.printStackTrace();
        }
        return gold;
    }

    /**
     * Gold is refreshed after every returning activity; a full info request follows only when the
     * result carries "isUpdate" set to true. Recharge is started from the host activity, so its
     * result goes there rather than here; settings and profile-edit results arrive here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        updateGoldDisplay();
        if(data != null && data.getExtras() != null && data.getExtras().containsKey("isUpdate") && data.getBooleanExtra("isUpdate", false)){
            refreshUserInfo();
        }
    }


    /**
     * Runs both when the tab is hidden and when it is shown again, so gold is re-read on each
     * switch.
     */
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        Logger.debug("MeTabFragment==onHiddenChanged");
        updateGoldDisplay();
    }

    /**
     * The growing center receives the current level and id, recharge receives the stored gold, and
     * profile edit receives the whole Anchorinfo. Settings and profile edit are started for a
     * result so that onActivityResult can refresh afterwards.
     */
    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.me_grow_center:
                MobclickAgent.onEvent(getActivity(), "me_growUp");
                // Declared in this case but reused by the later cases, since all cases of a switch
                // share one scope.
                Intent intent = new Intent(getActivity(), GrowingCenterActivity.class);
                intent.putExtra("userLevel", anchorInfo.getUserLevel());
                intent.putExtra("userId", anchorInfo.getUserId());
                startActivity(intent);
                break;
            case R.id.me_recharge_button:
                MobclickAgent.onEvent(getActivity(), "me_recharge");
                intent = new Intent(getActivity(), RechargeActivity.class);
                intent.putExtra("gold", getGoldCount());
                // These flags reuse an existing recharge screen in the task instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                getActivity().startActivityForResult(intent, 0);
                break;
            case R.id.me_setting:
                // 设置
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.me_top_layout:
                // 修改个人信息
                intent = new Intent(getActivity(), ChangeUserInfoActivity.class);
                intent.putExtra("anchorinfo", anchorInfo);
                startActivityForResult(intent, 0);
                break;
            case R.id.me_user_levelLayout:
                intent = new Intent(getActivity(), LevelDescribeActivity.class);
                intent.putExtra("levelType", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * The null check covers calls that come before bindViews has assigned scrollView, such as a
     * broadcast arriving right after onCreate.
     */
    @Override
    public void onRefreshViewComplete(){
        super.onRefreshViewComplete();
        if(scrollView != null){
            scrollView.onRefreshComplete();
        }
    }

    /**
     * A success reply replaces anchorInfo with the parcelable "anchorInfo" extra and redraws; a
     * failure only stops the refresh animation. Any exception while redrawing still ends the
     * refresh.
     */
    private class UserInfoReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            if(intent.getAction().equals(AppInfoUtil.getUserInfoSucceedAction(context))){
                try{
                    anchorInfo = (Anchorinfo) intent.getParcelableExtra("anchorInfo");
                    onRefreshViewComplete();
                    updateViews();
                }catch(Exception e){
                    onRefreshViewComplete();
                    Logger.error(e.getMessage());
                }
            }else if(intent.getAction().equals(AppInfoUtil.getUserInfoFailAction(context))){
                onRefreshViewComplete();
            }
        }
    }

    /**
     * Only a "success" state matters: the gold extra is just logged, and the new balance is shown
     * after a fresh user-info request leads to updateViews reading preferences again.
     */
    private class CheckOrderReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            if(intent != null && "checkorder.callback.acion".equals(intent.getAction())){
                // 充值成功
                if("success".equals(intent.getStringExtra("state"))){
                    Logger.debug("===充值回调===", intent.getLongExtra("gold", 0));
                    sendUserInfoBroadcast();
                }
            }
        }
    }
}
