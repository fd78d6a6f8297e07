/*
 * Confirms a moderation action on a room user. actionType selects both the action text that is
 * shown and the listener method that confirm calls, and values outside 0 to 4 fall back to the gag
 * action for both. Confirm dismisses and then notifies the listener if one was given, while cancel
 * only dismisses.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.melritia.util.SpannableUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

public class OperateRoomDialog extends Dialog {
    private OperateListener listener;
    private String userName;
    private String targetName;
    /**
     * 0 is gag, 1 removes the gag, 2 is kick, 3 offers manager and 4 takes manager away. Any other
     * value is treated as 0.
     */
    private int actionType;

    public OperateRoomDialog(Context context, int theme, String userName,
                             String targetName, int actionType, OperateListener listener) {
        super(context, theme);
        this.listener = listener;
        this.targetName = targetName;
        this.userName = userName;
        this.actionType = actionType;
        initWindow(context);
        bindViews();
    }

    /**
     * An empty targetName falls back to userName, but only for the displayed text. The listener
     * always receives userName.
     */
    private void bindViews() {
        TextView confirmView = (TextView) findViewById(R.id.confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. With a null listener, confirm
                // only closes it.
                dismiss();
                if (listener != null) {
                    notifyListener();
                }
            }
        });

        TextView cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView contentView = (TextView) findViewById(R.id.operateRoom_dialog_content);
        if (StringUtils.isEmpty(targetName)) {
            targetName = userName;
        }
        String action = getActionText();
        // The content text is highlighted by applyPinkSuffixSpan over a length of the action text
        // plus one character.
        contentView.setText(SpannableUtil.applyPinkSuffixSpan(String.format(getContext()
                .getString(R.string.operateRoom_dialog_noPermission_name), targetName, action), action.length() + 1));

        TextView hintView = (TextView) findViewById(R.id.operateRoom_dialog_hint);
        hintView.setText(String.format(getContext().getString(R.string.operateRoom_dialog_noPermission_hint)
                , action));
    }

    private void initWindow(Context context) {
        this.setContentView(R.layout.dialog_operate_room);

        this.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        layoutParams.width = (DisplaySize.getScreenSize(context).first - 100);
        this.getWindow().setAttributes(layoutParams);

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    /**
     * Returns the string for actionType. Unknown values get the gag text, which matches what
     * notifyListener does for them.
     */
    private String getActionText() {
        String action;
        switch (actionType) {
            case 0:
                action = getContext().getString(R.string.viewer_gag);
                break;
            case 1:
                action = getContext().getString(R.string.viewer_cancelGag);
                break;
            case 2:
                action = getContext().getString(R.string.viewer_kick);
                break;
            case 3:
                action = getContext().getString(R.string.viewer_offer_manage);
                break;
            case 4:
                action = getContext().getString(R.string.viewer_takeDown_manage);
                break;
            default:
                action = getContext().getString(R.string.viewer_gag);
                break;
        }
        return action;
    }

    /**
     * Called only when the listener is non-null, and passes userName to the method chosen by
     * actionType.
     */
    private void notifyListener() {
        switch (actionType) {
            case 0:
                listener.onGag(userName);
                break;
            case 1:
                listener.onCancelGag(userName);
                break;
            case 2:
                listener.onKick(userName);
                break;
            case 3:
                listener.onOfferManage(userName);
                break;
            case 4:
                listener.onTakeDownManage(userName);
                break;
            default:
                listener.onGag(userName);
                break;
        }
    }

    /**
     * Implemented by the caller to carry out the confirmed action for the given user.
     */
    public interface OperateListener {

        public void onGag(String target);

        public void onCancelGag(String target);

        public void onKick(String target);

        public void onOfferManage(String target);

        public void onTakeDownManage(String target);
    }
}
