/*
 * Shows a fixed nine-row list of fan levels, each with its day threshold, title and icon, under a
 * titled back-button header. buildLevels supplies the rows and an anonymous BaseListAdapter binds
 * each one into the list item layout.
 */
package com.cn.melritia.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.cn.melritia.custom.YActivity;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class ClockDescribeActivity extends YActivity {

    /**
     * Rows are in ascending threshold order, 5 up to 180, and the adapter shows them in this
     * order.
     */
    private List<ClockLevel> buildLevels() {
        List<ClockLevel> levels = new ArrayList<>();
        ClockLevel level = null;
        level = new ClockLevel(5, "路转粉", R.drawable.clock_level_1);
        levels.add(level);
        level = new ClockLevel(15, "理智粉", R.drawable.clock_level_2);
        levels.add(level);
        level = new ClockLevel(30, "初级粉", R.drawable.clock_level_3);
        levels.add(level);
        level = new ClockLevel(50, "中级粉", R.drawable.clock_level_4);
        levels.add(level);
        level = new ClockLevel(70, "高级粉", R.drawable.clock_level_5);
        levels.add(level);
        level = new ClockLevel(90, "铁杆粉", R.drawable.clock_level_6);
        levels.add(level);
        level = new ClockLevel(120, "狂热粉", R.drawable.clock_level_7);
        levels.add(level);
        level = new ClockLevel(150, "死忠粉", R.drawable.clock_level_8);
        levels.add(level);
        level = new ClockLevel(180, "真爱粉", R.drawable.clock_level_9);
        levels.add(level);
        return levels;
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();
        ListView listView = (ListView) findViewById(R.id.listView);
        BaseListAdapter adapter = new BaseListAdapter<ClockLevel>(this,
                buildLevels(), R.layout.lv_item_clock_describe) {
            @Override
            public void convert(ViewHolder holder, ClockLevel bean) {
                // The number is converted to a string so the threshold itself, e.g. 5, is shown.
                holder.setText(R.id.clock_describe_lv_item_tv1, String.valueOf(bean.level));
                holder.setText(R.id.clock_describe_lv_item_tv2, bean.title);
                holder.setImageResource(R.id.clock_describe_lv_item_tv3, bean.iconRes);
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_describe);
        registerActivity();
        // Runs after setContentView, because it looks up the ListView in that layout.
        bindBackButton();
        setTitleText(getString(R.string.title_clock_describe_activity));
    }

    /**
     * Plain holder for one row: the threshold number, title text and icon drawable resource id.
     */
    class ClockLevel {

        int level;
        String title;
        int iconRes;

        public ClockLevel(int level, String title, int iconRes) {
            this.level = level;
            this.title = title;
            this.iconRes = iconRes;
        }


    }
}
