/*
 * Dialog subclass whose only constructor is protected and passes a null context to Dialog.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;

//************************************************************************************
// 基础对话框
//************************************************************************************

public class BaseDialog extends Dialog {

	protected BaseDialog() {
		super(null);
	}
}
