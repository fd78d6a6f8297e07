// Stands in for the maker's library interface com.cn.nineshowslibrary.custom.wheel.OnWheelChangedListener (not available); written from its callers.
package com.cn.nineshowslibrary.custom.wheel;

/**
 * Told when the current item of a wheel changes, by the user or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
