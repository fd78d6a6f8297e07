/*
 * Backs a grid of share targets, turning each ShareItem into one inflated cell that shows its icon
 * and title. The adapter keeps a reference to the caller's list rather than a copy, so its count
 * and contents follow that list. getView reuses recycled cells through a ViewHolder stored in the
 * view's tag, which avoids repeating the child lookups.
 */
package com.cn.garvelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.garvelio.R;
import com.cn.garvelio.entity.ShareItem;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

    protected LayoutInflater        inflater;
    protected List<ShareItem>       items;

    public ShareAdapter(Context context, List<ShareItem> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id names a slot rather than an item and shifts if the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.social_sdk_gv_item_share, parent, false);
            viewHolder = new ViewHolder();
            // Recycled views rely on this tag, because the else branch casts getTag() back to
            // ViewHolder.
            convertView.setTag(viewHolder);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.social_sdk_imageView);
            viewHolder.title = (TextView) convertView.findViewById(R.id.social_sdk_textView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled cell still shows its previous item, so both the icon and the title are
        // rebound on every call.
        viewHolder.icon.setImageResource(items.get(position).getIconResId());
        viewHolder.title.setText(items.get(position).getTitle());

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView  title;
    }

}
