// Stands in for the maker's library class com.cn.nineshowslibrary.custom.wheel.adapters.NumericWheelAdapter (not available); written from its callers.
package com.cn.nineshowslibrary.custom.wheel.adapters;

import android.content.Context;

import java.util.Locale;

/**
 * Wheel items for the whole numbers minValue..maxValue, each shown with a String.format pattern
 * such as "%02d".
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = minValue + index;
        return format == null ? Integer.toString(value) : String.format(Locale.US, format, value);
    }
}
