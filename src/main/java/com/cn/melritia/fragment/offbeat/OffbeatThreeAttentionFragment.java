/*
 * Live-attention list whose empty-state changes are also forwarded to the host activity. The host
 * must implement LoadingVisibilityListener. After the list is shown, a logged-in user sees the
 * list only if at least one followed anchor has status 1; otherwise the list is hidden and
 * reported empty. A logged-out user's list is reported as not empty.
 */
package com.cn.melritia.fragment.offbeat;

import android.app.Activity;
import android.view.View;

import com.cn.display.Logger;
import com.cn.melritia.listener.LoadingVisibilityListener;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.fragment.LiveAttentionFragment;
import com.cn.melritia.util.MemberPrefs;

public class OffbeatThreeAttentionFragment extends LiveAttentionFragment {

    private LoadingVisibilityListener callback;

    public static OffbeatThreeAttentionFragment newInstance() {
        OffbeatThreeAttentionFragment fragment = new OffbeatThreeAttentionFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host is cast once at attach time, and every later state change is forwarded to
            // it.
            callback = (LoadingVisibilityListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the host's name so the failure says which activity lacks the
            // interface.
            throw new ClassCastException(activity.toString() + "未实现OffbeatThreeAttentionCallback接口");
        }
    }

    @Override
    public void onListStateChanged(boolean isEmpty) {
        super.onListStateChanged(isEmpty);
        callback.onEmptyStateChanged(isEmpty);
    }

    @Override
    public void onListShown() {
        super.onListShown();
        try {
            boolean isLiving = false;
            for (Anchorinfo info : liveAnchors) {
                if (info.getStatus() == 1) {//有人直播，显示关注列表；没人直播，显示空的关注提示
                    isLiving = true;
                    break;
                }
            }
            if (MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
                refreshListView.setVisibility(isLiving ? View.VISIBLE : View.GONE);
                // This goes back through the override above, so the host activity hears the same
                // empty state too.
                onListStateChanged(!isLiving);//没人直播
            } else {
                onListStateChanged(false);
            }
        } catch (Exception e) {
            Logger.error("OffbeatThreeAttentionFragment", e.getMessage());
        }
    }
}
