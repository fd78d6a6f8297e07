/*
 * Grid adapter for the expression picker. Each item is a drawable name, and getView looks up the
 * drawable with that name in the app's package and shows it in the row's ImageView.
 */
package com.cn.melritia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ymts.wwzb.R;

import java.util.List;

/**
 * 表情网格的适配器：每项是表情的名字（Reflect2SmileUtils的字段名ee_gif_N，或删除键"delete_expression"），
 * 显示同名的drawable图片；getItem返回该名字
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its image is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_expression, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        String filename = getItem(position);
        // The drawable carries the same name as the expression, e.g. ee_gif_1 or delete_expression.
        int resId = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
        // resId is 0 when no drawable in the package has that name.
        imageView.setImageResource(resId);
        return convertView;
    }
}
