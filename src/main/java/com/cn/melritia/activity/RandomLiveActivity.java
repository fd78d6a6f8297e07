/*
 * A LiveActivity variant that returns to MainActivity when the back view is clicked, the back key
 * is pressed or a manager kick-out is confirmed. MainActivity gets back the "allMaxPage" and
 * "allAnchorList" extras this screen was started with, and then resources are released and
 * unregisterActivity is called.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.cn.melritia.MainActivity;
import com.cn.melritia.dialog.KickoutRoomDialog;

public class RandomLiveActivity extends LiveActivity {

    @Override
    public void onManagerCanceled() {
        new KickoutRoomDialog(this, com.ymts.wwzb.R.style.Theme_dialog, new KickoutRoomDialog.KickoutCallback() {

            @Override
            public void onConfirm() {
                returnToMain();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // After returning to main, the click still goes on to the parent handler.
        if (v.getId() == com.ymts.wwzb.R.id.back) {
            returnToMain();
        }
        super.onClick(v);
    }

    private void returnToMain() {
        Intent intent = new Intent();
        intent.setClass(RandomLiveActivity.this, MainActivity.class);
        // Defaults to 0 when the launching intent had no page count.
        intent.putExtra("allMaxPage",
                getIntent().getIntExtra("allMaxPage", 0));
        intent.putParcelableArrayListExtra("allAnchorList",
                getIntent().getParcelableArrayListExtra("allAnchorList"));
        startActivity(intent);
        releaseResources();
        unregisterActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After returning to main, the key is still passed on to the parent.
            returnToMain();
        }
        return super.onKeyDown(keyCode, event);
    }

}
