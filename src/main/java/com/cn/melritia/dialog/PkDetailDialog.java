/*
 * Shows a challenge's details, built from its data into a formatted string resource, with a cancel
 * control that closes the dialog. The constructor sets the layout before binding views, because
 * both findViewById lookups need the content view.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.melritia.entity.ChallengeVo;
import com.ymts.wwzb.R;

/**
 * PK detail dialog
 */
public class PkDetailDialog extends Dialog {

	private ChallengeVo challenge;

	public PkDetailDialog(Context context, int theme, ChallengeVo challenge) {
		super(context, theme);
		this.challenge = challenge;
		configureWindow(getContext());
		bindViews();
	}

	/** cancel button and detail text */
	private void bindViews() {
		View cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PkDetailDialog.this.dismiss();
			}
		});

		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setText(buildDetailText());
	}

	private void configureWindow(Context context) {
		setContentView(R.layout.dialog_pk_detail);
		// Anchored at the top-left corner with offsets x=100 and y=200 from it, while the width
		// spans the full screen-size first value.
		getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = DisplaySize.getScreenSize(context).first;
		lp.x = 100;
		lp.y = 200;

		getWindow().setAttributes(lp);

		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	private String buildDetailText() {
		// The two names are joined with a full-width comma.
		String challengerName = challenge.getChallengerName()+"，"+challenge.getBeChallengerName();
		String giftNames = challenge.getGiftNames();
		String model;
		// Model 1 keeps the challenge's gift names; any other value swaps in fixed strings for
		// both the model label and the gift text.
		if(1 == challenge.getModel()) {
			model = getContext().getString(R.string.dialog_pk_detail_modelA);
		} else {
			model = getContext().getString(R.string.dialog_pk_detail_modelB);
			giftNames = getContext().getString(R.string.dialog_pk_detail_appointGift);
		}
		// The format arguments are, in order, the names, the PK time as text, the model label and
		// the gifts.
		return String.format(getContext().getString(R.string.dialog_pk_detail), challengerName, String.valueOf(challenge.getPkTime()),  model, giftNames);
	}

}
