/*
 * Shows a six-day check-in grid and a check-in button. The constructor pads the item list,
 * inflates a full-width window, builds the grid adapter and binds the progress bar. Each grid cell
 * shows a day label, a signed or unsigned state and a gift image. Pressing the button sends the
 * check-in request. On success this dialog is replaced by a CheckInGiftDialog built from the same
 * response, and status 3174 replaces it with a BindingTipDialog.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.entity.CheckInfoVo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.cache.BitmapMemoryCache;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class CheckInDialog extends Dialog {
	private List<CheckInfoVo> checkInItems;
	public View progressBar;
	private boolean animationStarted;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param items
	 *            签到数据
	 */
	public CheckInDialog(Context context, int theme, List<CheckInfoVo> items) {
		super(context, theme);
		// The caller's own list is padded in place, so it must be modifiable. A null list becomes
		// a fresh one. For example, null or three items both end with six entries, the added ones
		// being empty CheckInfoVo placeholders.
		checkInItems = items;
		if (this.checkInItems == null) {
			this.checkInItems = new ArrayList<CheckInfoVo>();
		}
		while (checkInItems.size() < 6) {
			checkInItems.add(new CheckInfoVo());
		}
		// initWindow must run first, because initGrid and initProgressBar look up views in the
		// inflated layout.
		initWindow(context);
		initGrid();
		initProgressBar();
	}

	private void initWindow(Context context) {
		setContentView(R.layout.dialog_checkin);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (Integer) DisplaySize.getScreenSize(context).first;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	/**
	 * 动感显示签到
	 */
	public void initGrid() {
		// Labels exist for positions 0 to 5 only. Six cells work when the caller passes six or
		// fewer items; with a seventh, listDay.get would throw.
		final List<String> listDay = new ArrayList<String>();
		listDay.add("第一天");
		listDay.add("第二天");
		listDay.add("第三天");
		listDay.add("第四天");
		listDay.add("第五天");
		listDay.add("第六天");
		Button checkIn_btn_checkin = (Button) findViewById(R.id.checkIn_btn_checkin);
		GridView checkIn_gridLayout = (GridView) findViewById(R.id.checkIn_gridLayout);
		final BaseListAdapter<CheckInfoVo> mAdapter = new BaseListAdapter<CheckInfoVo>(getContext(), checkInItems,
				R.layout.item_checkin) {

			@Override
			public void convert(ViewHolder holder, CheckInfoVo t) {
				// A cached bitmap is used directly. Otherwise ImageLoader fetches the image from
				// the URL into the cell.
				BitmapMemoryCache diskCache = MelritiaApplication.getInstance().diskCache;
				// 显示礼品图片
				if (diskCache.get(t.getImgUrl()) != null) {
					holder.setImageBitmap(R.id.checkIn_imv_spic, diskCache.get(t.getImgUrl()));
				} else {
					holder.displayImage(R.id.checkIn_imv_spic, t.getImgUrl(), null, ImageLoader.getInstance());
				}
				// 勾选标志
				final ImageView hook_flag = (ImageView) holder.getView(R.id.checkIn_item_hook);
				// 不可领取标志
				final ImageView checkIn_imv_def = (ImageView) holder.getView(R.id.checkIn_imv_def);
				// 可领取礼品图片
				final ImageView checkIn_imv_spic = (ImageView) holder.getView(R.id.checkIn_imv_spic);
				final RelativeLayout checkIn_rv_drak = (RelativeLayout) holder.getView(R.id.checkIn_rv_drak);
				// 闪光点
				final ImageView checkIn_imv_slight = (ImageView) holder.getView(R.id.checkIn_imv_slight);
				// 显示已领取无礼物文本
				final TextView chekIn_tv_snonGift = (TextView) holder.getView(R.id.chekIn_tv_snonGift);
				holder.setText(R.id.checkIn_tv_day, listDay.get(holder.getPosition()));
				// A non-empty signFlag means the day is done (the parser gives "" for a missing
				// one); prizeType then chooses between the gift image and the message text.
				if (t.getSignFlag() != null && t.getSignFlag().length() > 0) {
					if (t.getPrizeType() != 0) {// 已签到状态
						hook_flag.setVisibility(View.VISIBLE);
						checkIn_imv_def.setVisibility(View.GONE);
						checkIn_imv_spic.setVisibility(View.VISIBLE);
						checkIn_rv_drak.setVisibility(View.VISIBLE);
					} else {
						// 已经领取了，无礼物
						hook_flag.setVisibility(View.VISIBLE);
						checkIn_imv_def.setVisibility(View.GONE);
						chekIn_tv_snonGift.setText(t.getMsg());
						chekIn_tv_snonGift.setVisibility(View.VISIBLE);
						checkIn_rv_drak.setVisibility(View.VISIBLE);
					}
				} else {
					// 未签到状态
					if (!animationStarted) {
						animationStarted = true;
						checkIn_imv_slight.setVisibility(View.VISIBLE);// 开启闪光灯
						// The pivot is at half the view's own width and height, so it turns around
						// its centre. It makes one full turn every 3 seconds at constant speed and
						// repeats forever (-1).
						Animation slightAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
								Animation.RELATIVE_TO_SELF, 0.5F);
						slightAnimation.setInterpolator(new LinearInterpolator());
						slightAnimation.setDuration(3 * 1000);
						slightAnimation.setRepeatCount(-1);
						checkIn_imv_slight.setAnimation(slightAnimation);
						checkIn_imv_slight.startAnimation(slightAnimation);
					}
				}
			}

		};
		checkIn_gridLayout.setAdapter(mAdapter);
		checkIn_btn_checkin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCheckIn();
			}
		});
	}

	protected void showToast(String message) {
		ToastUtil.show(getContext(), message);
	}

	/**
	 * progressBar is null until initProgressBar runs. Any exception here is logged instead of
	 * thrown.
	 */
	public void showLoading(boolean isShow) {
		try {
			if (isShow) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * 点击按钮签到
	 */
	public void doCheckIn() {
		// The request takes sessionId before uid, the reverse of the other calls in these dialogs.
		showLoading(true);
		String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
		String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
		ApiClient.getInstance(getContext()).requestLogEventAlt(sessionId, uid, new ResponseCallback() {
			@Override
			public void onSuccess(Object... response) {
				showLoading(false);
				Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) response[0]);
				// A null result is ignored apart from hiding the spinner.
				if (result != null) {
					if (result.status == 0) {// 签到成功
						// The same JSON is parsed a second time, as CheckInfoVo, to read the prize
						// fields for the gift dialog. If that parse returns null, nothing visible
						// happens.
						CheckInfoVo checkInfoVo = (CheckInfoVo) JsonUtil.parseJSonObject(CheckInfoVo.class,
								(String) response[0]);
						if (checkInfoVo != null) {
							// 签到礼品详细信息展示dialog
							CheckInGiftDialog giftDialog = new CheckInGiftDialog(getContext(), R.style.Theme_dialog,
									checkInfoVo);
							// The gift dialog is shown before this one closes. The dismiss is
							// guarded, so a failure there is only logged.
							giftDialog.show();
							try {
								dismiss();
							} catch (Exception e) {
								Logger.error(e.getMessage());
							}
						}
					} else if (result.status == 3174) {
						dismiss();
						new BindingTipDialog(getContext(), R.style.Theme_dialog, false).show();
					} else {
						showToast(result.decr);
					}
				}
			}

			@Override
			public void onFailure() {
				// A failure only hides the spinner and logs, and the dialog stays open so the
				// button can be pressed again.
				try {
					showLoading(false);
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
				Logger.log("xxx", "请求失败");
			}
		});

	}

	protected void initProgressBar() {
		progressBar = findViewById(R.id.mProgressBar);
	}
}
