/*
 * Shows a help screen with a headline whose tail is shrunk to 10 dp, above a fixed table of
 * vehicles, each with a time and a profit value. bindBackButton builds both once the layout is
 * set. buildCarList supplies the rows in display order, and the anonymous BaseListAdapter copies
 * each CarItem's three strings into the row views.
 */
package com.cn.melritia.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.custom.YActivity;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢座位描述
 */
public class GrabSpacesDescribeActivity extends YActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grabspaces_describe);
        registerActivity();
        bindBackButton();
        setTitleText(getString(R.string.title_activity_grabspaces_describe));
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();

        // 表格3
        TextView textView = (TextView) findViewById(R.id.textView);
        String text = getString(R.string.grabspaces_describe_table3);
        SpannableString span = new SpannableString(text);
        // AbsoluteSizeSpan takes a size in pixels here, so 10 dp is converted with the screen
        // density first.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(CollectionUtil.dpToPx(GrabSpacesDescribeActivity.this, 10.0F));
        // Characters from index 4 to the end get the smaller size while the first four keep the
        // layout size; the string resource needs at least four characters or setSpan throws.
        span.setSpan(sizeSpan, 4, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);

        ListView lv = (ListView) findViewById(R.id.listView);
        // Each row layout must contain the three ids set in convert; values are shown exactly as
        // stored, with no formatting.
        BaseListAdapter<CarItem> adapter = new BaseListAdapter<CarItem>(this, buildCarList(), R.layout.lv_item_grabspaces_describe) {

            @Override
            public void convert(ViewHolder holder, CarItem data) {
                holder.setText(R.id.act_grab_spaces_carName, data.carName);
                holder.setText(R.id.act_grab_spaces_time, data.time);
                holder.setText(R.id.act_grab_spaces_profit, data.profit);
            }
        };
        lv.setAdapter(adapter);
    }

    /**
     * Rows appear in insertion order: fifteen entries with rising times from 25 to 120 minutes,
     * then four shorter ones, then three that all take 60 minutes for a profit of 30.
     */
    private List<CarItem> buildCarList() {
        List<CarItem> list = new ArrayList<>();
        list.add(new CarItem("宝马", "25分钟", "20"));
        list.add(new CarItem("圣诞老人", "30分钟", "25"));
        list.add(new CarItem("奔驰敞篷", "35分钟", "30"));
        list.add(new CarItem("玛莎拉蒂", "40分钟", "35"));
        list.add(new CarItem("莲花跑车", "45分钟", "45"));
        list.add(new CarItem("兰博基尼", "50分钟", "50"));
        list.add(new CarItem("法拉利", "55分钟", "55"));
        list.add(new CarItem("限量版法拉利", "60分钟", "60"));
        list.add(new CarItem("马拉车婚礼", "65分钟", "70"));
        list.add(new CarItem("法拉利(土豪金)", "70分钟", "75"));
        list.add(new CarItem("迈巴赫", "75分钟", "85"));
        list.add(new CarItem("龙舟", "80分钟", "90"));
        list.add(new CarItem("法拉帝游艇", "85分钟", "100"));
        list.add(new CarItem("流湾G550", "90分钟", "110"));
        list.add(new CarItem("私人飞机", "120分钟", "130"));

        list.add(new CarItem("自行车", "10分钟", "5"));
        list.add(new CarItem("摩托车", "15分钟", "10"));
        list.add(new CarItem("情侣摩托", "20分钟", "15"));
        list.add(new CarItem("情侣自行车", "20分钟", "20"));

        list.add(new CarItem("独角天马", "60分钟", "30"));
        list.add(new CarItem("大黄蜂", "60分钟", "30"));
        list.add(new CarItem("麒麟", "60分钟", "30"));
        return list;
    }

    /**
     * Plain row holder; all three values are already display text, for example "宝马", "25分钟" and
     * "20".
     */
    class CarItem {

        String carName;
        String time;
        String profit;

        public CarItem(String carName, String time, String profit) {
            this.carName = carName;
            this.time = time;
            this.profit = profit;
        }
    }
}
