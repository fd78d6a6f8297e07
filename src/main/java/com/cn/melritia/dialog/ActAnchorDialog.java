/*
 * Shows a centred, full-width dialog with a vertical pull-to-refresh list of anchors, each row
 * holding a round avatar, a name, a rank and a received count formatted into a string resource,
 * plus a hint line and an empty-state image and text. Pull-to-refresh and load-more gestures are
 * passed to a RefreshListener set with setListener. The caller answers with updateAnchors or
 * updateAnchorsNotify and ends the spinners with stopRefresh or stopLoadMore. The anchors field is
 * the list handed to the adapter, and updateEmptyState reads it to decide whether the empty views
 * show.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.entity.ActAnchorDetailsVo;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播活动对话框
 */
public class ActAnchorDialog extends Dialog {
    private XRecyclerView recyclerView;
    private RecyclerBaseAdapter<ActAnchorDetailsVo> adapter;
    /**
     * Never null after construction. It is the list given to the adapter, and updateEmptyState
     * tests its size.
     */
    private List<ActAnchorDetailsVo> anchors;

    private DisplayImageOptions options;

    private ImageView emptyImage;
    private TextView emptyText;

    private String hint;
    private TextView hintView;

    public ActAnchorDialog(Context context, int theme, List<ActAnchorDetailsVo> anchors, String hint) {
        super(context, theme);
        // A null argument becomes an empty list, so the size checks in updateEmptyState never
        // dereference null and the dialog opens in its empty state.
        this.anchors = null != anchors ? anchors : new ArrayList<ActAnchorDetailsVo>();
        this.hint = hint;

        setContentView(R.layout.dialog_act_anchor);
        //设置window属性
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams a = getWindow().getAttributes();
        // Sets the window width to the first value of the screen-size pair, the screen width, so
        // the dialog spans the screen horizontally.
        a.width = (Integer) DisplaySize.getScreenSize(context).first;
        getWindow().setAttributes(a);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        initOptions();
        initViews();
    }

    private void initOptions() {
        // Avatars show the default user icon while loading, for an empty URI and on failure. They
        // are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4 for
        // ARGB_8888), and drawn clipped to a circle.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
                .build();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.title)).setImageResource(R.drawable.ic_act_anchor_title);

        hintView = (TextView) findViewById(R.id.dialog_actAnchor_hint);
        hintView.setText(hint);

        findViewById(R.id.dialog_actAnchor_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        emptyImage = (ImageView) findViewById(R.id.imageView);
        emptyText = (TextView) findViewById(R.id.textView);

        recyclerView = (XRecyclerView) findViewById(R.id.dialog_actAnchor_rv);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new RecyclerBaseAdapter<ActAnchorDetailsVo>(getContext(), R.layout.rv_item_act_anchor, anchors) {
            @Override
            public void fillItem(RecyclerViewHolder holder, ActAnchorDetailsVo anchor) {
                holder.displayImage(R.id.actAnchor_item_avatar, anchor.getAvatar(), options, ImageLoader.getInstance());
                holder.setTextString(R.id.actAnchor_item_nickname, anchor.getName());

                // The rank text is the holder's position in the adapter, not a field of the
                // anchor, so it follows row order rather than the data.
                holder.setTextString(R.id.actAnchor_item_rank, String.valueOf(holder.getAdapterPosition()));
                // The received count is turned into a string and put into the text_gold format
                // resource.
                holder.setTextString(R.id.actAnchor_item_content, String.format(ActAnchorDialog.this.getContext().getString(R.string.text_gold), String.valueOf(anchor.getReceivesNum())));
            }
        };

        recyclerView.setAdapter(adapter);

        // Both callbacks call refreshListener with no null check, so setListener must be called
        // before the user can pull down or scroll to the end.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshListener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                refreshListener.onLoadMore();
            }
        });

        updateEmptyState();
    }

    /**
     * Shows the empty image and text only when the anchors list has no items, and hides both
     * otherwise.
     */
    private void updateEmptyState() {
        emptyText.setVisibility(anchors.size() > 0 ? View.GONE : View.VISIBLE);
        emptyImage.setVisibility(anchors.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    RefreshListener refreshListener;

    /**
     * Ends the pull-to-refresh spinner; the caller invokes it once its refresh work from onRefresh
     * is done.
     */
    public void stopRefresh() {
        recyclerView.refreshComplete();
    }

    public void setListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Swaps in the new list and redraws only the single row at position num + 1, leaving the empty
     * state untouched; use updateAnchors when the row count changes. A null list keeps the old
     * data but still replaces the hint, and any exception is logged and swallowed.
     */
    public void updateAnchorsNotify(List<ActAnchorDetailsVo> anchors, int num,
                                    String hint) {
        try {
            if (null != anchors) {
                this.anchors = anchors;
                adapter.notifyItemChanged(num + 1);
            }
            this.hint = hint;
            hintView.setText(hint);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Hands a non-null list to the adapter through setItems and re-evaluates the empty state. A
     * null list leaves the rows as they are, though the hint text is still replaced. Exceptions
     * are logged rather than thrown.
     */
    public void updateAnchors(List<ActAnchorDetailsVo> anchors, String hint) {
        try {
            if (null != anchors) {
                this.anchors = anchors;
                adapter.setItems(this.anchors);
                updateEmptyState();
            }
            this.hint = hint;
            hintView.setText(hint);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Ends the load-more footer spinner after the work started by onLoadMore.
     */
    public void stopLoadMore() {
        recyclerView.loadMoreComplete();
    }

    @Override
    public void dismiss() {
        // Brings the empty views in line with the current list before the window closes.
        updateEmptyState();
        super.dismiss();
    }
}
