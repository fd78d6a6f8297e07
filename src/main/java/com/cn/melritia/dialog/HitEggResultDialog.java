/*
 * Centred full-width dialog that lists egg results in a grid, each cell showing an image loaded
 * from the item's URL and its count. A null list becomes an empty one so the adapter always gets a
 * list. The layout is set before the grid is looked up, and the shared image options are built
 * before the adapter is attached.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.GridView;

import com.cn.display.DisplaySize;
import com.cn.melritia.entity.HitEggResultVo;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 砸蛋结果展示
 */
public class HitEggResultDialog extends Dialog {

	private List<HitEggResultVo> eggResults;

    /**
     * Options reused for every cell: the default image shows while loading, for an empty URL and
     * on failure, with memory and disk caching and RGB_565 bitmaps.
     */
    private DisplayImageOptions imageOptions;
    
	public HitEggResultDialog(Context context, int theme, List<HitEggResultVo> list) {
		super(context, theme);
		this. eggResults = list;
		if (this.eggResults == null) {
			this.eggResults = new ArrayList<HitEggResultVo>();
		}
		setupWindow(context);
		initImageOptions();
		setupGrid(context);
	}

	private void initImageOptions() {
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.load_default_image)
        .showImageForEmptyUri(R.drawable.load_default_image)
        .showImageOnFail(R.drawable.load_default_image)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	}

	private void setupWindow(Context context) {
		setContentView(R.layout.dialog_hit_egg_result);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Uses the whole first screen-size value, unlike the dialogs here that subtract 100.
		params.width = DisplaySize.getScreenSize(context).first;

		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
	
	private void setupGrid(Context context) {
		GridView gv = (GridView) findViewById(R.id.hit_egg_result_gv);
		gv.setAdapter(new BaseListAdapter<HitEggResultVo>(context, eggResults, R.layout.gv_item_hit_egg_result) {
            @Override
            public void convert(ViewHolder helper, HitEggResultVo item) {
                // A local background drawable is set first, then ImageLoader replaces it with the
                // loading image and finally the image from the item's URL or the default image.
                helper.setImageResource(R.id.hit_egg_gv_item_image, R.drawable.luckypanel_bg4);
                helper.displayImage(R.id.hit_egg_gv_item_image, item.getUrl(), imageOptions, ImageLoader.getInstance());
                helper.setText(R.id.hit_egg_gv_item_num, String.valueOf(item.getCount()));
            }
        });
	}
}
