/*
 * Shows the end of a PK match. It puts the challenger and the challenged party side by side with
 * their avatars and received totals, and marks the result. A null Chat2ChallengerAll is replaced
 * by a default instance before the views are filled. A tie gives both sides the same icon with no
 * crowns and an empty title. Otherwise the higher total gets the win icon, the crown and its name
 * in the title.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.melritia.entity.im.Chat2ChallengerAll;
import com.cn.melritia.util.SpannableUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

/**
 * 主播PK结束弹出提示
 */
public class PkOverDialog extends Dialog {

    private DisplayImageOptions displayOptions;
    private Chat2ChallengerAll challengeInfo;

    public PkOverDialog(Context context, int theme, Chat2ChallengerAll challengeInfo) {
        super(context, theme);
        // A default object keeps bindViews from dereferencing null.
        this.challengeInfo = challengeInfo == null ? new Chat2ChallengerAll() : challengeInfo;
        initWindow(context);
        initImageOptions();
        bindViews();
    }

    private void initImageOptions() {
        // Round avatars with the default user icon as the placeholder.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();// 构建完成
    }

    /**
     * 通用方法-初始化窗口
     *
     * @param context
     */
    private void initWindow(Context context) {
        this.setContentView(R.layout.dialog_pk_over);

        this.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        layoutParams.width = DisplaySize.getScreenSize(context).first;
        this.getWindow().setAttributes(layoutParams);

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    /**
     * 通用方法-初始化界面控件
     */
    private void bindViews() {
        TextView dismiss = (TextView) findViewById(R.id.live_pk_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView thisAvatar = (ImageView) findViewById(R.id.live_pk_thisAvatar);
        TextView thisReceiveTotal = (TextView) findViewById(R.id.live_pk_thisReceiveTotal);
        ImageView thisWin = (ImageView) findViewById(R.id.live_pk_thisWin);
        ImageView thisCrown = (ImageView) findViewById(R.id.live_pk_thisCrown);

        ImageView challengerAvatar = (ImageView) findViewById(R.id.live_pk_challengerAvatar);
        TextView challengerReceiveTotal = (TextView) findViewById(R.id.live_pk_challengerReceiveTotal);
        ImageView challengerWin = (ImageView) findViewById(R.id.live_pk_challengerWin);
        ImageView challengerCrown = (ImageView) findViewById(R.id.live_pk_challengerCrown);

        TextView pkTitleMsg = (TextView) findViewById(R.id.live_pk_overMsg);

        // The views prefixed with this show the challenger fields, and the views prefixed with
        // challenger show the beChallenger fields.
        ImageLoader.getInstance().displayImage(challengeInfo.challengerAvatar, thisAvatar, displayOptions);
        thisReceiveTotal.setText(String.valueOf(challengeInfo.challengerReceiveTotal));

        ImageLoader.getInstance().displayImage(challengeInfo.beChallengerAvatar, challengerAvatar, displayOptions);
        challengerReceiveTotal.setText(String.valueOf(challengeInfo.beChallengerReceiveTotal));

        // For example, 120 against 120 is a tie. 150 against 90 marks the this side as the winner,
        // and the title uses challengerName.
        if (challengeInfo.challengerReceiveTotal == challengeInfo.beChallengerReceiveTotal) {
            thisWin.setImageResource(R.drawable.pk_planish);
            challengerWin.setImageResource(R.drawable.pk_planish);
            thisCrown.setVisibility(View.GONE);
            challengerCrown.setVisibility(View.GONE);
            pkTitleMsg.setText("");
        } else if (challengeInfo.challengerReceiveTotal > challengeInfo.beChallengerReceiveTotal) {
            thisWin.setImageResource(R.drawable.pk_win);
            thisCrown.setVisibility(View.VISIBLE);
            challengerWin.setImageResource(R.drawable.pk_lose);
            challengerCrown.setVisibility(View.GONE);
            // The title is live_pk_over_msg formatted with the winner's name and then styled by
            // applyOrangeBeforeZai.
            pkTitleMsg.setText(SpannableUtil.applyOrangeBeforeZai(String.format(getContext()
                    .getString(R.string.live_pk_over_msg), challengeInfo.challengerName)));
        } else {
            thisWin.setImageResource(R.drawable.pk_lose);
            thisCrown.setVisibility(View.GONE);
            challengerWin.setImageResource(R.drawable.pk_win);
            challengerCrown.setVisibility(View.VISIBLE);
            pkTitleMsg.setText(SpannableUtil.applyOrangeBeforeZai(String.format(getContext()
                    .getString(R.string.live_pk_over_msg), challengeInfo.beChallengerName)));
        }
    }
}
