/*
 * Shows a red packet at full screen width, with the given name in two views, an open button that
 * plays an animation, and buttons for what to do next. Clicking open disables the button and
 * builds an animator set with RedPacketAnimator. It then listens on the set's second child: that
 * child's start reports onOpenStarted, and its end re-enables the button and reports
 * onOpenFinished. Callers switch to the second layout with showNotOpened, which labels the
 * attention button according to type. Every close goes through the overridden dismiss, which
 * reports onDismissed after the window closes.
 */
package com.cn.jalletor.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.jalletor.R;
import com.cn.jalletor.util.RedPacketAnimator;

/**
 * 打开红包对话框
 */
public class OpenRedPacketDialog extends Dialog
{
    private TextView            attentionButton;
    private TextView            lookButton;
    private int                 type       = 0;                                                                               // 类型，1 时显示发送按钮，否则显示关注按钮
    private TextView            notReceiveHint;
    /**
     * Null until the first open click, and set back to null by cancelAnimation; each click
     * replaces it with a newly built set.
     */
    private AnimatorSet         openAnimator; // 打开动画
    private String              name;
    /**
     * May be null; every callback site checks it before calling.
     */
    public OpenRedPacketListener listener;
    private LinearLayout        openedLayout;
    private LinearLayout        notOpenLayout;


    /**
     * Fields are assigned before initViews because the name views and the attention handler read
     * name and type. initWindow must run first so that findViewById has a content view to search.
     */
    public OpenRedPacketDialog(Context context, int style, String lovedName, int typeValue, OpenRedPacketListener openListener)
    {
        super(context, style);
        listener = openListener;
        name = lovedName;
        type = typeValue;
        initWindow(context);
        initViews();
    }


    private void initWindow(Context context)
    {
        setContentView(R.layout.red_packets_dialog_open);
        getWindow().setGravity(Gravity.CENTER);
        // 修改dialog的大小
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        Pair<Integer, Integer> pixelPair = DisplaySize.getScreenSize(context);
        // Only the width is forced to the screen width; the height keeps whatever the window
        // attributes already hold.
        params.width = pixelPair.first;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }


    private void initViews()
    {
        openedLayout = (LinearLayout) findViewById(R.id.red_packets_openedLayout);
        notOpenLayout = (LinearLayout) findViewById(R.id.red_packets_openNotLayout);
        // The not-opened layout starts hidden, so only the opened layout shows until showNotOpened
        // swaps them.
        notOpenLayout.setVisibility(View.GONE);
        // 设置删除按钮
        ImageView imageView_back = (ImageView) findViewById(R.id.red_packets_delete);
        imageView_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dismiss();
            }
        });
        // 设置用户头像
        ImageView avatarView = (ImageView) findViewById(R.id.red_packets_avatar);
        ImageView avatarView2 = (ImageView) findViewById(R.id.red_packets_avatar2);
        // Hook for subclasses; the base body is empty. It runs inside the superclass constructor,
        // before any subclass constructor body.
        loadAvatars(avatarView, avatarView2);
        // 设置名字
        TextView nameView = (TextView) findViewById(R.id.red_packets_name);
        nameView.setText(name);
        // The same name goes into a second view, so it shows in either layout.
        nameView = (TextView) findViewById(R.id.red_packets_name2);
        nameView.setText(name);
        // 设置打开按钮
        final TextView openButton = (TextView) findViewById(R.id.red_packets_open);
        openButton.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public void onClick(View arg0)
            {
                // Disabling stops a second click from building another animator while one is
                // running; onAnimationEnd turns it back on.
                openButton.setEnabled(false);
                openAnimator = RedPacketAnimator.createOpenAnimator(openButton);
                // Callbacks follow the timing of child index 1, not of the whole set, so the set
                // must have at least two children or get(1) throws.
                Animator animator = openAnimator.getChildAnimations().get(1);
                animator.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator arg0)
                    {
                        if (listener != null)
                        {
                            listener.onOpenStarted();
                        }
                    }


                    @Override
                    public void onAnimationEnd(Animator arg0)
                    {
                        openButton.setEnabled(true);
                        if (listener != null)
                        {
                            listener.onOpenFinished();
                        }
                    }


                    @Override
                    public void onAnimationCancel(Animator arg0)
                    {
                    }


                    @Override
                    public void onAnimationRepeat(Animator arg0)
                    {
                    }

                });
                openAnimator.start();

            }
        });
        // 设置关注按钮
        attentionButton = (TextView) findViewById(R.id.red_packets_attention_btn);
        attentionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // dismiss runs first and itself reports onDismissed, so the listener hears
                // onDismissed before onSend or onAttention.
                dismiss();
                // type 1 reports onSend and any other value reports onAttention, matching the
                // label showNotOpened gives this button.
                if (type == 1)
                {
                    if (listener != null)
                    {
                        listener.onSend();
                    }
                }
                else
                {
                    if (listener != null)
                    {
                        listener.onAttention();
                    }
                }
            }
        });
        // 设置去看按钮
        lookButton = (TextView) findViewById(R.id.red_packets_look);
        lookButton.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public void onClick(View arg0)
            {
                // Unlike the attention button, this one leaves the dialog open.
                if (listener != null)
                {
                    listener.onLook();
                }
            }
        });
        notReceiveHint = (TextView) findViewById(R.id.red_packets_notReceive_hint);
    }


    /**
     * Listeners are removed from the set before cancel, so cancelling delivers no set-level
     * callbacks. With no animation started it only leaves the field null.
     */
    public void cancelAnimation()
    {
        if (openAnimator != null)
        {
            openAnimator.removeAllListeners();
            openAnimator.cancel();
        }
        openAnimator = null;
    }


    public void loadAvatars(ImageView avatarView1, ImageView avatarView2)
    {}


    /**
     * The argument is shown as given; nothing is formatted around it.
     */
    public void showNotReceiveHint(String name)
    {
        notReceiveHint.setText(name);
    }


    /** 隐藏已打开布局，显示未打开布局 */
    public void showNotOpened()
    {
        openedLayout.setVisibility(View.GONE);
        notOpenLayout.setVisibility(View.VISIBLE);
        // For example, type 1 gives the send label and type 0 gives the attention label.
        if (type == 1)
        {
            attentionButton.setText(getContext().getString(R.string.red_packets_rank_btn_send));
        }
        else
        {
            attentionButton.setText(getContext().getString(R.string.red_packets_rank_btn_attention));
        }
    }


    @Override
    public void dismiss()
    {
        // The window closes first, and only then is the listener told.
        super.dismiss();
        if (listener != null)
        {
            listener.onDismissed();
        }
    }

    /**
     * Callers must implement all six methods; onOpenStarted and onOpenFinished come from the open
     * animation, and the rest come from the buttons and from dismiss.
     */
    public interface OpenRedPacketListener
    {
        public void onOpenStarted();


        public void onOpenFinished();


        public void onAttention();


        public void onSend();


        public void onLook();


        public void onDismissed();
    }
}
