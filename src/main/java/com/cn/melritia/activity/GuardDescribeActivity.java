/*
 * Shows two help tables about guard levels. bindBackButton first shrinks the tail of four column
 * headers. It then fills table two from buildGuardItems and table one from buildGuardLevels, each
 * through an anonymous BaseListAdapter whose convert maps an item's fields onto row text and icon
 * drawables. SpannableUtil turns rule strings and arrays of icon ids into the rich text of two
 * columns in table one. All row data is built in code.
 */
package com.cn.melritia.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melritia.custom.YActivity;
import com.cn.melritia.util.SpannableUtil;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 守护描述
 *
 */
public class GuardDescribeActivity extends YActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard_describe);
        registerActivity();
        setTitleText(getString(R.string.guardDescribe_activity_title));
        bindBackButton();
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();
        // 表二的标题
        TextView tv1 = (TextView) findViewById(R.id.guardDescribe_lv2_item_tv1);
        TextView tv2 = (TextView) findViewById(R.id.guardDescribe_lv2_item_tv2);
        TextView tv3 = (TextView) findViewById(R.id.guardDescribe_lv2_item_tv3);
        TextView tv4 = (TextView) findViewById(R.id.guardDescribe_lv2_item_tv4);

        SpannableString tv1_title = new SpannableString(getString(R.string.guardDescribe_title1));
        SpannableString tv2_title = new SpannableString(getString(R.string.guardDescribe_title2));
        SpannableString tv3_title = new SpannableString(getString(R.string.guardDescribe_title3));
        SpannableString tv4_title = new SpannableString(getString(R.string.guardDescribe_title4));

        // One size span object, 8 dp converted to pixels, is attached to all four header strings.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(CollectionUtil.dpToPx(GuardDescribeActivity.this, 8.0F));

        // Headers 1 and 2 keep their first two characters at full size, header 3 its first four
        // and header 4 its first three, and the rest is shrunk; each string resource must be at
        // least that long or setSpan throws.
        tv1_title.setSpan(sizeSpan, 2, tv1_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv2_title.setSpan(sizeSpan, 2, tv2_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv3_title.setSpan(sizeSpan, 4, tv3_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv4_title.setSpan(sizeSpan, 3, tv4_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv1.setText(tv1_title);
        tv2.setText(tv2_title);
        tv3.setText(tv3_title);
        tv4.setText(tv4_title);

        // 表二
        ListView listView2 = (ListView) findViewById(R.id.guardDescribe_listView2);
        // Table two, one row per gift, built from buildGuardItems.
        BaseListAdapter<GuardItem> adapter2 = new BaseListAdapter<GuardItem>(this, buildGuardItems(), R.layout.lv_item_guard_describe2) {

            @Override
            public void convert(ViewHolder holder, GuardItem data) {
                // The icon and the name go into the same view, so the icon is set first and the
                // text after it.
                holder.setDrawable(R.id.guardDescribe_lv2_item_tv1, GuardDescribeActivity.this.getResources().getDrawable(data.iconRes));
                holder.setText(R.id.guardDescribe_lv2_item_tv1, data.name);
                holder.setText(R.id.guardDescribe_lv2_item_tv2, data.price);
                holder.setText(R.id.guardDescribe_lv2_item_tv3, data.originalPrice);
                holder.setText(R.id.guardDescribe_lv2_item_tv4, data.privilege);
            }
        };
        listView2.setAdapter(adapter2);

        // 表一
        ListView listView1 = (ListView) findViewById(R.id.guardDescribe_listView1);
        // Table one, one row per guard level, built from buildGuardLevels.
        BaseListAdapter<GuardLevel> adapter1 = new BaseListAdapter<GuardLevel>(this, buildGuardLevels(), R.layout.lv_item_guard_describe1) {

            @Override
            public void convert(ViewHolder holder, GuardLevel data) {
                holder.setText(R.id.guardDes_lv1_item_tv1, data.levelName);
                holder.setDrawable(R.id.guardDes_lv1_item_tv1, GuardDescribeActivity.this.getResources().getDrawable(data.badgeIcon));
                holder.setText(R.id.guardDes_lv1_item_tv2, data.levelTag);
                // The medal column takes an image resource rather than text.
                holder.setImageResource(R.id.guardDes_lv1_item_tv3, data.medalIcon);

                // Rules and horn icon are rendered together by SpannableUtil.buildGuardImageSpans.
                holder.setText(R.id.guardDes_lv1_item_tv4, SpannableUtil.buildGuardImageSpans(GuardDescribeActivity.this.getApplicationContext(), data.rules, data.hornIcon));

                holder.setText(R.id.guardDes_lv1_item_tv5, data.mountName);
                holder.setDrawable(R.id.guardDes_lv1_item_tv5, GuardDescribeActivity.this.getResources().getDrawable(data.carIcon));
                // Every icon id in giftIcons is turned into image spans for the gift column.
                holder.setText(R.id.guardDes_lv1_item_tv6, SpannableUtil.buildImageSpans(GuardDescribeActivity.this.getApplicationContext(), data.giftIcons));
            }
        };

        listView1.setAdapter(adapter1);
    }

    /**
     * 表一数据生成
     */
    private List<GuardLevel> buildGuardLevels() {
        // Silver goes in first and gold second, which sets their row order.
        List<GuardLevel> list = new ArrayList<>();

        // 特权说明
        String[] qhRule = new String[3];
        qhRule[0] = "q保留开通守护期内偷桃机会;\n";
        qhRule[1] = "q防被踢;\n";
        qhRule[2] = "q隔空喊话大喇叭颜色蓝色;";

        String[] jhRule = new String[4];
        jhRule[0] = "q保留开通守护期内偷桃机会;\n";
        jhRule[1] = "q拥有禁言本房间内其他非守护的管理员的机会;\n";
        jhRule[2] = "q防被踢;\n";
        jhRule[3] = "q隔空喊话颜色紫色;";

        // 礼物图标
        int[] qh_gift = {R.drawable.ic_guard_golden_rose, R.drawable.ic_guard_package};
        int[] jh_gift = {R.drawable.ic_guard_golden_rose, R.drawable.ic_guard_package, R.drawable.ic_guard_true_heart};

        // 白银守护
        list.add(new GuardLevel("白银守护", R.drawable.silver_one, "LV1", R.drawable.ic_guard_medal_1, qhRule, "白狼", R.drawable.ic_car_small_23, qh_gift, R.drawable
                .ic_horn_left_image_blue));
        // 黄金守护
        list.add(new GuardLevel("黄金守护", R.drawable.gold_one, "LV2", R.drawable.ic_guard_medal_2, jhRule, "黄金虎", R.drawable.ic_car_small_24, jh_gift, R.drawable
                .ic_horn_left_image_purple));
        return list;
    }

    /**
     * 表二数据生成
     */
    private List<GuardItem> buildGuardItems() {
        // Each gift carries three identical price strings and a "有" or "无" privilege marker shown
        // in the last column.
        List<GuardItem> list = new ArrayList<>();

        list.add(new GuardItem("金玫瑰", R.drawable.ic_guard_golden_rose, "100", "100", "100", "无"));
        list.add(new GuardItem("包治百病", R.drawable.ic_guard_package, "9900", "9900", "9900", "有"));
        list.add(new GuardItem("真诚之心", R.drawable.ic_guard_true_heart, "52000", "52000", "52000", "有"));
        return list;
    }

    /**
     * Row holder for table two; prices are display strings, not numbers.
     */
    class GuardItem {

        String name;
        int iconRes;
        String price;
        String originalPrice;
        String renewPrice;
        String privilege;

        public GuardItem(String name, int iconRes, String price, String originalPrice, String renewPrice, String privilege) {
            this.name = name;
            this.iconRes = iconRes;
            this.price = price;
            this.originalPrice = originalPrice;
            this.renewPrice = renewPrice;
            this.privilege = privilege;
        }
    }

    /**
     * Row holder for table one; the int fields are drawable resource ids.
     */
    class GuardLevel {

        String levelName;
        String levelTag;
        int badgeIcon;
        int medalIcon;
        String[] rules;
        int hornIcon;

        String mountName;
        int carIcon;
        int[] giftIcons;// 图标id

        /**
         * Each parameter is copied to the field of the same name, so callers must follow this
         * parameter order.
         */
        public GuardLevel(String levelName, int badgeIcon, String levelTag, int medalIcon, String[] rules, String mountName, int carIcon, int[] giftIcons, int hornIcon) {
            this.levelName = levelName;
            this.levelTag = levelTag;
            this.badgeIcon = badgeIcon;
            this.medalIcon = medalIcon;
            this.rules = rules;

            this.carIcon = carIcon;
            this.mountName = mountName;
            this.giftIcons = giftIcons;
            this.hornIcon = hornIcon;
        }
    }
}
