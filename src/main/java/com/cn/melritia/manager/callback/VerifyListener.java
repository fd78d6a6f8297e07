/*
 * Receives the outcome of user verification on the socket; success carries a token.
 */
package com.cn.melritia.manager.callback;

/**
 * socket的验证状态
 */
public interface VerifyListener {
	// 验证成功回调返回token参数
	void onVerified(String token);
	
	void onVerifyFailed();
}
