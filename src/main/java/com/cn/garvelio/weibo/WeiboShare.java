/*
 * Builds a Weibo share message with text, image and webpage parts, hands it to shareApi with the
 * stored access token, and reports outcomes with toasts. The constructor sets up shareApi and
 * turns all three parts on. share() assembles the message and passes a listener that saves any
 * token from an authorization bundle via AuthStore; the host forwards incoming intents to
 * handleIntent, and onResponse maps a response code to a toast and calls the onShareSuccess hook
 * on success.
 */
package com.cn.garvelio.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.cn.display.Logger;
import com.cn.util.ToastUtil;
import com.cn.garvelio.R;
import com.cn.garvelio.SdkConfig;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.i;
import com.sina.weibo.sdk.api.a.m;
import com.sina.weibo.sdk.b.k;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * <p>
 * 微博 分享 实现类
 * <p>
 */
public class WeiboShare {
	
	private Context context;
	
	/**
	 * 分享api
	 */
    private com.sina.weibo.sdk.api.a.f shareApi;

    /**
     * share() reads these flags to pick the message parts; only enableAll sets them, so after
     * construction all three are on.
     */
    private boolean shareText;
    
    private boolean shareImage;
    
    private boolean shareWebpage;

    public WeiboShare(Context context) {
        this.context = context;
        initShareApi();
    }
    
    /**
     * ImageObject：主要用于向微博中添加图片内容。
     */
    private ImageObject buildImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.b(bitmap);
        return imageObject;
    }

    /**
     * TextObject：主要用于向微博中添加文本内容。
     */
    private TextObject buildTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.g = text;
        return textObject;
    }
    
    /**
     * WebpageObject：用于向微博中添加网页内容。
     */
    private WebpageObject buildWebpageObject(String title, String description, String text, String actionUrl, Bitmap bitmap) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.c = k.a();
        mediaObject.d_3 = title;
        mediaObject.e = description;
        // 设置 Bitmap 类型的图片
        mediaObject.a(bitmap);
        mediaObject.a = actionUrl;
        mediaObject.g = text;
        return mediaObject;
    }

    /**
     * A failed lookup, such as an unknown id, is caught and printed, so no toast appears.
     */
    private void showToast(int id) {
        try {
			String msg = context.getResources().getString(id);
			ToastUtil.show(context, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void onShareSuccess(){}

    /**
     * Unlike the Bundle overload, this forwards every intent to shareApi.
     */
    public void handleIntent(Intent intent, com.sina.weibo.sdk.api.a.e.a_2 response) {
        // 接收微博客户端请求的数据。
        // 当微博客户端唤起当前应用并进行分享时，该方法被调用。
        shareApi.a(intent, response);
    }

    /**
     * 仅在有保存状态时处理微博客户端返回的数据。
     */
    public void handleIntent(Bundle savedInstanceState, Intent intent, com.sina.weibo.sdk.api.a.e.a_2 response) {
        if (savedInstanceState != null) {
            shareApi.a(intent, response);
        }
    }

    public void onResponse(com.sina.weibo.sdk.api.a.c response) {
        if (response != null) {
            // Codes 0, 1 and 2 are handled as the logged ERR_OK, ERR_CANCEL and ERR_FAIL; any
            // other code, like a null response, does nothing.
            switch (response.b) {
                case 0:
                    Logger.log(new Object[]{"ERR_OK"});
                    showToast(R.string.social_sdk_toast_share_success);
                    // 已向第三方发出微博分享
                    onShareSuccess();
                    break;
                case 1:
                    Logger.log(new Object[]{"ERR_CANCEL"});
                    showToast(R.string.social_sdk_toast_share_canceled);
                    // 取消分享
                    break;
                case 2:
                    Logger.log(new Object[]{"ERR_FAIL", response.c});
                    try {
                        // The failure string is a format pattern filled with response.c; a missing
                        // resource or format error is caught and printed, so no toast shows.
                        ToastUtil.show(context, String.format(context.getResources().getString(R.string.social_sdk_toast_share_failed), response.c));
					} catch (Exception e) {
						e.printStackTrace();
					}
                    break;
            }
        }
    }

    /**
     * imageObject is the bitmap for the image part, while webpageObject and bitmap feed the
     * webpage part as actionUrl and image; null values are passed on as is.
     */
    public void share(final String text, final Bitmap imageObject, final String title, final String description, final String msgText, final String webpageObject, final Bitmap bitmap) {
        // 1. 初始化微博的分享消息
        com.sina.weibo.sdk.api.b weiboMessage = new com.sina.weibo.sdk.api.b();
        
        if (shareText) {
        	weiboMessage.a=buildTextObject(text);//用于向微博中添加文本内容。
        }
        
        if (shareImage) {
        	weiboMessage.b=buildImageObject(imageObject);//主要用于向微博中添加图片内容。
        }
        
        if (shareWebpage) {
        	weiboMessage.c=buildWebpageObject(title, description, msgText, webpageObject, bitmap);//正常网页的分享链接
        }

        // 2. 初始化从第三方到微博的消息请求
        i request = new i();
        // 用transaction唯一标识一个请求
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = weiboMessage;

        // A fresh auth object is built per call from the application context and the same
        // SdkConfig values WeiboLogin uses.
        com.sina.weibo.sdk.auth.a_2 weiboAuth = new com.sina.weibo.sdk.auth.a_2(context.getApplicationContext(), SdkConfig.getWeiboAppKey(), SdkConfig.getWeiboRedirectUrl(), SdkConfig.getWeiboScope());
        com.sina.weibo.sdk.auth.b token = AuthStore.load(context.getApplicationContext());
        // load returns null only for a null context, and then an empty token string is passed.
        String sss = (token != null) ? token.c() : "";
        // The constructor's Context must be an Activity, else this cast throws ClassCastException.
        shareApi.a((Activity) context, request, weiboAuth, sss, new com.sina.weibo.sdk.auth.c() {
            @Override
            public void a(WeiboException exception) {
            	try {
            		ToastUtil.show(context, String.format(context.getResources().getString(R.string.social_sdk_toast_share_failed), exception.getLocalizedMessage()));
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            @Override
            public void a(Bundle bundle) {
                // Storing under the same keys overwrites the earlier token, so the next share()
                // loads the new one.
                com.sina.weibo.sdk.auth.b newToken = com.sina.weibo.sdk.auth.b.a(bundle);
                AuthStore.save(context.getApplicationContext(), newToken);
                Logger.log(new Object[]{"onAuthorizeComplete token = ", newToken.c()});
            }
            @Override
            public void a() {
                showToast(R.string.social_sdk_toast_share_canceled);
            }
        });

    }

    /**
     * Public, so calling it again recreates shareApi and turns all three parts back on.
     */
    public void initShareApi() {
        // 创建微博api对象
        shareApi = m.a(context, SdkConfig.getWeiboAppKey());

        // 注册微博到sdk
        shareApi.a();

        enableAll();
    }
    
    public void enableAll() {
        this.shareText = true;
        this.shareImage = true;
        this.shareWebpage = true;
    }
}
