/*
 * Shared registration steps for subclasses: an agreement prompt with a toggleable check icon, a
 * code check and the account creation call. verifyCode sends the account and code to the server
 * and continues into register only when the response status is 0. register parses the reply as
 * both Result and UserBaseInfo, stores the user in MelritiaApplication and reports through the
 * host activity's OnLoginListener. Both calls show the progress view before the request and hide
 * it in each callback, and onAttach must have set callback before register succeeds.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.WebviewActivity;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.listener.OnLoginListener;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.SpannableUtil;
import com.ymts.wwzb.R;

/**
 * 注册Fragment的基类
 */
public class RegisterBaseFragment extends YFragmentV4 {
    /**
     * Set in onAttach. The host activity must implement OnLoginListener, otherwise attaching throws
     * ClassCastException.
     */
    public OnLoginListener callback;
    /**
     * Starts true to match the agree icon first drawn by setAgreementText; subclasses check it
     * before submitting.
     */
    public boolean agreed = true;

    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebviewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The prompt's first character is covered by an icon span. Tapping the link part opens the
     * agreement page in WebviewActivity, and tapping elsewhere flips agreed and swaps the icon.
     */
    public void setAgreementText(final TextView textView) {
        SpannableStringBuilder agreementText = SpannableUtil.makeCallbackClickableText(getString(R.string.new_register_agree_prompt), new SpannableUtil.SpanCallback() {
            @Override
            public void onLinkClick() {
                openUrl(getString(R.string.about_content_agreement));
            }

            @Override
            public void onTextClick(SpannableStringBuilder ssb) {
                // The icon span is reset over the same 0..1 range on each tap, and the text is set
                // again so the TextView redraws.
                if (agreed) {
                    ssb.setSpan(SpannableUtil.createRegisterDisagreeIcon(getActivity()), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    agreed = false;
                } else {
                    ssb.setSpan(SpannableUtil.createRegisterAgreeIcon(getActivity()), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    agreed = true;
                }
                textView.setText(ssb);
            }
        });

        agreementText.setSpan(SpannableUtil.createRegisterAgreeIcon(getActivity()), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(agreementText);
        // LinkMovementMethod is needed for the clickable spans to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * 校验验证码
     *
     * @param userName  用户名
     * @param pwd       密码
     * @param code      验证码
     * @param isPhoneNo 是否是手机号
     */
    public void verifyCode(final String userName, final String pwd, final String code, final boolean isPhoneNo) {
        showProgress(true);
        // On a network failure only the progress view is hidden; no message is shown.
        ApiClient.getInstance(getActivity()).requestCodeByAccount(userName,code, isPhoneNo , new ResponseCallback() {
            @Override
            public void onFailure() {
                showProgress(false);
            }

            @Override
            public void onSuccess(Object... args) {
                try {
                    showProgress(false);
                    // A null result means the reply could not be parsed as Result. Status 0 moves
                    // on to register with the same arguments; other statuses show the server's
                    // decr text.
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class,(String) args[0]);

                    if (result == null) {
                        showToast(R.string.toast_checkCode_fail);
                    } else {
                        // 响应成功
                        if (result.status == 0) {
                            register(userName, pwd, code, isPhoneNo);
                        } else {
                            showToast( result.decr);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while casting or parsing args[0] is only logged, so the user
                    // gets no toast in that case.
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    //注册的结果返回
    public void register(final String userName, final String pwd, String code, final boolean isPhoneNo) {
        showProgress(true);
        ApiClient.getInstance(getActivity()).requestLoginWithCode(userName, pwd, code ,isPhoneNo, new ResponseCallback() {
            @Override
            public void onFailure() {
                showProgress(false);
            }

            @Override
            public void onSuccess(Object... args) {
                try {
                    showProgress(false);
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class,(String) args[0]);
                    // The same JSON reply is parsed twice, once for the status fields and once for
                    // the user data.
                    UserBaseInfo userbaseInfo = (UserBaseInfo) JsonUtil.parseJSonObject(UserBaseInfo.class,(String) args[0]);
                    if (result == null || userbaseInfo == null) {

                        // When only the user data is missing, the server's own message is shown
                        // instead of the generic failure text.
                        if (result != null) {
                            showToast( result.decr);
                        } else {
                            showToast(R.string.toast_register_fail);
                        }
                    } else {
                        // 响应成功
                        if (result.status == 0) {
                            showToast(R.string.toast_register_succeed);
                            MelritiaApplication.setUserBaseInfo(userbaseInfo);
                            // callback is set in onAttach; this hands the login details and the
                            // new user id to the host activity.
                            callback.showLoginResult(userName, pwd, isPhoneNo, userbaseInfo.getUserId());
                        } else {
                            showToast( result.decr);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (OnLoginListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's string in the message so the failing host is named.
            throw new ClassCastException(activity.toString() + "未实现ResultLoginCallback接口");
        }
    }
}
