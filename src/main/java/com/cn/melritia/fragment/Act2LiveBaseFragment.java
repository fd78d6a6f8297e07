/*
 * Builds the live-room activity panel: a grid of five feature tiles, one of which stays
 * highlighted, with the tile's action left to a subclass. onCreateView inflates the layout, runs
 * initEmoticonViews and then initGridView. A tap stores the position in the adapter and rebinds
 * the grid, so tiles get their selected or unselected background. It then passes the position to
 * onClassifySelected and calls selectItem. gv_act and adapter are set only in initGridView, so
 * setGridVisible and selectItem do nothing before the view exists.
 */
package com.cn.melritia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cn.melritia.adapter.SelectableListAdapter;
import com.cn.melritia.util.resource.ResourceHolder;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:直播间活动界面-公共界面
 */

public abstract class Act2LiveBaseFragment extends IMBaseFragment{

    private GridView gv_act;
    /**
     * Keeps the highlighted position; both the click listener and selectItem write to it.
     */
    private SelectableListAdapter<ClassifyItem> adapter;

    private final String leftTag = "left";
    private final String rightTag = "right";

    /**
     * Display model for one tile: a drawable id and an already localized title.
     */
    private static class ClassifyItem {
        int iconRes;
        String title;

        public ClassifyItem(int icon, String title) {
            this.iconRes = icon;
            this.title = title;
        }
    }
    private ResourceHolder rh;
    /**
     * List order defines the positions passed to onClassifySelected. For example, the fifth entry
     * uses ic_classify_act6 and title6 but is reported as position 4.
     */
    private List<ClassifyItem> buildClassifyItems() {

        List<ClassifyItem> list = new ArrayList<ClassifyItem>();
        list.add(new ClassifyItem(R.drawable.ic_classify_act1, getResources().getString(R.string.act2live_classifyAct_title1)));
        list.add(new ClassifyItem(R.drawable.ic_classify_act2, getResources().getString(R.string.act2live_classifyAct_title2)));
        list.add(new ClassifyItem(R.drawable.ic_classify_act3, getResources().getString(R.string.act2live_classifyAct_title3)));
        list.add(new ClassifyItem(R.drawable.ic_classify_act4, getResources().getString(R.string.act2live_classifyAct_title4)));
        list.add(new ClassifyItem(R.drawable.ic_classify_act6, getResources().getString(R.string.act2live_classifyAct_title6)));

        return list;
    }

    /**
     * The null check makes this a no-op when called before onCreateView has run initGridView.
     */
    public void setGridVisible(boolean isShow){
        try {
            if (gv_act!=null){
                gv_act.setVisibility(isShow?View.VISIBLE:View.GONE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * pos is the zero-based index of the tapped tile in the list from buildClassifyItems.
     */
    public abstract void onClassifySelected(int pos);

    /**
     * Needs the inflated panel view; it is public so a subclass can override it, call super first,
     * and then wire its own views.
     */
    public void initGridView(View view) {
        gv_act = (GridView) view.findViewById(R.id.act2live_classifyAct_gridView);
        // convert binds title and icon for every tile, and bindSelected or bindUnselected then
        // sets only the icon background: a gray rounded drawable when unselected, cleared when
        // selected.
        gv_act.setAdapter(adapter = new SelectableListAdapter<ClassifyItem>(getActivity(), buildClassifyItems(), R.layout.gv_item_act_classify) {
            @Override
            public void convert(ViewHolder helper, ClassifyItem item) {
                helper.setText(R.id.act2live_classifyAct_gv_item_title, item.title);
                helper.setImageResource(R.id.act2live_classifyAct_gv_item_image, item.iconRes);

            }

            @Override
            public void bindUnselected(ViewHolder helper, ClassifyItem item) {
                helper.setBackgroundRes(R.id.act2live_classifyAct_gv_item_image, R.drawable.act_classify_gray_r5);
            }

            @Override
            public void bindSelected(ViewHolder helper, ClassifyItem item) {
                // "#00000000" parses to fully transparent ARGB, which removes the gray background
                // set for unselected tiles.
                helper.getView(R.id.act2live_classifyAct_gv_item_image).setBackgroundColor(Color.parseColor("#00000000"));
            }
        });

        gv_act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                adapter.setSelectedPosition(position);
                // Invalidating makes the grid rebuild every item view, so the old tile loses its
                // highlight as well as the new one gaining it.
                adapter.notifyDataSetInvalidated();
                onClassifySelected(position);
                // Runs after the subclass callback, so the clicked position is the final highlight
                // even if the callback selected another tile.
                selectItem(position);
            }
        });
    }
    /**
     * Sets the highlight without a tap and without calling onClassifySelected.
     */
    public void selectItem(int pos){
        try {
            if (adapter!=null){
                adapter.setSelectedPosition(pos);
                adapter.notifyDataSetInvalidated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_act_2_live,container,false);
        // The emoticon views are set up before the grid on the same inflated view.
        initEmoticonViews(view);
        initGridView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rh!=null){
            rh.release();
        }
    }
}
