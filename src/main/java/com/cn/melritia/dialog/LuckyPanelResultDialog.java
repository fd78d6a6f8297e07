/*
 * Shows the prizes from a finished draw in a grid inside a centered, full-width dialog. The
 * constructor replaces a null list with an empty one, sets the content view, builds the image
 * options and then fills the grid.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.GridView;

import com.cn.display.DisplaySize;
import com.cn.melritia.entity.TreasureVo;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class LuckyPanelResultDialog extends Dialog {
    /**
     * Keeps the caller's list reference, and the grid adapter is built on it.
     */
    private List<TreasureVo> prizeList;

    private DisplayImageOptions displayOptions;

    public LuckyPanelResultDialog(Context context, int theme, List<TreasureVo> prizeList) {
        super(context, theme);
        this.prizeList = prizeList;
        if (this.prizeList == null) {
            this.prizeList= new ArrayList<TreasureVo>();
        }
        // Must run before initGrid, because the grid is looked up in the content view set here.
        initWindow();
        initImageOptions();
        initGrid();
    }

    private void initWindow() {
        this.setContentView(R.layout.layout_lucky_panel_result);

        this.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        layoutParams.width = DisplaySize.getScreenSize(getContext()).first;
        this.getWindow().setAttributes(layoutParams);

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    private void initGrid() {
        GridView gridView = (GridView) findViewById(R.id.luckyDialog_get_price_gv);
        // Each cell shows the prize image and its count, formatted with lucky_result_num.
        BaseListAdapter<TreasureVo> resultAdapter = new BaseListAdapter<TreasureVo>(getContext(), prizeList,
                R.layout.gv_item_lucky_panel_result2_dialog) {
            @Override
            public void convert(ViewHolder viewHolder, TreasureVo item) {
                viewHolder.displayImage(R.id.luckyPanel_gv_item_image,
                        item.getPrizeImage(), displayOptions, ImageLoader.getInstance());
                viewHolder.setText(R.id.luckyPanel_gv_item_num,
                        String.format(LuckyPanelResultDialog.this.getContext().getString(R.string.lucky_result_num), String.valueOf(item.getNumber())));
            }
        };
        gridView.setAdapter(resultAdapter);
    }

    /**
     * The same placeholder is used while loading, for an empty URI and on failure. Images are
     * decoded as RGB_565 and cached in memory and on disk.
     */
    public void initImageOptions() {
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_default_image)
                .showImageForEmptyUri(R.drawable.load_default_image)
                .showImageOnFail(R.drawable.load_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
