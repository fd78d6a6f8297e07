/*
 * Callbacks of BaseHttpTask: status codes posted to its handler call the matching error method,
 * then onPostExecute calls onSuccess or onFailure followed by onFinish.
 */
package com.cn.melritia.manager.callback;

/**
 * 上传请求的回调，按HTTP状态分别通知
 */
public interface ResponseCallback2 {
	void onSuccess(String value);

	void onFailure();

	void onFinish();

	void onBadRequest();

	void onGatewayTimeout();

	void onHttpVersionNotSupported();

	void onInternalServerError();

	void onNotFound();

	void onNoContent();

	void onRequestTimeout();

	void onServiceUnavailable();

	void onNoNetwork();

	void onClientFail();

	void onParserFail();

	void onIOException();
}
