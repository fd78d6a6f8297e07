/*
 * HttpTask calls exactly one of these per request, on the main thread.
 */
package com.cn.melritia.manager.callback;

/**
 * 网络请求结果回调：params[0]为服务器返回的文本
 */
public interface ResponseCallback {
	void onSuccess(Object... params);

	void onFailure();
}
