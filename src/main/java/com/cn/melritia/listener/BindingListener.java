package com.cn.melritia.listener;

/**
 * Implemented by BindingActivity; the binding step fragments hand each step to it.
 */
public interface BindingListener {

	/** Requests a code for a new binding; goStep2 moves on to the code step once it is sent. */
	void requestBindingCode(String source, boolean goStep2, boolean isMobileBinding);

	/** Requests a code for replacing an existing binding (old address and its code). */
	void requestResetBindingCode(String source, String oldSource, String oldCode, boolean goStep2, boolean isMobileBinding);

	/** Binds source with the code it received. */
	void submitBinding(String source, String code, boolean isMobileBinding);

	/** Replaces the old binding by source, with both codes. */
	void submitResetBinding(String source, String code, String oldSource, String oldCode, boolean isMobileBinding);

	/** Sends a code to the bound address again. */
	void requestVerifyCode(String source, boolean isMobileBinding);

	/** Checks the code of the old address before it is replaced. */
	void verifyResetCode(String oldSource, String oldCode, boolean isReset, boolean isMobileBinding);
}
