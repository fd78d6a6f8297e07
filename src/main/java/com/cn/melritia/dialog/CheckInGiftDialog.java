/*
 * Shows the result of a check-in and closes itself 3 seconds after construction. The constructor
 * stores the prize info, sets up the window, fills the content, then posts a delayed message to a
 * DismissHandler. A non-zero prizeType shows a rotating white light with the prize image and
 * message. Types 1 and 2 also start TimerUpdateService with a flag extra. prizeType 0 shows a
 * no-gift image and message instead.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.entity.CheckInfoVo;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.cache.BitmapMemoryCache;
import com.cn.melritia.util.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;

public class CheckInGiftDialog extends Dialog {
	private CheckInfoVo checkInInfo;
	private DismissHandler handler;

	public CheckInGiftDialog(Context context, int theme, CheckInfoVo checkInInfo) {
		super(context, theme);
		// checkInInfo must be set before initWindow, which reads prizeType to choose the window
		// animation.
		this.checkInInfo = checkInInfo;
		// The no-argument Handler constructor binds to the current thread's Looper, so the dialog
		// must be created on a thread that has one.
		handler = new DismissHandler(this);
		initWindow(context);
		initContent();
		// The 3-second delay runs from construction, not from show(), so calling show later
		// shortens how long the dialog stays up.
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * 初始化内容展示
	 */
	private void initContent() {
		final RelativeLayout checkIn_rv_giftDes = (RelativeLayout) findViewById(R.id.checkIn_rv_giftDes);
		final RelativeLayout checkIn_rv_nonGift = (RelativeLayout) findViewById(R.id.checkIn_rv_nonGift);
		final TextView chekIn_tv_nonGiftDes = (TextView) findViewById(R.id.checkIn_tv_nonGiftDes);
		final ImageView checkIn_imv_whiteLight = (ImageView) findViewById(R.id.checkIn_imv_whiteLight);
		final ImageView checkIn_imv_giftShow = (ImageView) findViewById(R.id.checkIn_imv_giftShow);
		final TextView checkIn_tv_giftDes = (TextView) findViewById(R.id.checkIn_tv_giftDes);
		// Zero means no gift, and any other value means a prize. Values 1 and 2 also start the
		// service, while other non-zero values only display.
		if (checkInInfo.getPrizeType() != 0) {// 获取了礼品
			// 开启白光
			checkIn_imv_whiteLight.setImageBitmap(loadResBitmap(R.drawable.checkin_white_light));
			Animation slightAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			slightAnimation.setDuration(3 * 1000);
			slightAnimation.setInterpolator(new LinearInterpolator());
			slightAnimation.setRepeatCount(-1);
			checkIn_imv_whiteLight.setAnimation(slightAnimation);
			checkIn_imv_whiteLight.startAnimation(slightAnimation);
			// 显示礼品信息
			checkIn_rv_giftDes.setVisibility(View.VISIBLE);
			checkIn_rv_nonGift.setVisibility(View.GONE);
			BitmapMemoryCache diskCache = MelritiaApplication.getInstance().diskCache;
			if (diskCache.get(checkInInfo.getImgUrl()) != null) {
				checkIn_imv_giftShow.setImageBitmap(diskCache.get(checkInInfo.getImgUrl()));
			} else {
				ImageLoader.getInstance().displayImage(checkInInfo.getImgUrl(), checkIn_imv_giftShow);
			}
			checkIn_tv_giftDes.setText(checkInInfo.getMsg());
			if (checkInInfo.getPrizeType() == 1) {// 礼物
				Intent intent = new Intent(getContext(), TimerUpdateService.class);
				intent.putExtra("com.cn.get.gift.info.knapsack", true);
				getContext().startService(intent);
			} else if (checkInInfo.getPrizeType() == 2) {// 座驾
				Intent intent = new Intent(getContext(), TimerUpdateService.class);
				intent.putExtra("com.cn.get.car.info", true);
				getContext().startService(intent);

			}
		} else {
			// 没有领取礼物
			ImageView checkIn_imv_nonGift = (ImageView) findViewById(R.id.checkIn_imv_nonGift);
			// loadResBitmap returns null on failure, which leaves the image empty instead of
			// crashing.
			checkIn_imv_nonGift.setImageBitmap(loadResBitmap(R.drawable.checkin_nongift));
			checkIn_imv_giftShow.setVisibility(View.GONE);
			checkIn_rv_giftDes.setVisibility(View.GONE);
			checkIn_rv_nonGift.setVisibility(View.VISIBLE);
			chekIn_tv_nonGiftDes.setText(checkInInfo.getMsg());
			chekIn_tv_nonGiftDes.setVisibility(View.VISIBLE);
		}
	}

	private void initWindow(Context context) {
		setContentView(R.layout.dialog_checkin_giftdes);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (Integer) DisplaySize.getScreenSize(context).first;
		if (checkInInfo.getPrizeType() != 0) {
			// Gift and no-gift results use different window animation styles.
			getWindow().setWindowAnimations(R.style.my_dialog_style4);
		} else {
			getWindow().setWindowAnimations(R.style.my_dialog_style3);
		}
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	/**
	 * Decodes a raw resource through BitmapUtil. OutOfMemoryError and other exceptions are logged,
	 * and null is returned.
	 */
	public Bitmap loadResBitmap(int id) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtil.readBitmap(getContext().getResources().openRawResource(id));
		} catch (OutOfMemoryError e) {
			Logger.error(e.getMessage());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return bitmap;
	}

	/**
	 * Holds the dialog only through a WeakReference, so the pending message does not keep a
	 * discarded dialog alive. If the dialog has been collected, the message is dropped.
	 */
	private static class DismissHandler extends Handler {
		WeakReference<CheckInGiftDialog> dialogRef;

		public DismissHandler(CheckInGiftDialog dialog) {
			this.dialogRef = new WeakReference<CheckInGiftDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			CheckInGiftDialog dialog = dialogRef.get();
			if (dialog != null) {
				switch (msg.what) {
				// A what value of 0 is the only message acted on, and any other value is ignored.
				case 0:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		}
	}

}
