/*
 * Handles the first step of binding or rebinding a phone number or e-mail address. The user types
 * the new address, it is checked locally, and the host's BindingListener is asked to send a code
 * to it. The reset variant also carries the old address and its code, which are forwarded
 * unchanged with the request.
 */
package com.cn.melritia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.listener.BindingListener;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

public class BindingFragmentStep1 extends YFragmentV4{

    private int bindingType;
    private BindingListener callback;
    /**
     * True only for instances made by newResetInstance; it picks which listener method the next
     * button calls.
     */
    private boolean isReset;
    private String oldSourceStr;
    private String oldCode;

    public static BindingFragmentStep1 newResetInstance(int bindingType, String oldSourceStr, String oldCode){
        BindingFragmentStep1 fragment = new BindingFragmentStep1();
        Bundle args = new Bundle();
        args.putInt("bindingType", bindingType);
        args.putBoolean("isReset", true);
        args.putString("oldSourceStr", oldSourceStr);
        args.putString("oldCode", oldCode);
        fragment.setArguments(args);
        return fragment;
    }

    public static BindingFragmentStep1 newInstance(int bindingType) {
        BindingFragmentStep1 fragment = new BindingFragmentStep1();
        Bundle args = new Bundle();
        args.putInt("bindingType", bindingType);
        args.putBoolean("isReset", false);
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
        bindingType = getArguments().getInt("bindingType", 1);
        isReset = getArguments().getBoolean("isReset");
        // Plain instances lack these keys, so the old values become empty strings rather than
        // null.
        oldSourceStr = getArguments().containsKey("oldSourceStr") ? getArguments().getString("oldSourceStr") : "";
        oldCode = getArguments().containsKey("oldCode") ? getArguments().getString("oldCode") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_binding_step1, container, false);
        final EditText phoneET = (EditText)view.findViewById(R.id.phoneET);
        TextView nextBtn = (TextView)view.findViewById(R.id.nextBtn);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        String btnText = getString(R.string.binding_getCode);
        if(bindingType == 1){
            phoneET.setHint(R.string.binding_inputPhone_hint);
        }else{
            phoneET.setHint(R.string.binding_inputEmail_hint);
            // For e-mail the shared label is reused by swapping the phone and SMS-code wording for
            // e-mail wording; if the resource text lacks those substrings it stays unchanged.
            btnText = btnText.replace("手机", "邮箱").replace("短信验证码", "邮箱验证码");
        }
        textView.setText(btnText);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean check = true;
                String errorHint = null;
                phoneET.setError(null);
                String phoneStr = phoneET.getText().toString().trim();
                // Empty input gets the generic required error. Non-empty input that fails
                // isValidInput gets the type-specific phone or e-mail error. Either way focus
                // returns to the field and nothing is sent.
                if(StringUtils.isEmpty(phoneStr)){
                    phoneET.setError(getString(R.string.error_field_required));
                    check = false;
                }else if(!isValidInput(phoneStr)){
                    errorHint = bindingType == 1 ? getString(R.string.binding_phone_fail) : getString(R.string.binding_email_fail);
                    phoneET.setError(errorHint);
                    check = false;
                }
                if (!check) {
                    phoneET.requestFocus();
                } else {
                    if(isReset){
                        // The fourth argument is true here, while Step 2 passes false in the same
                        // position when it requests a code again.
                        callback.requestResetBindingCode(phoneStr, oldSourceStr, oldCode, true, bindingType == 1);
                    }else{
                        callback.requestBindingCode(phoneStr, true, bindingType == 1);
                    }
                }
            }
        });
        return view;
    }

    // Type 1 expects a phone number, type 2 an e-mail address.
    private boolean isValidInput(String loginId){
        // The type must match as well as the format, so any bindingType other than 1 or 2 rejects
        // every input. The e-mail test only needs an '@' somewhere, so 'a@b' passes.
        return (StringUtils.isPhoneNumber(loginId) && bindingType == 1) || (loginId.contains("@") && bindingType == 2);
    }

}
