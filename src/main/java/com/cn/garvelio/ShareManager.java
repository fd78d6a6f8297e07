/*
 * Routes share requests to the WeChat, QQ or Weibo helper chosen by a numeric share type, and
 * relays their outcomes to one ShareListener. All three helpers are created in the constructor.
 * Each is subclassed inline, so its own callback runs first and then shareSucceed or wxInstallApp
 * fires. The host must forward onActivityResult for QQ, and the intent and response calls for
 * Weibo, so those helpers can finish their flows.
 */
package com.cn.garvelio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cn.garvelio.qq.QQShareHelper;
import com.cn.garvelio.entity.ShareContent;
import com.cn.garvelio.weibo.WeiboShare;
import com.cn.garvelio.wx.WechatWebpageShare;
import com.sina.weibo.sdk.api.a.e;

public class ShareManager {

    public Context context;

    private QQShareHelper qqShare;
    private WechatWebpageShare wechatShare;
    private WeiboShare weiboShare;
    private ShareListener listener;

    public interface ShareListener {
        void shareSucceed();

        void wxInstallApp();

    }

    public ShareManager(Context context, ShareListener listener) {
        this.context = context;
        this.listener = listener;
        initShareHandlers();
    }

    /** 初始化三中分享方式 **/
    private void initShareHandlers() {
        // QQ and Weibo completions both map to shareSucceed, so the listener cannot tell which
        // channel finished.
        qqShare = new QQShareHelper(context) {
            @Override
            public void onShareComplete() {
                super.onShareComplete();
                if (listener != null) {
                    listener.shareSucceed();
                }
            }
        };

        // Only a missing WeChat app is relayed; no WeChat success reaches the listener.
        wechatShare = new WechatWebpageShare(context){
            @Override
            public void onNotInstalled() {
                super.onNotInstalled();
                if (listener != null) {
                    listener.wxInstallApp();
                }
            }
        };

        weiboShare = new WeiboShare(context){
            @Override
            public void onShareSuccess() {
                super.onShareSuccess();
                if (listener != null) {
                    listener.shareSucceed();
                }
            }
        };

    }




    /**
     * 取消分享
     **/
    public void cancelShare() {
        // Calls logout on the QQ helper only; the WeChat and Weibo helpers are untouched.
        if (qqShare != null) {
            qqShare.logout();
        }
    }

    /**
     * Only the QQ helper receives activity results; any exception is printed and swallowed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (qqShare != null) {
                qqShare.onActivityResult(requestCode, resultCode, data);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**  分享到微信，qq，微博 **/
    public void share(@NonNull int shareType, @NonNull ShareContent shareContent) {
        // Types 1 and 2 both use WeChat and differ only in the last shareWebpage flag (false, then
        // true). Types 3 and 4 do the same for shareToQQ, and 5 is Weibo. Any other value shares
        // nothing. For example, share(4, content) calls shareToQQ with the final flag true.
        switch (shareType) {
            case 1: //微信
                wechatShare.shareWebpage(shareContent.url, shareContent.title, shareContent.description, shareContent.bitmap, false);
                break;
            case 2: //微信
                wechatShare.shareWebpage(shareContent.url, shareContent.title, shareContent.description, shareContent.bitmap, true);
                break;
            case 3: //qq
                qqShare.shareToQQ(shareContent.title, shareContent.description, shareContent.url, shareContent.imageUrl,shareContent.extra, false);
                break;
            case 4: //qq
                qqShare.shareToQQ(shareContent.title, shareContent.description, shareContent.url, shareContent.imageUrl,shareContent.extra, true);
                break;
            case 5: //微博
                // Title, bitmap and url are each passed twice, at the positions shown.
                weiboShare.share(shareContent.title,shareContent.bitmap,shareContent.title,shareContent.description,shareContent.url,shareContent.url,shareContent.bitmap);
                break;
            default:
                break;
        }
    }


    /**
     * Both overloads delegate to the Weibo helper's handleIntent; this second one also passes the
     * saved state.
     */
    public void handleWeiboIntent(Intent intent, e.a_2 listener) {
        if (weiboShare != null){
            weiboShare.handleIntent(intent,listener);
        }
    }
    public void handleWeiboIntent(Bundle savedInstanceState,Intent intent, e.a_2 listener) {
        if (weiboShare != null){
            weiboShare.handleIntent(savedInstanceState,intent,listener);
        }
    }

    /**
     * Passes the Weibo response object on to the Weibo helper.
     */
    public void onWeiboResponse(com.sina.weibo.sdk.api.a.c baseResp) {
        if (weiboShare != null){
            weiboShare.onResponse(baseResp);
        }
    }
}
