// Stands in for the maker's library interface com.cn.nineshowslibrary.custom.wheel.adapters.WheelViewAdapter (not available); written from its callers.
package com.cn.nineshowslibrary.custom.wheel.adapters;

/**
 * The items a WheelView shows, as texts.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}
