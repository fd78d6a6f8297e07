/*
 * Shows the "title" extra as the page title and the "content" extra as text. NewspaperActivity
 * opens this screen for its non-image entries.
 */
package com.cn.melritia.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.cn.melritia.custom.YActivity;
import com.ymts.wwzb.R;

public class PExplainActivity extends YActivity {

    @Override
    protected void bindBackButton() {
        super.bindBackButton();
        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(getIntent().getStringExtra("content"));
        // Lets long content scroll inside the text view itself.
        textView.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_explain);
        registerActivity();
        bindBackButton();
        setTitleText(getIntent().getStringExtra("title"));
    }

}
