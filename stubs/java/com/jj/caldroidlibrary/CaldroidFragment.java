// Stands in for the library class com.jj.caldroidlibrary.CaldroidFragment (not available; its member names are obfuscated as the callers use them); written from its callers.
package com.jj.caldroidlibrary;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The clock-in calendar dialog: a month grid (Sunday first) in which clocked-in days are marked,
 * with month arrows (and, with "enableSwipe", horizontal swipes), the running totals, a clock-in
 * button, a help button and a list of records.
 * <p>
 * Arguments: "month" (1-12) and "year" shown first, "enableSwipe", "sixWeeksInCalendar" (always
 * six rows instead of only the weeks of the month) and "width" (dialog width in pixels).
 * <p>
 * Hooks for the host, each called on the main thread: a() when the dialog opens or retry is
 * tapped (load the clock-in state), b() when the clock-in button is tapped, c() once the dialog
 * has opened and its clock-in state has loaded (the host's c(false) after a(): load the records),
 * d() when the help button is tapped.
 */
public class CaldroidFragment extends DialogFragment {

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private int month;
    private int year;
    private boolean enableSwipe;
    private boolean sixWeeksInCalendar;

    /** Clocked-in days as yyyy * 10000 + month * 100 + day. */
    private final Set<Integer> clockedDays = new HashSet<Integer>();
    private int sumDay;
    private int intimacy;
    private boolean clocked;
    private boolean busy;
    private boolean failed;
    /** The dialog opened: the records load once the clock-in state has. */
    private boolean recordsPending;
    private final List<f> records = new ArrayList<f>();

    private TextView monthText;
    private GridLayout dayGrid;
    private TextView totalsText;
    private Button clockButton;
    private ProgressBar progressBar;
    private TextView failedText;
    private LinearLayout recordLayout;

    /** Load the clock-in state (dialog opened, or retry tapped). */
    public void a() {
    }

    /** The clock-in button was tapped. */
    public void b() {
    }

    /** Load the records (dialog opened). */
    public void c() {
    }

    /** The help button was tapped. */
    public void d() {
    }

    /** Saves the shown month into outState under key, so it can be shown again. */
    public void a(Bundle outState, String key) {
        Bundle state = new Bundle();
        state.putInt("month", month);
        state.putInt("year", year);
        state.putBoolean("enableSwipe", enableSwipe);
        state.putBoolean("sixWeeksInCalendar", sixWeeksInCalendar);
        outState.putBundle(key, state);
    }

    /** Shows the totals and marks the given days (millisecond times) as clocked in. */
    public void a(int sumDay, int intimacy, List<Long> days) {
        this.sumDay = sumDay;
        this.intimacy = intimacy;
        clockedDays.clear();
        if (days != null) {
            for (Long day : days) {
                if (day != null) {
                    clockedDays.add(dayKey(day));
                }
            }
        }
        refreshViews();
    }

    /** Shows the totals and marks the day of time (milliseconds) as clocked in. */
    public void a(int sumDay, int intimacy, long time) {
        this.sumDay = sumDay;
        this.intimacy = intimacy;
        clockedDays.add(dayKey(time));
        refreshViews();
    }

    /** Whether today is clocked in: the button then shows so and cannot be tapped. */
    public void a(boolean clocked) {
        this.clocked = clocked;
        refreshViews();
    }

    /** Shows the records, one row each. */
    public void a(List<f> records) {
        this.records.clear();
        if (records != null) {
            this.records.addAll(records);
        }
        refreshViews();
    }

    /** Shows or hides the "load failed, tap to retry" line. */
    public void b(boolean failed) {
        this.failed = failed;
        refreshViews();
    }

    /** Shows or hides the busy spinner; the clock-in button cannot be tapped while busy. */
    public void c(boolean busy) {
        this.busy = busy;
        refreshViews();
        if (!busy && recordsPending) {
            recordsPending = false;
            c();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Calendar today = Calendar.getInstance();
        month = today.get(Calendar.MONTH) + 1;
        year = today.get(Calendar.YEAR);
        if (args != null) {
            month = args.getInt("month", month);
            year = args.getInt("year", year);
            enableSwipe = args.getBoolean("enableSwipe", false);
            sixWeeksInCalendar = args.getBoolean("sixWeeksInCalendar", false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.content.Context context = inflater.getContext();
        int padding = dp(12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = textView(context, "<");
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        monthText = textView(context, "");
        monthText.setTypeface(null, Typeface.BOLD);
        TextView next = textView(context, ">");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        TextView help = textView(context, "?");
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d();
            }
        });
        titleRow.addView(previous, new LinearLayout.LayoutParams(dp(40), dp(40)));
        titleRow.addView(monthText, new LinearLayout.LayoutParams(0, dp(40), 1f));
        titleRow.addView(next, new LinearLayout.LayoutParams(dp(40), dp(40)));
        titleRow.addView(help, new LinearLayout.LayoutParams(dp(40), dp(40)));
        root.addView(titleRow);

        dayGrid = new GridLayout(context);
        dayGrid.setColumnCount(7);
        root.addView(dayGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        totalsText = textView(context, "");
        root.addView(totalsText);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
        failedText = textView(context, "加载失败，点击重试");
        failedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a();
            }
        });
        root.addView(failedText);

        clockButton = new Button(context);
        clockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b();
            }
        });
        root.addView(clockButton);

        ScrollView recordScroll = new ScrollView(context);
        recordLayout = new LinearLayout(context);
        recordLayout.setOrientation(LinearLayout.VERTICAL);
        recordScroll.addView(recordLayout);
        root.addView(recordScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(100)));

        if (enableSwipe) {
            final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                        return false;
                    }
                    // A swipe to the left shows the next month.
                    moveMonth(e2.getX() < e1.getX() ? 1 : -1);
                    return true;
                }
            });
            dayGrid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }
        refreshViews();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordsPending = true;
        a();
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null && args != null && args.containsKey("width")) {
            dialog.getWindow().setLayout(args.getInt("width"), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        monthText = null;
        dayGrid = null;
    }

    private void moveMonth(int delta) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        calendar.add(Calendar.MONTH, delta);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        refreshViews();
    }

    /** Brings the views (when there are any) in line with the fields. */
    private void refreshViews() {
        if (monthText == null || dayGrid == null) {
            return;
        }
        monthText.setText(year + "年" + month + "月");
        buildDays();
        totalsText.setText("累计签到" + sumDay + "天  亲密度" + intimacy);
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        failedText.setVisibility(failed ? View.VISIBLE : View.GONE);
        clockButton.setText(clocked ? "今日已签到" : "签到");
        clockButton.setEnabled(!clocked && !busy);
        recordLayout.removeAllViews();
        for (f record : records) {
            recordLayout.addView(textView(recordLayout.getContext(), record.rowText()));
        }
    }

    /** Week-day header, blanks before the 1st, then the days; clocked days are marked. */
    private void buildDays() {
        android.content.Context context = dayGrid.getContext();
        dayGrid.removeAllViews();
        for (String weekDay : WEEK_DAYS) {
            addCell(context, weekDay, Color.GRAY, Color.TRANSPARENT);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int todayKey = dayKey(System.currentTimeMillis());
        int cells = sixWeeksInCalendar ? 42 : ((leading + daysInMonth + 6) / 7) * 7;
        for (int i = 0; i < cells; i++) {
            int day = i - leading + 1;
            if (day < 1 || day > daysInMonth) {
                addCell(context, "", Color.BLACK, Color.TRANSPARENT);
                continue;
            }
            int key = year * 10000 + month * 100 + day;
            boolean marked = clockedDays.contains(key);
            TextView cell = addCell(context, String.valueOf(day), marked ? Color.WHITE : Color.BLACK,
                    marked ? Color.rgb(0xFF, 0x88, 0x00) : Color.TRANSPARENT);
            if (key == todayKey) {
                cell.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    private TextView addCell(android.content.Context context, String text, int textColor, int background) {
        TextView cell = textView(context, text);
        cell.setTextColor(textColor);
        cell.setBackgroundColor(background);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        params.height = dp(36);
        dayGrid.addView(cell, params);
        return cell;
    }

    private TextView textView(android.content.Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setText(text);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static int dayKey(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
