/*
 * Live-room leaderboard panel: four ScoreboardFragment tabs in a pager, plus a line showing the
 * current user's contribution to the room with a spinning refresh icon. onCreate reads userId and
 * roomId, builds tabs for "d", "w", "m" and "t", and loads the rotation animation. onCreateView
 * uses a themed inflater to wire the pager, indicator, refresh icon and level-description link,
 * and shows a zero value. onActivityCreated then calls refreshIntimacy, which spins and disables
 * the icon and waits 800 ms. After that wait it either calls fetchIntimacy or restores the icon
 * when the user is not logged in or an id is missing. fetchIntimacy re-enables the icon after
 * success or failure, and on status 0 shows total gold as on-list text.
 */
package com.cn.melritia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.activity.LevelDescribeActivity;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.OnlineUserInfo;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.SpannableUtil;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.custom.view.YViewPagerSmartScroll;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.nineshowslibrary.viewpagerindicator.TabPageIndicator;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class AllScoreboard2LiveFragment extends YFragmentV4 {
    private String[] tabTitles;
    /**
     * Built once in onCreate; every view created by onCreateView passes this same list to a new
     * adapter.
     */
    private List<Fragment> tabFragments;
    private String roomId;
    private TextView numberTextView;
    private ImageView imageView;
    private Animation loadAnimation;
    /**
     * Pager adapter over a fixed fragment list and its title array.
     */
    class ScoreboardPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager mFragmentManager;
        private List<Fragment> mFragments;
        private String[] mTitles;
        public ScoreboardPagerAdapter(FragmentManager fm,List<Fragment> fragments,String[] titles) {
            super(fm);
            mFragmentManager = fm;
            mFragments = fragments;
            mTitles = titles;
        }
        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed on a data-set
            // change and recreate it instead of reusing the old one.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the lookup inside the array if there are fewer titles than pages;
            // with 4 pages and 3 titles, position 3 uses title 0.
            return mTitles[position % mTitles.length];
        }

    }

    public static AllScoreboard2LiveFragment newInstance(String userId,String roomId){
        AllScoreboard2LiveFragment f = new AllScoreboard2LiveFragment();
        Bundle args = new Bundle();
        args.putString("userId",userId);
        args.putString("roomId",roomId);
        f.setArguments(args);
        return f;
    }
    /**
     * number is formatted into one of two strings chosen by isOnTheList. The guards skip the
     * update when the view is not built or the fragment is detached.
     */
    private void showIntimacy(String number,boolean isOnTheList){
        try {
            if (numberTextView!=null&&getResources()!=null&&getActivity()!=null){
                if (isOnTheList){
                    numberTextView.setText(SpannableUtil.applyTwoToneText(String.format(getString(R.string.live_scoreboard_intimacy_OnTheList),number)));
                }else {
                    numberTextView.setText(SpannableUtil.applyTwoToneText(String.format(getString(R.string.live_scoreboard_intimacy),number)));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void refreshIntimacy() {
        if (imageView!=null){
            // uid is read now so the delayed runnable uses the value from the moment of the tap.
            final String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
            imageView.startAnimation(loadAnimation);
            // Disabled while spinning to block repeat taps; the delayed branch below or the fetch
            // callbacks re-enable it.
            imageView.setEnabled(false);
            if (MemberPrefs.getInstance(getActivity()).getIfUserLogin()&&!StringUtils.isEmpty(uid)&&!StringUtils.isEmpty(roomId)){

                // The Handler posts to the calling thread's looper, and the 800 ms delay keeps the
                // spin visible before the request is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchIntimacy(uid);
                    }
                },800);

            }else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView!=null){
                            imageView.setEnabled(true);
                            imageView.clearAnimation();
                        }
                    }
                },800);

            }
        }

    }

    public void fetchIntimacy(String uid) {

        // Requests the contribution of uid in roomId; both callbacks stop the spin first.
        ApiClient.getInstance(getActivity()).requestAnchorContribution(uid, roomId, new ResponseCallback() {
            @Override
            public void onFailure() {
                try {
                    if (imageView!=null){
                        imageView.setEnabled(true);
                        imageView.clearAnimation();
                    }

                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onSuccess(Object... args) {
                try {
                    if (imageView!=null){
                        imageView.setEnabled(true);
                        imageView.clearAnimation();
                    }
                    // args[0] is taken as the raw JSON text, which is parsed twice: once into
                    // Result for status and message, once into OnlineUserInfo for the totals.
                    String content = (String) args[0];
                    Result result = JsonUtil.parseJSonObject(Result.class, content);
                    OnlineUserInfo onlineUserInfo = JsonUtil.parseJSonObject(OnlineUserInfo.class, content);
                    if (result!=null){

                        // Status 0 shows the total gold with the on-list wording, so a totalGold
                        // of 1500 is formatted in as "1500"; any other status shows result.decr as
                        // a toast.
                        if (result.status == 0) {
                            if (onlineUserInfo!=null){
                                showIntimacy(onlineUserInfo.getTotalGold()+"",true);
                            }
                        }else {

                            showToast(result.decr);
                        }

                    }


                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imageView is set and the first refresh starts without a tap.
        refreshIntimacy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getArguments().getString("userId");
        roomId = getArguments().getString("roomId");

        tabTitles = getResources().getStringArray(R.array.rankArray2Live);
        tabFragments = new ArrayList<Fragment>();
        // Tab order is d, w, m, t, and titles from rankArray2Live are matched to these pages by
        // position.
        tabFragments.add(ScoreboardFragment.newInstance("d", userId,roomId));
        tabFragments.add(ScoreboardFragment.newInstance("w", userId,roomId));
        tabFragments.add(ScoreboardFragment.newInstance("m", userId,roomId));
        tabFragments.add(ScoreboardFragment.newInstance("t", userId,roomId));

        loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_center_to_scoreboard);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with StyledIndicators2 so the tab indicator uses that style
        // without changing the activity's theme.
        LayoutInflater contextThemeWrapper = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StyledIndicators2));
        View view = contextThemeWrapper.inflate(R.layout.layout_all_scoreboard_2_live,container,false);
        // The child fragment manager is used because the tab pages are nested inside this
        // fragment.
        ScoreboardPagerAdapter scoreboardPagerAdapter = new ScoreboardPagerAdapter(getChildFragmentManager(), tabFragments, tabTitles);
        YViewPagerSmartScroll viewPager = (YViewPagerSmartScroll) view.findViewById(R.id.pager);
        viewPager.setAdapter(scoreboardPagerAdapter);
        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // The panel opens on the second tab, the "w" scoreboard.
        indicator.setCurrentItem(1);
        // A limit of 3 keeps all four pages alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        numberTextView = (TextView) view.findViewById(R.id.live_scoreboard_intimacy);
        imageView = (ImageView) view.findViewById(R.id.live_scoreboard_intimacy_update);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshIntimacy();
            }
        });
        // Placeholder text shown until the first fetch succeeds.
        showIntimacy("0",false);
        TextView tvBottomPrompt = (TextView) view.findViewById(R.id.live_scoreboard_top_prompt);
        tvBottomPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LevelDescribeActivity.class);
                // levelType 0 is passed to LevelDescribeActivity when the prompt is tapped.
                intent.putExtra("levelType",0);
                startActivity(intent);
            }
        });
        return view;
    }
}
