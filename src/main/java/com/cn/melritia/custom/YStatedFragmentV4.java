/*
 * Keeps subclass state in the fragment's arguments Bundle under "savedState". It writes the state
 * when the view is destroyed or instance state is saved. In onActivityCreated it passes that
 * Bundle to onRestoreState, or calls initData when nothing is stored.
 */
package com.cn.melritia.custom;

import android.os.Bundle;

/**
 * 带状态处理的Fragment类
 */
public class YStatedFragmentV4 extends YFragmentV4 {

    Bundle savedState;

    /**
     * New state is captured only while a view exists; otherwise the last captured Bundle is
     * written again. Without arguments set on the fragment, nothing is stored.
     */
    private void saveViewState() {
        Bundle args = getArguments();
        if (this.getView() != null) {
            this.savedState = createSavedState();
        }
        if (savedState != null && args != null) {
            args.putBundle("savedState", savedState);
        }
    }

    private boolean restoreViewState() {
        boolean result = false;
        Bundle args = getArguments();
        // Re-reads the Bundle from the arguments each time, replacing the field.
        savedState = args != null ? args.getBundle("savedState") : null;
        if (savedState != null) {
            restoreState();
            result = true;
        }
        return result;
    }

    private void restoreState() {
        if (savedState != null) {
            onRestoreState(savedState);
        }
    }

    private Bundle createSavedState() {
        Bundle bundle = new Bundle();
        onSaveState(bundle);
        return bundle;
    }

    /**
     * 恢复数据 Restore your data from the saved bundle.
     *
     * @param savedState
     */
    protected void onRestoreState(Bundle savedState) {

    }

    /**
     * 保存状态 Save state, such as your current position in a list.
     *
     * @param outState
     */
    protected void onSaveState(Bundle outState) {

    }

    /**
     * 初始化数据，没有可恢复的状态时调用
     */
    protected void initData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initData runs only when there is nothing to restore.
        if (!restoreViewState()) {
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveViewState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveViewState();
    }
}
