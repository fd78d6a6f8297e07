// Stands in for the maker's library interface com.cn.nineshowslibrary.pulltorefresh.ILoadingLayout (not available); written from its callers.
package com.cn.nineshowslibrary.pulltorefresh;

/**
 * Texts of the loading layouts (header and footer) of a PullToRefreshBase.
 */
public interface ILoadingLayout {

    /** Shown under the hint, e.g. the time of the last refresh. */
    void setLastUpdatedLabel(CharSequence label);
}
