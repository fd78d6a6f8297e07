/*
 * Shows an already-bound phone number or e-mail address and lets the user prove ownership of it
 * with a verification code. The host activity must implement BindingListener, and the fragment
 * only forwards clicks to it: one asks for a code, the other submits the typed code. A Timer
 * thread posts one message per second to ResetCountdownHandler, which updates the get-code button
 * from the shared secondsLeft field. cancelTimers stops both the timer and any queued messages.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.listener.BindingListener;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BindingFragmentReset extends YFragmentV4 {

    /**
     * 1 selects the phone variant; any other value gets the e-mail label and is passed as false to
     * the listener.
     */
    private int bindingType;
    private String resetSource;
    private BindingListener callback;

    private EditText securityCodeEt;
    private TextView getCodeButton;
    private String hintFormat;
    private ResetCountdownHandler handler;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds still shown on the get-code button; the handler counts it down and sets it back to
     * 60 when the countdown ends.
     */
    private int secondsLeft = 60;

    /**
     * Arguments go through a Bundle so onCreate can read them again when the system recreates the
     * fragment.
     */
    public static BindingFragmentReset newInstance(int bindingType, String resetSource) {
        BindingFragmentReset fragment = new BindingFragmentReset();
        Bundle args = new Bundle();
        args.putInt("bindingType", bindingType);
        args.putString("resetSource", resetSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the listener fails here, on attach, rather than on the first click.
            callback = (BindingListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + "未实现BindingPhoneCallback接口");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindingType = getArguments().getInt("bindingType", 1);
        resetSource = getArguments().getString("resetSource");
        hintFormat = getString(R.string.binding_getCode_hint3);
        // The handler is built here, on the thread calling onCreate, so countdown ticks are
        // handled on that thread.
        handler = new ResetCountdownHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_binding_reset, container, false);
        TextView resetSourceTV = (TextView) view.findViewById(R.id.binding_resetSource);
        final TextView changeBtn = (TextView) view.findViewById(R.id.binding_changeBtn);
        final RelativeLayout securityLayout = (RelativeLayout) view.findViewById(R.id.binding_resetSecurity_layout);
        // The code entry area stays hidden until the change button is tapped, and that button then
        // hides itself.
        securityLayout.setVisibility(View.GONE);
        resetSourceTV.setText(resetSource);
        String btnHintFormat = getString(R.string.binding_resetBtn);
        changeBtn.setText(bindingType == 1 ? String.format(btnHintFormat, "手机") : String.format(btnHintFormat, "邮箱"));
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBtn.setVisibility(View.GONE);
                securityLayout.setVisibility(View.VISIBLE);
            }
        });
        securityCodeEt = (EditText) view.findViewById(R.id.securityCodeET);
        getCodeButton = (TextView) view.findViewById(R.id.binding_getCode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only asks the listener for a code; the countdown starts when startCountdown is
                // called, not here.
                callback.requestVerifyCode(resetSource, bindingType == 1);
            }
        });
        TextView completeBtn = (TextView) view.findViewById(R.id.confirm);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateInput()){
                    callback.verifyResetCode(resetSource, securityCodeEt.getText().toString().trim(), true, bindingType == 1);
                }
            }
        });
        return view;
    }

    /**
     * Trims the entry and clears any earlier error. For an empty result it marks the field as
     * required, moves focus to it and returns false.
     */
    public boolean validateInput(){
        boolean check = true;
        securityCodeEt.setError(null);
        String securityCodeStr = securityCodeEt.getText().toString().trim();
        if (StringUtils.isEmpty(securityCodeStr)) {
            securityCodeEt.setError(getString(R.string.error_field_required));
            check = false;
        }
        if(!check){
            securityCodeEt.requestFocus();
        }
        return check;
    }

    /**
     * Shows the current secondsLeft (60 on a fresh fragment), greys and disables the button, then
     * schedules a tick every 1000 ms after a first 1000 ms delay. secondsLeft is not reset here,
     * so a second call mid-countdown cancels the old timer and carries on from the current value.
     */
    public void startCountdown() {
        getCodeButton.setText(String.format(hintFormat, secondsLeft));
        getCodeButton.setBackgroundResource(R.drawable.gradient_gray_r5);
        getCodeButton.setTextColor(Color.parseColor("#B1B5B6"));
        getCodeButton.setEnabled(false);
        cancelTimers();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // run() executes on the Timer's own thread, so it touches no views and hands the
                // tick to the handler instead.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimers();
    }

    /**
     * The null checks cover calls made before any countdown has started. Removing all handler
     * messages drops ticks already queued, so none update the button after cancelling.
     */
    private void cancelTimers(){
        if(timer != null){
            timer.cancel();
        }
        if(timerTask != null){
            timerTask.cancel();
        }
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    // Ticks the countdown once per second and re-enables the get-code button when it ends.
    private static class ResetCountdownHandler extends Handler {
        /**
         * Held weakly so queued tick messages do not keep a destroyed fragment reachable; ticks
         * that arrive after it is collected are ignored.
         */
        WeakReference<BindingFragmentReset> fragmentRef;

        public ResetCountdownHandler(BindingFragmentReset fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BindingFragmentReset fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 1:
                        // Trace: the button starts at 60, ticks show 59 down to 0, and the tick
                        // after 0, about 61 s in, resets the count to 60, stops the timer and
                        // re-enables the button.
                        if (fragment.secondsLeft > 0) {
                            fragment.secondsLeft--;
                            fragment.getCodeButton.setText(String.format(fragment.hintFormat, fragment.secondsLeft));
                        } else {
                            fragment.secondsLeft = 60;
                            fragment.cancelTimers();
                            fragment.getCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
                            fragment.getCodeButton.setText(fragment.getString(R.string.binding_getCode_hint4));
                            fragment.getCodeButton.setBackgroundResource(R.drawable.selector_circularbead_orange_bg_r5);
                            fragment.getCodeButton.setEnabled(true);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
