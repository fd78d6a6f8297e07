/*
 * Search screen that sets its own layout, then leaves all setup to the inherited initialize.
 */
package com.cn.melritia.activity;

import android.os.Bundle;

import com.ymts.wwzb.R;

public class SearchActivity extends SearchBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initialize();
    }

}
