/*
 * Runs draws for the user: an account draw with one button, or a score draw with buttons for 1, 10
 * or 100 pulls, chosen by the layout id passed through newInstance. onCreate reads the cached
 * score and the layout id. onCreateView inflates that layout and wires only its views; for the
 * score layout it also asks the server for the current score. Each click disables its buttons,
 * shows progress and sends a request through ApiClient. The callback re-enables the buttons,
 * parses the JSON into a Result plus a payload object, and shows a dialog or a toast, while the
 * shared score field is written back to UserInfoPrefs after each success.
 */
package com.cn.melritia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.dialog.AccountDrawGainDialog;
import com.cn.melritia.dialog.ScoreDrawGainDialog;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.LotteryCodeVo;
import com.cn.melritia.entity.LotteryVo;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

public class MeDrawFragment extends YFragmentV4 implements View.OnClickListener {
    /**
     * Layout resource taken from the arguments; it decides which group of view fields gets
     * assigned, so the fields of the other layout stay null.
     */
    private int layoutId;
    private TextView accountDrawButton;
    private TextView scoreText;
    private TextView smokeOnceButton;
    private TextView smokeTenButton;
    private TextView smokeHundredButton;

    /**
     * Last known score, loaded from prefs at creation and replaced by the server's point value
     * after a load or a draw.
     */
    private long score;

    /**
     * Stores the layout id under "fragmentLayout" in the arguments bundle, which onCreate reads
     * back; arguments are kept when the system recreates the fragment.
     */
    public static MeDrawFragment newInstance(int layoutId) {
        MeDrawFragment fragment = new MeDrawFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragmentLayout", layoutId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists so that refreshScoreText can show the cached value until
        // loadScore returns.
        score = UserInfoPrefs.getInstance(getActivity()).getLong("score");
        // Needs the bundle set by newInstance; a fragment built any other way has no arguments and
        // fails here.
        layoutId = getArguments().getInt("fragmentLayout");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        initView(view);
        initProgressBar(view);
        return view;
    }

    // The same fragment serves both the score draw and the account draw layouts.
    private void initView(View view) {
        // Any layout other than fragment_score_draw is treated as the account layout, so it must
        // contain account_draw_bg, account_draw_btn and account_draw_explain.
        if (layoutId == R.layout.fragment_score_draw) {
            initScoreDrawViews(view);
            loadScore();
        } else {
            initAccountDrawViews(view);
        }
    }

    private void initAccountDrawViews(View view) {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.account_draw_bg);
        setLayoutBackground(layout, R.drawable.account_draw_bg);

        accountDrawButton = (TextView) view.findViewById(R.id.account_draw_btn);

        accountDrawButton.setOnClickListener(this);

        TextView accountDrawExplain = (TextView) view.findViewById(R.id.account_draw_explain);
        String explain1 = getString(R.string.account_draw_explain_context_1);
        String explain2 = getString(R.string.account_draw_explain_context_2);
        String explain3 = getString(R.string.account_draw_explain_context_3);
        SpannableStringBuilder builder = new SpannableStringBuilder(explain1);
        builder.append(explain2);
        builder.append(explain3);
        // If explain1 has 10 characters and explain2 has 5, the span covers indices 10 to 15,
        // which is exactly explain2; the exclusive flags keep text typed at either edge uncolored.
        int explain1Length = explain1.length();
        // Highlight the middle part of the explanation in red
        builder.setSpan(new ForegroundColorSpan(Color.RED), explain1Length, explain1Length + explain2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        accountDrawExplain.setText(builder);
    }

    private void initScoreDrawViews(View view) {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.score_draw_bg);
        scoreText = (TextView) view.findViewById(R.id.score_draw_score);
        smokeOnceButton = (TextView) view.findViewById(R.id.score_draw_smokeOnce);
        smokeTenButton = (TextView) view.findViewById(R.id.score_draw_smokeTen);
        smokeHundredButton = (TextView) view.findViewById(R.id.score_draw_smokeHundred);

        smokeOnceButton.setOnClickListener(this);
        smokeTenButton.setOnClickListener(this);
        smokeHundredButton.setOnClickListener(this);

        setLayoutBackground(layout, R.drawable.score_draw_bg);
        refreshScoreText();
    }

    private void setLayoutBackground(RelativeLayout layout, int resId) {
        // setBackground exists from API 16; older devices take the same bitmap drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(new BitmapDrawable(getResBitmap(resId)));
        } else {
            layout.setBackgroundDrawable(new BitmapDrawable(getResBitmap(resId)));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the ids of the inflated layout have this listener, and any other id does nothing.
        switch (v.getId()) {
            case R.id.account_draw_btn:
                drawAccount();
                break;
            case R.id.score_draw_smokeOnce:
                drawScore(1);
                break;
            case R.id.score_draw_smokeTen:
                drawScore(10);
                break;
            case R.id.score_draw_smokeHundred:
                drawScore(100);
                break;
        }
    }

    private void drawAccount() {
        // Disabling the button before the request stops a second tap from starting a parallel
        // draw; both callbacks turn it back on.
        setAccountButtonEnabled(false);
        showProgress(true);
        final String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        final String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();

        ApiClient.getInstance(getActivity()).requestSessionTail(uid, sessionId, new ResponseCallback() {
            @Override
            public void onSuccess(Object... jsonString) {
                try {
                    setAccountButtonEnabled(true);
                    showProgress(false);

                    // The same JSON is parsed twice, once as a Result for status and message and
                    // once as the payload. A null Result shows a generic failure, status 0 with a
                    // payload opens the dialog, and anything else shows the server's decr text.
                    // Exceptions are only logged, and the buttons are already re-enabled by then.
                    String json = (String) jsonString[0];
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class, json);
                    LotteryCodeVo codeVo = (LotteryCodeVo) JsonUtil.parseJSonObject(LotteryCodeVo.class, json);

                    if (result == null) {
                        showToast(R.string.lottery_fail);
                    } else if (result.status == 0 && codeVo != null) {
                        new AccountDrawGainDialog(getActivity(), R.style.Theme_dialog_gray, codeVo.getResultMsg()).show();
                    } else {
                        showToast(result.decr);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                // A failed request only restores the UI; the user gets no message.
                setAccountButtonEnabled(true);
                showProgress(false);
            }
        });
    }

    /**
     * smokeNumber is the pull count from onClick (1, 10 or 100) and is sent unchanged to
     * requestLottery.
     */
    private void drawScore(final int smokeNumber) {
        setSmokeButtonsEnabled(false);
        showProgress(true);
        final String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        final String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();

        ApiClient.getInstance(getActivity()).requestLottery(uid, sessionId, smokeNumber, new ResponseCallback() {
            @Override
            public void onSuccess(Object... jsonString) {
                try {
                    setSmokeButtonsEnabled(true);
                    showProgress(false);

                    String json = (String) jsonString[0];
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class, json);
                    LotteryVo lotteryVo = (LotteryVo) JsonUtil.parseJSonObject(LotteryVo.class, json);

                    if (result == null) {
                        showToast(R.string.lottery_fail);
                    } else if (result.status == 0 && lotteryVo != null) {
                        new ScoreDrawGainDialog(getActivity(), R.style.Theme_dialog_gray, lotteryVo.getShowMsg(), lotteryVo.getResult()).show();
                        // The dialog appears for every successful draw, but a prize is processed
                        // only when the result value is non-zero.
                        if (lotteryVo.getResult() != 0) {
                            handlePrize(lotteryVo.getPrizeType());
                        }
                        // The score is taken from the server rather than computed here. For
                        // example, a returned point value of 90 is shown and stored as 90 whatever
                        // the count drawn.
                        score = lotteryVo.getPoint();
                        refreshScoreText();
                        UserInfoPrefs.getInstance(getActivity()).putLong("score", score);
                    } else {
                        showToast(result.decr);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                setSmokeButtonsEnabled(true);
                showProgress(false);
            }
        });
    }

    // Refreshes whichever data the won prize type affects.
    private void handlePrize(int prizeType) {
        // Types 1 and 4 both ask the service for the knapsack gift list, 2 and 5 broadcast a
        // user-info refresh, and 3 asks for car info. Other types do nothing.
        switch (prizeType) {
            case 1:
                requestInfoFromService("com.cn.get.gift.info.knapsack");
                break;
            case 2:
            case 5:
                Intent intent = new Intent();
                // The action comes from AppInfoUtil, so the broadcast reaches receivers registered
                // for this app's user-info action.
                intent.setAction(AppInfoUtil.getUserInfoAction(getActivity()));
                getActivity().sendBroadcast(intent);
                break;
            case 3:
                requestInfoFromService("com.cn.get.car.info");
                break;
            case 4:
                requestInfoFromService("com.cn.get.gift.info.knapsack");
                break;
        }
    }

    /**
     * Starts TimerUpdateService with a boolean extra keyed by the action string; it sends no
     * broadcast.
     */
    public void requestInfoFromService(String action) {
        Logger.debug(new Object[]{"sendBroadcast2GetGiftOrCarInfoList", action});
        Intent intent = new Intent(getActivity(), TimerUpdateService.class);
        // The action string itself is the extra key, so the two service requests differ only in
        // which key is set to true.
        intent.putExtra(action, true);
        getActivity().startService(intent);
    }

    /**
     * The catch logs instead of crashing, for example on a NullPointerException when the button
     * was never assigned because the score layout was inflated.
     */
    private void setAccountButtonEnabled(boolean enable) {
        try {
            accountDrawButton.setEnabled(enable);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Same guard as for the account button: with the account layout these three fields are null
     * and the error is only logged.
     */
    private void setSmokeButtonsEnabled(boolean enable) {
        try {
            smokeOnceButton.setEnabled(enable);
            smokeTenButton.setEnabled(enable);
            smokeHundredButton.setEnabled(enable);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Asks the server for the current score through requestSessionEnd. It runs once when the score
     * layout is built and never disables any buttons.
     */
    private void loadScore() {
        showProgress(true);
        final String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        final String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();

        ApiClient.getInstance(getActivity()).requestSessionEnd(uid, sessionId, new ResponseCallback() {
            @Override
            public void onSuccess(Object... jsonString) {
                try {
                    showProgress(false);

                    String json = (String) jsonString[0];
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class, json);
                    LotteryVo lotteryVo = (LotteryVo) JsonUtil.parseJSonObject(LotteryVo.class, json);

                    if (result != null) {
                        // Only status 0 with a parsed payload updates the score. Other statuses
                        // and a null Result are ignored silently, leaving the cached score on
                        // screen.
                        switch (result.status) {
                            case 0:
                                if (lotteryVo != null) {
                                    score = lotteryVo.getPoint();
                                    UserInfoPrefs.getInstance(getActivity()).putLong("score", score);
                                    refreshScoreText();
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                // On failure the cached score from onCreate stays displayed.
                showProgress(false);
            }
        });
    }

    private void refreshScoreText() {
        try {
            // The string resource is a format pattern with one placeholder; a score of 250 is
            // passed as "250". The catch covers a null scoreText or getString throwing once the
            // fragment is detached.
            scoreText.setText(String.format(getString(R.string.score_draw_score), String.valueOf(score)));
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }
}
