/*
 * Bottom-anchored, full-width dialog where the user enters a packet count and a total amount to
 * send. Both are checked against the current balance before the listener's onSend receives them.
 * The recharge link and the two history links close the dialog and then call their listener
 * method, and every dismissal also reports onDismiss. The constructor must run setupWindow,
 * initViews and setBalance in that order: views exist only after the layout is set, and setBalance
 * writes into a view that initViews finds. showProgress toggles a progress bar that starts hidden.
 */
package com.cn.jalletor.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.util.ToastUtil;
import com.cn.jalletor.R;

public class SendRedpacketDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView totalMoneyView;

    /**
     * Never negative after setBalance, which clamps values below zero to 0.
     */
    public long balance = 0; //余额
    public SendDialogListener listener;

    public SendRedpacketDialog(Context context, int theme, long val, SendDialogListener listener) {
        super(context, theme);
        this.listener = listener;
        setupWindow(context);
        initViews();
        setBalance(val);
    }

    private void setupWindow(Context context) {
        setContentView(R.layout.red_packets_dialog_send);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is the first element of the screen-size pair, so the dialog spans that width.
        lp.width = (Integer) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void initViews() {
        ImageView deleteBtn = (ImageView) findViewById(R.id.red_packets_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        final EditText sendCountEdit = (EditText) findViewById(R.id.red_packets_send_count);
        // On gaining focus, any selection collapses to its end, so typing continues from there.
        sendCountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Editable editable = sendCountEdit.getText();
                    Selection.setSelection(editable, Selection.getSelectionEnd(editable));
                }
            }
        });
        final EditText sendMoneyEdit = (EditText) findViewById(R.id.red_packets_send_money);
        sendMoneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Editable editable = sendMoneyEdit.getText();
                    Selection.setSelection(editable, Selection.getSelectionEnd(editable));
                }
            }
        });

        TextView sendRedpacketBtn = (TextView) findViewById(R.id.red_packets_send_btn);
        sendRedpacketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that cannot be parsed, such as a count of 3000000000 which exceeds int
                // range, throws NumberFormatException from sendRedpacket and shows the overflow
                // toast.
                try {
                    String sendCount = sendCountEdit.getText().toString().trim();
                    String sendMoney = sendMoneyEdit.getText().toString().trim();
                    sendRedpacket(sendCount, sendMoney);
                } catch (NumberFormatException e) {
                    showToast(R.string.red_packets_send_money_overflow);
                }
            }
        });

        totalMoneyView = (TextView) findViewById(R.id.red_packets_totalMoney);
        TextView rechargeTv = (TextView) findViewById(R.id.red_packets_recharge);
        // Underlined and anti-aliased so the text reads as a link.
        rechargeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rechargeTv.getPaint().setAntiAlias(true);
        rechargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecharge();
            }
        });
        TextView sendHistoryTv = (TextView) findViewById(R.id.red_packets_send_history);
        sendHistoryTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        sendHistoryTv.getPaint().setAntiAlias(true);
        sendHistoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSendHistory();
            }
        });
        TextView receiveHistoryTv = (TextView) findViewById(R.id.red_packets_receive_history);
        receiveHistoryTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        receiveHistoryTv.getPaint().setAntiAlias(true);
        receiveHistoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReceiveHistory();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.red_packets_mProgressBar);
        // Hidden until showProgress(true).
        progressBar.setVisibility(View.GONE);
    }

    public long getBalance() {
        return balance;
    }

    protected void showToast(int resName) {
        try {
            ToastUtil.show(getContext(), getContext().getResources().getString(resName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBalance(long val) {
        balance = val;
        // A negative value, for example -20, is stored and shown as 0.
        if (balance < 0) {
            balance = 0;
        }
        String balanceFormat = getContext().getString(R.string.red_packets_balance);
        totalMoneyView.setText(String.format(balanceFormat, balance));
    }


    public void sendRedpacket(String sendCount, String sendMoney) {
        // Checks run in order and stop at the first failure. The count must be non-empty, have no
        // leading zero and be at least 1. The money must be non-empty, have no leading zero and be
        // at least 50. The count may not exceed the money, and the money may not exceed the
        // balance. For example, count 3, money 100 and balance 80 pass the first three checks and
        // fail on balance.
        if (sendCount.isEmpty() || sendCount.startsWith("0") || Integer.parseInt(sendCount) < 1) {
            showToast(R.string.red_packets_send_count_hint);
            return;
        } else if (sendMoney.isEmpty() || sendMoney.startsWith("0") || Long.parseLong(sendMoney) < 50) {
            showToast(R.string.red_packets_send_money_hint);
            return;
        } else if (Integer.parseInt(sendCount) > Long.parseLong(sendMoney)) {
            showToast(R.string.red_packets_send_count_hint2);
            return;
        } else if (Long.parseLong(sendMoney) > balance) {
            showToast(R.string.red_packets_send_balance_hint);
            return;
        }

        // Only input that passes every check reaches the listener, parsed again as int and long.
        if (listener != null) {
            listener.onSend(Integer.parseInt(sendCount), Long.parseLong(sendMoney));
        }
    }


    public void showProgress(final boolean show) {
        try {
            // On API 13 and later the bar fades over the platform's short animation time, and its
            // visibility is set again when the fade ends. Older versions only switch visibility.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                progressBar.animate().setDuration(shortAnimTime).alpha(
                        show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * dismiss runs first, so the listener gets onDismiss before onRecharge; the two history links
     * follow the same order.
     */
    public void onRecharge() {
        dismiss();
        if (listener != null) {
            listener.onRecharge();
        }
    }

    public void openSendHistory() {
        dismiss();
        if (listener != null) {
            listener.onSendHistory();
        }
    }

    public void openReceiveHistory() {
        dismiss();
        if (listener != null) {
            listener.onReceiveHistory();
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface SendDialogListener {
        void onSend(int num, long money);

        void onRecharge();

        void onSendHistory();

        void onReceiveHistory();

        void onDismiss();
    }
}
