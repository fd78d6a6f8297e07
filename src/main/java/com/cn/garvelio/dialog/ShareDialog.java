/*
 * Bottom-anchored dialog, sized to the screen width, that lists share targets in a grid and hands
 * the tapped ShareItem to a ShareSelectListener. The constructor must apply the layout before
 * initGridView, because the grid is looked up inside that layout. A tap dismisses the dialog
 * first, then notifies the listener if one was given.
 */
package com.cn.garvelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cn.display.DisplaySize;
import com.cn.garvelio.R;
import com.cn.garvelio.adapter.ShareAdapter;
import com.cn.garvelio.entity.ShareItem;

import java.util.List;

public class ShareDialog extends Dialog {

    private List<ShareItem> shareItems;

    private ShareSelectListener listener;

    /**
     * 初始化独立应用分享窗口
     */
    public ShareDialog(Context context, int theme, List<ShareItem> shareItems, ShareSelectListener listener) {
        super(context, theme);
        applyWindowStyle(context);
        this.shareItems = shareItems;
        this.listener = listener;

        // findViewById returns null until setContentView has run, so this call must stay after
        // applyWindowStyle.
        initGridView();
    }

    /**
     * 初始化网格视图
     */
    private void initGridView() {
        GridView gridView = (GridView) findViewById(R.id.social_sdk_gridView);
        gridView.setAdapter(new ShareAdapter(getContext(), shareItems));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs, so the listener can open other UI
                // without this dialog still on top.
                dismiss();
                if (listener != null)
                    listener.onSelectShare(shareItems.get(position));
            }
        });
    }

    /**
     * 配置窗口样式
     */
    private void applyWindowStyle(Context context) {
        setContentView(R.layout.social_sdk_dialog_share);
        getWindow().setGravity(Gravity.BOTTOM);
        // The attributes are changed on a fetched copy and written back with setAttributes; the
        // new width takes effect only through that call.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (Integer) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(layoutParams);

        // Both a touch outside the dialog and the back key dismiss it without choosing any share
        // target.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public interface ShareSelectListener {

        /**
         * 选择分享途径
         */
        void onSelectShare(ShareItem item);
    }

}
