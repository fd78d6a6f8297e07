/*
 * Shows the search screen by setting the activity_search layout, then hands setup to the base
 * class's initialize.
 */
package com.cn.melritia.activity.offbeat;

import android.os.Bundle;

import com.cn.melritia.activity.SearchBaseActivity;
import com.ymts.wwzb.R;

/**
 * 版本三首页的搜索入口，搜索、历史记录与默认版本的搜索页相同
 */
public class OffbeatThreeSearchActivity extends SearchBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initialize();
    }

}
