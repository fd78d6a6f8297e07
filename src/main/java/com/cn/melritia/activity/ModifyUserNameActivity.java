/*
 * Lets the user edit their nickname and reports the outcome back to the screen that started it.
 * bindBackButton fills the input from the "nickname" extra and keeps a length counter in step with
 * typing. The save button runs validateAndSubmit, then updateNickname, which posts the trimmed
 * name to the server. Only a status-0 reply sets the updated flag. Every exit path (successful
 * save, back view, back key) goes through returnResult, which packs that flag and the current
 * trimmed text into the result intent.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

public class ModifyUserNameActivity extends YActivity {


    /**
     * Bound in bindBackButton; returnResult and validateAndSubmit read it, so it must be bound
     * before either runs.
     */
    private EditText nicknameInput;

    /**
     * Becomes true only after the server replies with status 0; returnResult reports it as
     * "isUpdate".
     */
    private boolean updated = false;


    /**
     * The nickname extra is the trimmed current text, e.g. "  Tom " becomes "Tom". The result code
     * passed is the same on every path, so callers tell a saved edit apart only by the "isUpdate"
     * extra.
     */
    private void returnResult() {

        Intent intent = new Intent();
        intent.putExtra("isUpdate", updated);
        intent.putExtra("nickname", nicknameInput.getText().toString().trim());
        setResult(RESULT_CANCELED, intent);
        unregisterActivity();

    }

    /**
     * Only the nickname is set on the Anchorinfo. uid and session id come from the two prefs
     * stores. The progress view is hidden on both success and failure, and only a status-0 reply
     * closes the screen through returnResult.
     */
    public void updateNickname(String nickname) {
        showProgress(true);
        final Anchorinfo anchorinfo = new Anchorinfo();
        anchorinfo.setNickName(nickname.trim());
        String uid = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionId = MemberPrefs.getInstance(this).getSessionId();
        ApiClient.getInstance(this).requestAnchorSession(uid, sessionId, anchorinfo, new ResponseCallback() {
            @Override
            public void onSuccess(Object... responseInfo) {
                try {
                    showProgress(false);
                    // responseInfo[0] must be a JSON string; a bad cast or a parse error is caught
                    // and logged below, with no toast.
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) responseInfo[0]);
                    if (result != null) {
                        if (result.status == 0) {
                            showToastByResId(R.string.toast_edit_userInfo_succeed);
                            updated = true;
                            returnResult();
                        } else {
                            showToast(result.decr);
                        }
                    } else {
                        showToastByResId(R.string.toast_edit_userInfo_fail);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                showProgress(false);
            }
        });
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();
        nicknameInput = (EditText) findViewById(R.id.modify_et_nickname);
        final TextView limitView = (TextView) findViewById(R.id.modify_nickname_limit);
        TextView saveBtn = (TextView) findViewById(R.id.save);
        String nickNameStr = getIntent().getStringExtra("nickname");
        // The caller must supply the "nickname" extra, since its length seeds the counter before
        // any typing.
        limitView.setText(String.format(getResources().getString(R.string.modify_nickname_limit), String.valueOf(nickNameStr.length())));
        nicknameInput.setText(nickNameStr);
        nicknameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter uses the raw length, spaces included: "Tom " shows 4 even though 3
                // characters are saved.
                limitView.setText(String.format(getResources().getString(R.string.modify_nickname_limit), String.valueOf(nicknameInput.getText().length())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

    }

    /**
     * Only an empty string is rejected here; "  " passes and reaches the server as "" after the
     * trim in updateNickname.
     */
    public void validateAndSubmit() {
        String nickname = nicknameInput.getText().toString();


        if (StringUtils.isEmpty(nickname)) {
            showToastByResId(R.string.error_field_required);
        } else {
            updateNickname(nickname);
        }

    }

    @Override
    public void onClick(View view) {

        // Only the back view is handled; other clicks do nothing.
        switch (view.getId()) {

            case R.id.back:
                returnResult();
                break;
            default:
                break;
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_username);
        // The content view must be set before bindBackButton, because that method finds its views
        // in this layout.
        registerActivity();
        bindBackButton();
        initProgressView();
        setTitleText(getString(R.string.modify_userName_title));


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The result is set before the default back handling runs, so it is in place when the
        // activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
