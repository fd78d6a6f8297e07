/*
 * Shows a full-width bottom sheet for one comment, with a cancel button and one action button
 * whose action depends on whether the stored uid matches the comment's user id. The constructor
 * must call initWindow to set the layout before bindViews looks up the views. Both the action's
 * click handler and its label read the uid captured once in bindViews. Tapping the action
 * dismisses the sheet first, then calls either onDeleteComment or onReportComment with the comment
 * id.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.melritia.entity.CommentVo;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

public class CommentMoreDialog extends Dialog {

    private CommentMoreListener listener;
    private CommentVo comment;

    public CommentMoreDialog(Context context, int theme, CommentVo comment, CommentMoreListener listener) {
        super(context, theme);
        // A null comment is replaced by an empty CommentVo, so the click handler and label logic
        // can call its getters without their own null checks.
        if (comment == null)
            comment = new CommentVo();
        this.comment = comment;
        this.listener = listener;
        initWindow(context);
        bindViews();
    }

    private void bindViews() {
        TextView confirmBtn = (TextView) findViewById(R.id.confirm);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel);


        // Read once when the dialog is built, so a later change to the saved uid does not affect
        // this instance.
        final String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
                if (listener != null) {
                    // This uses the same uid and comment as the label choice further down, so the
                    // button text and the callback it triggers match.
                    if (uid.equals(comment.getUserId())) {
                        listener.onDeleteComment(comment.getCommentId());
                    } else {
                        listener.onReportComment(comment.getCommentId());
                    }

                }
            }
        });
        if (uid.equals(comment.getUserId())) {
            confirmBtn.setText(getContext().getString(R.string.button_revoked));
        } else {
            confirmBtn.setText(getContext().getString(R.string.live_more_report2Comment));
        }
    }


    public void initWindow(Context context) {
        setContentView(R.layout.dialog_dynamic_more);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The first value of the screen-size pair becomes the window width, so the sheet spans the
        // screen.
        p.width = (Integer) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public interface CommentMoreListener {
        void onReportComment(long commentId);

        void onDeleteComment(long commentId);
    }

}
