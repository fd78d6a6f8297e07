/*
 * Handles the second step of binding or rebinding: the user enters the verification code sent to
 * sourceStr and submits it through the host's BindingListener. A 60-second countdown starts as
 * soon as the view is built and keeps the resend button disabled. A Timer thread posts one tick
 * per second to StepCountdownHandler, which updates the button from the shared secondsLeft field.
 * The reset variant also forwards the old address and its code with every resend and submit.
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
import android.widget.TextView;

import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.listener.BindingListener;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BindingFragmentStep2 extends YFragmentV4 {

    /**
     * The new address being bound; every listener call in this fragment uses it.
     */
    private String sourceStr;
    private String oldSourceStr;
    private String oldCode;
    private boolean isReset;
    private BindingListener callback;
    private int bindingType;

    private EditText securityCodeEt;
    private TextView getCodeButton;
    private String hintFormat;
    private StepCountdownHandler handler;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left before resending is allowed; the handler counts it down and sets it back to 60
     * when it reaches the end.
     */
    private int secondsLeft = 60;

    public static BindingFragmentStep2 newInstance(String sourceStr, int bindingType) {
        BindingFragmentStep2 fragment = new BindingFragmentStep2();
        Bundle args = new Bundle();
        args.putString("sourceStr", sourceStr);
        args.putBoolean("isReset", false);
        args.putInt("bindingType", bindingType);
        fragment.setArguments(args);
        return fragment;
    }

    public static BindingFragmentStep2 newResetInstance(String sourceStr, int bindingType, String oldSourceStr, String oldCode) {
        BindingFragmentStep2 fragment = new BindingFragmentStep2();
        Bundle args = new Bundle();
        args.putString("sourceStr", sourceStr);
        args.putBoolean("isReset", true);
        args.putInt("bindingType", bindingType);
        args.putString("oldSourceStr", oldSourceStr);
        args.putString("oldCode", oldCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (BindingListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + "未实现BindingPhoneCallback接口");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceStr = getArguments().getString("sourceStr");
        // No default is given, so a missing argument reads as 0 and is passed as false, like
        // e-mail, unlike Step 1's default of 1.
        bindingType = getArguments().getInt("bindingType");
        isReset = getArguments().getBoolean("isReset");
        oldSourceStr = getArguments().containsKey("oldSourceStr") ? getArguments().getString("oldSourceStr") : "";
        // Plain instances have no old-value keys, so these become empty strings instead of null.
        oldCode = getArguments().containsKey("oldCode") ? getArguments().getString("oldCode") : "";
        hintFormat = getString(R.string.binding_getCode_hint3);
        handler = new StepCountdownHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_binding_step2, container, false);
        securityCodeEt = (EditText)view.findViewById(R.id.securityCodeET);
        getCodeButton = (TextView) view.findViewById(R.id.register_get_phoneCode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isReset){
                    // Resending passes false as the fourth argument, where Step 1's first request
                    // passes true.
                    callback.requestResetBindingCode(sourceStr, oldSourceStr, oldCode, false, bindingType == 1);
                }else{
                    callback.requestBindingCode(sourceStr, false, bindingType == 1);
                }
            }
        });
        TextView completeBtn = (TextView) view.findViewById(R.id.complete);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits only a non-empty trimmed code; the reset path adds the old address and
                // old code.
                if(validateInput()){
                    if(isReset){
                        callback.submitResetBinding(sourceStr, securityCodeEt.getText().toString().trim(), oldSourceStr, oldCode, bindingType == 1);
                    }else{
                        callback.submitBinding(sourceStr, securityCodeEt.getText().toString().trim(), bindingType == 1);
                    }
                }
            }
        });
        // This call must come after getCodeButton is assigned, since startCountdown writes to it.
        // The button is then disabled from the moment the view appears.
        startCountdown();
        return view;
    }

    /**
     * Clears any old error, then rejects an empty trimmed code by marking the field required and
     * focusing it.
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
     * Shows secondsLeft, greys and disables the button, and schedules ticks every 1000 ms after a
     * first 1000 ms delay. secondsLeft is not reset here, so a restart mid-countdown continues
     * from the current value.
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
                // This runs on the Timer thread, so the view update is handed to the handler
                // rather than done here.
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
     * The null checks allow calls before a countdown exists. Removing all handler messages
     * discards ticks already queued, so none arrive after cancelling.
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
    private static class StepCountdownHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while ticks are still queued; such ticks
         * are then dropped.
         */
        WeakReference<BindingFragmentStep2> fragmentRef;

        public StepCountdownHandler(BindingFragmentStep2 fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BindingFragmentStep2 fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 1:
                        // Example: 60 is shown at start and ticks show 59 through 0. The next
                        // tick, about 61 s in, resets the count to 60, cancels the timer and
                        // restores the enabled orange button with the get-code text.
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
