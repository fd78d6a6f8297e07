/*
 * Year chooser listing ten years, 2016 through 2025, with the year passed in highlighted. A click
 * records the chosen year, dismisses the dialog and then reports the year to the listener. The
 * width is the screen width minus 100 pixels.
 */
package com.cn.jalletor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.display.DisplaySize;
import com.cn.jalletor.R;
import com.cn.jalletor.adapter.YearAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 年份选择对话框
 */
public class YearPickerDialog extends Dialog
{
    private List<String> years;
    private YearAdapter  yearAdapter;
    private OnYearSelectedListener   listener;
    private String       selectedYear;


    public YearPickerDialog(Context context, int theme, String selectedYearStr,
            OnYearSelectedListener selectQuestionListener)
    {
        super(context, theme);

        listener = selectQuestionListener;
        selectedYear = selectedYearStr;
        // The content view must exist before setupList looks up the list, and years must be built
        // before setupList searches them.
        initWindow(context);
        initYears();
        setupList();
    }


    private void initYears()
    {
        years = new ArrayList<String>();
        // Produces "2016" through "2025": ten strings in ascending order.
        for (int i = 0; i < 10; ++i)
        {
            years.add("" + (2016 + i));
        }
    }


    private void initWindow(Context context)
    {
        setContentView(R.layout.red_packets_dialog_select_time);
        getWindow().setGravity(Gravity.CENTER);
        // 修改dialog的大小
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        Pair<Integer, Integer> pixelPair = DisplaySize.getScreenSize(context);
        // 100 pixels narrower than the screen; for a 1080-pixel screen the width is 980.
        params.width = pixelPair.first - 100;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }


    private void setupList()
    {
        // If nothing matches, for example "2030" or null, the highlight falls back to position 0,
        // which is "2016".
        int currentPosition = 0;
        for (int i = 0; i < years.size(); ++i)
        {
            if (years.get(i).equals(selectedYear))
            {
                currentPosition = i;
                break;
            }
        }
        ListView listView = (ListView) findViewById(R.id.red_packets_listView);
        yearAdapter = new YearAdapter(getContext(), years);
        listView.setAdapter(yearAdapter);
        yearAdapter.setSelectedPosition(currentPosition);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                yearAdapter.setSelectedPosition(position);
                // Invalidating makes the list redraw so the new highlight shows.
                yearAdapter.notifyDataSetInvalidated();
                selectedYear = years.get(position);
                // The dialog closes before the listener runs, so the listener works with the
                // picker already gone.
                dismiss();
                if (listener != null)
                {
                    listener.onYearSelected(selectedYear);
                }
            }
        });
    }

    // 选择年份后的回调
    public interface OnYearSelectedListener
    {
        public void onYearSelected(String input);
    }
}
