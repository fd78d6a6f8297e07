/*
 * Refreshes the followed-anchor list when the attention action resolved by AppInfoUtil arrives,
 * then reports the outcome as a second broadcast. onReceive reads an optional toast flag and calls
 * requestAttentionList, which asks ApiClient for one page using the stored uid and session id. A
 * parsed status of 0 with a non-null data list rebuilds MelritiaApplication.stringCache, replaces
 * anchorList and broadcasts the succeed action. Every other outcome, including an exception while
 * parsing, broadcasts the fail action instead.
 */
package com.cn.melritia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;

import java.util.List;

/**
 * 获取关注列表
 */
public class GetAttentionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AppInfoUtil.getAttentionAction(context))) {
            boolean isShowFailToast = false;
            if (intent.getExtras() != null) {
                // The flag becomes true only when the key is present and its value is true; a
                // missing extras bundle or key leaves the failure toast off.
                if (intent.getExtras().containsKey("isShowFailToast")
                        && intent.getBooleanExtra("isShowFailToast", false)) {
                    isShowFailToast = true;
                }
            }
            Logger.debug("getAttentionBroadcastReceiver", AppInfoUtil.getAttentionAction(context), isShowFailToast);
            // Only page 1 with a page size of 2000 is requested, and no further pages are fetched
            // here.
            requestAttentionList(context, 1, 2000, isShowFailToast);
        }
    }

    /**
     * 发送获取用户关注列表请求
     */
    private void requestAttentionList(final Context context, int pageIndex, int pageSize, boolean showFailToast) {
        Page page = ApiClient.getInstance(context).buildPage(pageIndex, pageSize);
        final String userId = UserInfoPrefs.getInstance(context).getString("uid");
        String sessionId = MemberPrefs.getInstance(context).getSessionId();
        ApiClient.getInstance(context).requestPageWithFlag(userId, sessionId, page, showFailToast, new ResponseCallback() {
            @Override
            public void onFailure() {
                sendAction(context, AppInfoUtil.getUpdateAttentionFailAction(context));
            }

            @Override
            public void onSuccess(Object... resultObject) {
                try {
                    // The first callback argument is taken as the raw JSON string and parsed
                    // twice: once as a Result for the status, once as a list under the data key.
                    String resultStr = (String) resultObject[0];
                    Result result = JsonUtil.parseJSonObject(Result.class, resultStr);
                    if (result != null && result.status == 0) {
                        List<Anchorinfo> mAnchorDtas = JsonUtil.parseJSonList(Anchorinfo.class, resultStr, "data");
                        if (mAnchorDtas != null) {
                            // The cache is cleared before refilling so ids from an earlier list do
                            // not linger; each followed anchor's id is mapped to the current
                            // user's uid.
                            MelritiaApplication.getInstance().stringCache.clear();
                            for (Anchorinfo anchorinfo : mAnchorDtas) {
                                MelritiaApplication.getInstance().stringCache.put(anchorinfo.getUserId(), userId);
                            }
                            // The list is stored before the succeed action is sent; swapping these
                            // two lines would let receivers of that action see the previous list.
                            MelritiaApplication.getInstance().anchorList = mAnchorDtas;
                            sendAction(context, AppInfoUtil.getUpdateAttentionSucceedAction(context));
                        } else {
                            sendAction(context, AppInfoUtil.getUpdateAttentionFailAction(context));
                        }
                    } else {
                        sendAction(context, AppInfoUtil.getUpdateAttentionFailAction(context));
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    sendAction(context, AppInfoUtil.getUpdateAttentionFailAction(context));
                }
            }
        });
    }

    /**
     * 发送消息
     */
    private void sendAction(Context context, String action) {
        // Sends an action-only broadcast with no extras; any exception is printed and swallowed so
        // it does not propagate out of the network callback.
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
