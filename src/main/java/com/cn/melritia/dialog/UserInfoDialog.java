/*
 * Shows a user card in a room: id and name appear at once, and each show fetches details for the
 * userId and roomId through ApiClient. The details fill the avatar, gender, car icon,
 * constellation, city and gag-button label. Each action button closes the dialog and forwards the
 * userId with the name, growingParam or loaded details to a UserActionListener. anchorInfo is the
 * state shared by the loader, fillUserInfo and the gag and detailed-info buttons; it stays null
 * until a successful load. The constructor must set the content view before any view lookup.
 */
package com.cn.melritia.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.util.ToastUtil;
import com.cn.display.Logger;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.Reflect2CarportUtils;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

public class UserInfoDialog extends Dialog {
    /**
     * Public and possibly null when the layout has no mProgressBar view; showProgress checks for
     * null before use.
     */
    public View progressBar;
    private String userId;
    private String roomId;
    private String name;
    private String growingParam;
    /**
     * Null until loadUserInfo parses a response with status 0. The click handlers read it and must
     * cope with null.
     */
    private Anchorinfo anchorInfo;
    private DisplayImageOptions avatarOptions;
    private ImageView avatarView;
    private TextView gagButton;
    private UserActionListener listener;

    public interface UserActionListener {
        void onDetailedInfo(String userId, Anchorinfo info);//进入详细资料界面

        void onGag(String userId, String name);//禁言

        void onCancelGag(String userId, String name);//解禁

        void onKick(String userId, String name);//踢人

        void onPrivateChat(String userId, String name);//私聊
        void onGrowingCenter(String userId, String growingParam);//我的成长
        void onGiveGift(String userId, String name);//赠送礼物
    }

    public UserInfoDialog(Context context, int theme, String userId,
                          String roomId, String name, String growingParam, DisplayImageOptions avatarOptions,
                          UserActionListener listener) {
        super(context, theme);
        this.listener = listener;
        this.userId = userId;
        this.roomId = roomId;
        this.name = name;
        this.avatarOptions = avatarOptions;
        this.growingParam=growingParam;
        // setupWindow sets the content view, so it must run before bindClickListeners and
        // findProgressBar call findViewById.
        setupWindow();
        bindClickListeners();
        findProgressBar();
    }

    private void setupWindow() {
        setContentView(R.layout.dialog_userinfo);
        // 设置window属性
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams a = getWindow().getAttributes();
        // The attributes are written back unchanged, so the window keeps the size set by the theme
        // and layout.
        getWindow().setAttributes(a);
        // Touching outside does not close the card, but the back key still does, since cancelable
        // is true.
        setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
        setCancelable(true);
    }

    private void bindClickListeners() {

        // This local TextView shadows the userId field, which is why the handlers below use
        // UserInfoDialog.this.userId to pass the String id.
        TextView userId=(TextView) findViewById(R.id.personal_info_userId);
        userId.setText(this.userId);
        TextView userName=(TextView) findViewById(R.id.personal_info_name);
        userName.setText(this.name);
        ((RelativeLayout) findViewById(R.id.delete))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        gagButton = (TextView) findViewById(R.id.uPermission_gagRoom);
        // Before details load, or after a failed load, anchorInfo is null and the tap reports
        // onGag. Only a loaded user whose forbid-speak flag is "y" reports onCancelGag. Exceptions
        // are printed and swallowed.
        gagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                    if (listener != null) {
                        if (anchorInfo != null && "y".equals(anchorInfo.getIsForbidSpeak())) {
                            listener.onCancelGag(UserInfoDialog.this.userId, name);
                        } else {
                            listener.onGag(UserInfoDialog.this.userId, name);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((TextView) findViewById(R.id.uPermission_killRoom))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onKick(UserInfoDialog.this.userId, name);
                        }
                    }
                });
        ((TextView) findViewById(R.id.uPermission_go2DetailedInfo))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            // anchorInfo is passed as it stands, so a tap before the load finishes
                            // hands the listener null.
                            listener.onDetailedInfo(UserInfoDialog.this.userId,
                                    anchorInfo);
                        }
                    }
                });
        avatarView = (ImageView) findViewById(R.id.personal_info_avatar);
        ((TextView) findViewById(R.id.uPermission_pChat))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onPrivateChat(UserInfoDialog.this.userId, name);
                        }
                    }
                });
        ((TextView) findViewById(R.id.uGrowing_center))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            // This action passes growingParam as its second argument instead of
                            // the name.
                            listener.onGrowingCenter(UserInfoDialog.this.userId, growingParam);
                        }
                    }
                });
        ((TextView) findViewById(R.id.uPermission_giveUserGift))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onGiveGift(UserInfoDialog.this.userId, name);
                        }
                    }
                });
    }

    /**
     * Does nothing unless both the avatar view and the loaded details exist. The gag label uses
     * the same "y" test as the gag click handler, so the label and the action agree.
     */
    private void fillUserInfo() {
        if (null != avatarView && null != anchorInfo) {
            ImageView userGender = (ImageView) findViewById(R.id.personal_info_sex);// 性别
            TextView userCarportIcons = (TextView) findViewById(R.id.personal_info_car);// 用戶座驾小图标

            TextView constellatory = (TextView) findViewById(R.id.personal_info_constellation);
            if ("y".equals(anchorInfo.getIsForbidSpeak())) {
                gagButton.setText(getContext().getString(R.string.viewer_cancelGag));
            } else {
                gagButton.setText(getContext().getString(R.string.viewer_gag));
            }
            ImageLoader.getInstance().displayImage(anchorInfo.getIcon(), avatarView,
                    avatarOptions);
            // A sex value of 2 shows the female icon; any other value, including unknown ones,
            // shows the male icon.
            if (2 == anchorInfo.getSexInt()) {
                userGender.setImageResource(R.drawable.ic_female);
            } else {
                userGender.setImageResource(R.drawable.ic_male);
            }

            // A car id of "0" means no car, and the car view is left as it is. Otherwise the id is
            // wrapped as an emotion token, for example id 12 becomes "[[12]]".
            // Reflect2CarportUtils turns that token into the displayed car text.
            if (!"0".equals(anchorInfo.getCarId())) {// 有座驾数据
                String emotion = "[[" + anchorInfo.getCarId() + "]]";
                userCarportIcons.setText(Reflect2CarportUtils.getSmiledText(
                        getContext(), emotion));
            }

            constellatory.setText(anchorInfo.getConstellatory());
            TextView userLocation = (TextView) findViewById(R.id.personal_info_location);
            // An empty city hides the location row; a non-empty one shows it with the city name.
            if (StringUtils.isEmpty(anchorInfo.getCity())) {
                userLocation.setVisibility(View.GONE);
            } else {
                userLocation.setVisibility(View.VISIBLE);
                userLocation.setText(anchorInfo.getCity());
            }
        }
    }

    protected void findProgressBar() {
        progressBar = findViewById(R.id.mProgressBar);
    }

    protected void showToast(final String toast) {
        ToastUtil.show(getContext(), toast);
    }

    /**
     * On HONEYCOMB_MR2 and later, visibility is set right away so a fade-in can be seen, alpha
     * animates over the system short animation time, and the end listener applies visibility
     * again. Older versions only toggle visibility. Errors are printed, not thrown.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean visible) {
        try {
            if (progressBar != null && getContext().getResources() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

                    progressBar.setVisibility(visible ? View.VISIBLE
                            : View.GONE);
                    progressBar.animate().setDuration(shortAnimTime)
                            .alpha(visible ? 1 : 0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(visible ? View.VISIBLE
                                                : View.GONE);
                                    }
                                }
                            });
                } else {
                    progressBar.setVisibility(visible ? View.VISIBLE
                            : View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the spinner and requests the user's details for this room. On failure the spinner is
     * simply hidden. On success the same JSON string in args[0] is parsed twice: first as Result
     * to read status, then as Anchorinfo when status is 0. A non-zero status shows the server's
     * decr text as a toast, and a null parse result leaves the view unfilled.
     */
    public void loadUserInfo() {
        showProgress(true);
        ApiClient.getInstance(getContext()).requestAnchorRoomOptional(userId,roomId,new ResponseCallback() {

            @Override
            public void onFailure() {
                showProgress(false);
            }

            @Override
            public void onSuccess(Object... args) {
                try {
                    showProgress(false);
                    // args[0] is cast to String, so the callback must deliver the raw JSON text as
                    // its first argument; a failed cast lands in the catch below.
                    Result statusEntity = JsonUtil.parseJSonObject(
                            Result.class,
                            (String) args[0]);
                    if (statusEntity != null) {
                        if (statusEntity.status == 0) {
                            anchorInfo = JsonUtil.parseJSonObject(
                                    Anchorinfo.class,
                                    (String) args[0]);
                            if (anchorInfo != null) {
                                fillUserInfo();
                            }
                        } else {
                            showToast(statusEntity.decr);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    @Override
    public void show() {
        // The window is shown before the request starts, and each show issues a new request that
        // overwrites anchorInfo when it succeeds.
        super.show();
        loadUserInfo();
    }
}
