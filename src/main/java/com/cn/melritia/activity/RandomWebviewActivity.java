/*
 * A WebviewActivity variant that returns to MainActivity on the back view or the back key. It
 * forwards the "allMaxPage" and "allAnchorList" extras and cancels the pending request before
 * unregistering.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.cn.melritia.MainActivity;
import com.ymts.wwzb.R;

public class RandomWebviewActivity extends WebviewActivity {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            returnToMain();
        }
        // The click is still passed to the parent after returnToMain.
        super.onClick(v);
    }

    private void returnToMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("allMaxPage", getIntent().getIntExtra("allMaxPage", 0));
        intent.putParcelableArrayListExtra("allAnchorList", getIntent()
                .getParcelableArrayListExtra("allAnchorList"));
        startActivity(intent);
        cancelRequest();
        unregisterActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToMain();
        }
        return super.onKeyDown(keyCode, event);
    }

}
