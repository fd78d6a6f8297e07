/*
 * Drives year, month and day wheels as a date picker that produces yyyy-MM-dd text. init must be
 * called once before getSelectedDate: it fixes the year range, selects the parsed or current date,
 * and registers one listener on both the year and month wheels. Each year or month change rebuilds
 * the day wheel for that month's length and keeps the chosen day if it still fits.
 */
package com.cn.melritia.custom.picker.date;

import android.content.Context;

import com.cn.nineshowslibrary.custom.wheel.OnWheelChangedListener;
import com.cn.nineshowslibrary.custom.wheel.WheelView;
import com.cn.nineshowslibrary.custom.wheel.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日三个滚轮组成的日期选择器，日期格式为yyyy-MM-dd
 */
public class WheelDatePicker {

	/** 可选的年数：今年往前一百年 */
	private static final int YEAR_COUNT = 100;

	private Context context;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	/** 年份滚轮的第一项 */
	private int minYear;

	public WheelDatePicker(Context context) {
		this.context = context;
	}

	/**
	 * 绑定三个滚轮并选中初始日期，初始日期为空或格式不对时选中今天
	 */
	public void init(WheelView year, WheelView month, WheelView day, String initialDate) {
		this.yearWheel = year;
		this.monthWheel = month;
		this.dayWheel = day;

		Calendar today = Calendar.getInstance();
		int maxYear = today.get(Calendar.YEAR);
		// With a current year of 2000 the range is 1900 to 2000, which is 101 entries; minYear
		// turns a wheel index back into a year.
		minYear = maxYear - YEAR_COUNT;

		int[] date = parseDate(initialDate);
		if (date == null) {
			// Calendar months are zero-based, so 1 is added to match the 1-12 month that parseDate
			// returns.
			date = new int[] { maxYear, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH) };
		}
		// Years outside the range are clamped; for example, 1850 selects minYear and a future year
		// selects the current year.
		int initYear = Math.max(minYear, Math.min(maxYear, date[0]));

		yearWheel.setViewAdapter(new NumericWheelAdapter(context, minYear, maxYear, "%04d"));
		yearWheel.setVisibleItems(5);
		yearWheel.setCurrentItem(initYear - minYear);

		monthWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
		monthWheel.setVisibleItems(5);
		// parseDate only accepts months 1 to 12, so this index is always 0 to 11.
		monthWheel.setCurrentItem(date[1] - 1);

		// Must run after the year and month items are set, because the day wheel is sized from
		// them.
		updateDays();
		dayWheel.setVisibleItems(5);
		// Clamps the day to the month's length; for example, 2001-02-30 passes parseDate but
		// selects item 27, the 28th.
		dayWheel.setCurrentItem(Math.min(date[2], getDaysOfMonth()) - 1);

		// 年或月变化后，天数随之变化
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		yearWheel.addChangingListener(listener);
		monthWheel.addChangingListener(listener);
	}

	/**
	 * 当前选中的日期，如 1997-10-01
	 */
	public String getSelectedDate() {
		// Locale.CHINA is used so the digits do not follow the device locale.
		return String.format(Locale.CHINA, "%04d-%02d-%02d", getYear(), getMonth(),
				dayWheel.getCurrentItem() + 1);
	}

	private int getYear() {
		return minYear + yearWheel.getCurrentItem();
	}

	private int getMonth() {
		return monthWheel.getCurrentItem() + 1;
	}

	private int getDaysOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops today's fields so that only the chosen year and month decide the maximum;
		// for example, 2000 and month 2 give 29.
		calendar.clear();
		calendar.set(Calendar.YEAR, getYear());
		calendar.set(Calendar.MONTH, getMonth() - 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 按选中的年月重设天数，原来选的天超出时选最后一天 */
	private void updateDays() {
		int days = getDaysOfMonth();
		// Read before the adapter is replaced so the old selection can be kept.
		int current = dayWheel.getCurrentItem();
		dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, days, "%02d"));
		// For example, day 31 (item 30) followed by a switch to April (30 days) selects item 29,
		// the 30th.
		dayWheel.setCurrentItem(Math.min(current, days - 1));
	}

	/** 解析yyyy-MM-dd开头的日期，失败返回null */
	private static int[] parseDate(String text) {
		if (text == null) {
			return null;
		}
		// Splitting on '-' or space lets a trailing time pass: "1997-10-01 08:00" still has the
		// date in its first three parts.
		String[] parts = text.trim().split("[- ]");
		if (parts.length < 3) {
			return null;
		}
		try {
			int year = Integer.parseInt(parts[0]);
			int month = Integer.parseInt(parts[1]);
			int day = Integer.parseInt(parts[2]);
			// The day is checked only against 31; init applies the real month length later.
			if (month < 1 || month > 12 || day < 1 || day > 31) {
				return null;
			}
			return new int[] { year, month, day };
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
