/*
 * Base class for the gift dialogs. It builds the shared image options and a hidden panel for
 * choosing how many gifts to send, either from a fixed list or by typing a number. A pick from the
 * list calls setSelectedCount and hides the panel. A typed positive number also clears the input
 * and then calls onCountChanged. setBottomVisible, setSelectedCount and onCountChanged do nothing
 * here, so a subclass overrides them to react.
 */
package com.cn.melritia.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.melritia.entity.Gift;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ymts.wwzb.R;

/**
 * 礼物面板的基类：底部弹出的对话框，各栏目选中的礼物、礼物图片配置和选择赠送数量的面板
 */
public abstract class GiftBaseFragment extends DialogFragment implements View.OnClickListener {

    /** 可选的赠送数量 */
    private static final int[] COUNTS = {1, 10, 66, 99, 520, 999, 1314, 9999};

    /** 当前栏目 */
    int currentTab;

    /** 每个栏目选中的礼物，键为栏目序号 */
    SparseArray<Gift> selectedGifts = new SparseArray<Gift>();

    /** 选择数量的面板 */
    View detailPanel;

    DisplayImageOptions imageOptions;

    private EditText countInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift_panel, container, false);
        initViews(view);
        return view;
    }

    /**
     * 初始化控件；子类先调用 super 再绑定自己的控件
     */
    public void initViews(View view) {
        // The same placeholder shows while loading, for an empty address and on failure; images
        // are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_default_image)
                .showImageForEmptyUri(R.drawable.load_default_image)
                .showImageOnFail(R.drawable.load_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        detailPanel = view.findViewById(R.id.live_dialog_count_panel);
        // The panel starts hidden, and showDetailPanel is the only method here that shows it.
        detailPanel.setVisibility(View.GONE);
        ListView countList = (ListView) view.findViewById(R.id.live_dialog_count_list);
        String[] labels = new String[COUNTS.length];
        for (int i = 0; i < COUNTS.length; i++) {
            labels[i] = String.valueOf(COUNTS[i]);
        }
        countList.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.lv_item_gift_count, R.id.textView, labels));
        countList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Positions map straight into COUNTS, so row 4 gives 520.
                setSelectedCount(COUNTS[position]);
                hideDetailPanel();
            }
        });
        countInput = (EditText) view.findViewById(R.id.live_dialog_count_input);
        view.findViewById(R.id.live_dialog_count_confirm).setOnClickListener(this);
    }

    /**
     * 显示数量面板，同时隐藏底部
     */
    public void showDetailPanel(View anchor) {
        detailPanel.setVisibility(View.VISIBLE);
        // hideDetailPanel does not call setBottomVisible(true), so the bottom stays as the
        // subclass leaves it.
        setBottomVisible(false);
    }

    public void hideDetailPanel() {
        // The null check lets this run before initViews has set the panel.
        if (detailPanel != null) {
            detailPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 在面板里输入数量并确认后调用
     */
    public void onCountChanged(int count) {
    }

    public void setBottomVisible(boolean visible) {
    }

    /**
     * 在面板里选中一个数量后调用
     */
    public void setSelectedCount(int count) {
    }

    /**
     * 输入框里的数量：不是正整数时不处理
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_dialog_count_confirm) {
            int count = 0;
            try {
                // The trimmed text is parsed. Empty text, letters or a value beyond int range
                // throw and end as 0.
                count = Integer.parseInt(countInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                count = 0;
            }
            // Zero and negative values are ignored, leaving the input and panel as they were; "-5"
            // does nothing, while " 12 " selects 12.
            if (count > 0) {
                countInput.setText("");
                setSelectedCount(count);
                hideDetailPanel();
                onCountChanged(count);
            }
        }
    }

    public void showToast(int resId) {
        // No toast is shown once the fragment has no context.
        if (getContext() != null) {
            Toast.makeText(getContext(), getContext().getString(resId), Toast.LENGTH_SHORT).show();
        }
    }
}
