/*
 * Shows a user's profile screen: personal details, user-level progress, either anchor-level or
 * popularity-level progress, and a horizontal row of medal images, all read from one Anchorinfo
 * object. onCreate takes that object from the intent's "anchorinfo" parcel extra. When the extra
 * is absent, onCreate fills the views from an empty placeholder and requests the data by userId,
 * and the success callback replaces anchorInfo and refills every view. Both paths draw through
 * fillAllViews. The three level sections share one computation: remaining points are clamped at
 * zero, and the progress percentage of the next-level threshold is capped at 100.
 */
package com.cn.melritia.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.DecoratePackageVo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.Reflect2LevelAnchorUtils;
import com.cn.melritia.util.Reflect2LevelPopularityUtils;
import com.cn.melritia.util.Reflect2LevelUserUtils;
import com.cn.melritia.widget.TextProgressView;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDetailActivity extends YActivity {
	/**
	 * Read by every fill method; loadAnchorInfo's success callback replaces it before calling
	 * fillAllViews again.
	 */
	private Anchorinfo anchorInfo;
	/**
	 * The user id from the "userId" extra, used to request the data only when no parcel was
	 * passed.
	 */
	private String userId;

	/**
	 * Redraws every section from the current anchorInfo; it runs once in onCreate and again after
	 * each successful load.
	 */
	private void fillAllViews() {
		fillPersonalInfo(anchorInfo);
		fillUserLevel(anchorInfo);
		fillLevelInfo(anchorInfo);
		fillMedalList(anchorInfo);
	}

	/**
	 * Fills the shared level views with anchor ("S") experience. Example: anchorExp 300 and
	 * nextLevelAnchorExp 1200 give difference 900 and ratio 0.25, so the bar shows 25. With a
	 * next-level exp of 0 the ratio stays 1.0 and the bar shows 100.
	 */
	private void fillAnchorLevel() {
		TextView tvAnchorCurrentLevel = (TextView) findViewById(R.id.me_anchor_current_level);
		TextView tvAnchorNextLevel = (TextView) findViewById(R.id.me_anchor_next_level);
		TextView tvEmpiricDifference = (TextView) findViewById(R.id.me_anchor_empiric_difference);
		TextProgressView tpbProgress = (TextProgressView) findViewById(R.id.me_anchor_empiric_progress);
		TextView tvAnchorLevel = (TextView) findViewById(R.id.me_anchor_levelText);
		// The label is set outside the try, so it changes even if parsing below fails.
		tvAnchorLevel.setText(getString(R.string.me_star_lv2));
		try {
			long difference;
			long allExp = this.anchorInfo.getAnchorExp();
			long nextAllExp = this.anchorInfo.getNextLevelAnchorExp();
			String literalLevel = this.anchorInfo.getAnchorLevel();
			// An empty level falls back to level 0, so parseInt always has a number to read.
			if (StringUtils.isEmpty(literalLevel)) {
				literalLevel = "s0";
			}
			// Exp already past the threshold shows 0 remaining rather than a negative count.
			if ((difference = nextAllExp - allExp) < 0) {
				difference = 0;
			}
			float ratio = 1.0f;
			// Guards the division; a zero or negative threshold leaves the bar full.
			if (nextAllExp > 0) {
				ratio = (float) allExp / nextAllExp;
				if (ratio > 1) {
					ratio = 1.0f;
				}
			}
			// Strips the letter regardless of case: "S12" becomes "s12", then "12", and the next
			// label is built as "S13". A level containing other characters throws
			// NumberFormatException, which is caught and logged, and the level views keep their
			// previous text.
			int currLevelNum = Integer.parseInt(literalLevel.toLowerCase().replace("s", ""));
			tvAnchorCurrentLevel.setText(Reflect2LevelAnchorUtils.getSmiledText(this, "S" + currLevelNum));
			tvAnchorNextLevel.setText(Reflect2LevelAnchorUtils.getSmiledText(this, "S" + (currLevelNum + 1)));
			tvEmpiricDifference.setText(String.format(getString(R.string.me_empiric_difference),
					String.valueOf(difference)));
			tpbProgress.setProgress((int) (ratio * 100));
		} catch (Exception e) {
			Logger.e("anchorLevel", e.getMessage());
		}
	}

	/**
	 * Same computation as fillAnchorLevel, but with popularity points and an "R" prefix, written
	 * into the same me_anchor_* views.
	 */
	private void fillRenqLevel() {
		TextView tvAnchorCurrentLevel = (TextView) findViewById(R.id.me_anchor_current_level);
		TextView tvAnchorNextLevel = (TextView) findViewById(R.id.me_anchor_next_level);
		TextView tvEmpiricDifference = (TextView) findViewById(R.id.me_anchor_empiric_difference);
		TextProgressView tpbProgress = (TextProgressView) findViewById(R.id.me_anchor_empiric_progress);
		TextView tvAnchorLevel = (TextView) findViewById(R.id.me_anchor_levelText);
		tvAnchorLevel.setText(getString(R.string.me_renq_lv2));
		try {
			long difference;
			long allExp = this.anchorInfo.getRenqPoint();
			long nextAllExp = this.anchorInfo.getNextRenqPoint();
			String literalLevel = this.anchorInfo.getRenqLevel();
			if (StringUtils.isEmpty(literalLevel)) {
				literalLevel = "R0";
			}
			if ((difference = nextAllExp - allExp) < 0) {
				difference = 0;
			}
			float ratio = 1.0f;
			if (nextAllExp > 0) {
				ratio = (float) allExp / nextAllExp;
				if (ratio > 1) {
					ratio = 1.0f;
				}
			}
			int currLevelNum = Integer.parseInt(literalLevel.toLowerCase().replace("r", ""));
			tvAnchorCurrentLevel.setText(Reflect2LevelPopularityUtils.getSmiledText(this, "R" + currLevelNum));
			tvAnchorNextLevel.setText(Reflect2LevelPopularityUtils.getSmiledText(this, "R" + (currLevelNum + 1)));
			tvEmpiricDifference.setText(String.format(getString(R.string.me_empiric_difference),
					String.valueOf(difference)));
			tpbProgress.setProgress((int) (ratio * 100));
		} catch (Exception e) {
			Logger.e("renqLevel", e.getMessage());
		}
	}

	/**
	 * Empty fields fall back rather than staying blank: the nickname uses the user id, and the
	 * address and signature use resource strings.
	 */
	private void fillPersonalInfo(Anchorinfo anchorInfo) {
		TextView tvNickName = (TextView) findViewById(R.id.personal_info_nickname);
		TextView tvUserCode = (TextView) findViewById(R.id.personal_info_userId);
		TextView tvSex = (TextView) findViewById(R.id.personal_info_sex);
		TextView tvAddress = (TextView) findViewById(R.id.personal_info_address);
		TextView tvSignature = (TextView) findViewById(R.id.personal_info_signature);

		tvNickName.setText(anchorInfo.getNickName());
		if (StringUtils.isEmpty(anchorInfo.getNickName())) {
			tvNickName.setText(anchorInfo.getUserId());
		}

		tvUserCode.setText(anchorInfo.getUserId());
		if (StringUtils.isEmpty(anchorInfo.getUserId())) {
			tvUserCode.setText("");
		}

		// Only a sex value of 2 shows the woman string; any other value shows the man string.
		tvSex.setText(2 == anchorInfo.getSexInt() ? getString(R.string.edit_userinfo_woman) : getString(R.string.edit_userinfo_man));
		// Only the trimmed province decides whether the address is known; when it is, province,
		// city and district are joined with no separator.
		String address = anchorInfo.getProvince() == null ? null : anchorInfo.getProvince().trim();
		if (!StringUtils.isEmpty(address)) {
			tvAddress.setText(anchorInfo.getProvince() + anchorInfo.getCity() + anchorInfo.getDistrict());
		} else {
			tvAddress.setText(getString(R.string.unknown));
		}

		if (StringUtils.isEmpty(anchorInfo.getRemark())) {
			tvSignature.setText(UserInfoDetailActivity.this.getString(R.string.notData));
		} else {
			tvSignature.setText(anchorInfo.getRemark());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_detail_info);
		registerActivity();
		bindBackButton();

		initProgressView();
		setTitleText(getString(R.string.me_userBaseInfo));

		// getParcelable runs only when the key exists; otherwise anchorInfo stays null, which
		// triggers the network load below.
		this.anchorInfo = getIntent().getExtras().containsKey("anchorinfo") ? getIntent().getExtras().getParcelable("anchorinfo") : null;
		this.userId = getIntent().getStringExtra("userId");
		if (this.anchorInfo == null) {
			// A blank placeholder lets fillAllViews run at once with defaults (level 0, no medals)
			// while the request is pending.
			this.anchorInfo = new Anchorinfo();
			loadAnchorInfo(true);
		}

		fillAllViews();
	}

	public void fillUserLevel(Anchorinfo userInfo) {
		TextView tvUserCurrentLevel = (TextView) findViewById(R.id.me_user_current_level);
		TextView tvUserNextLevel = (TextView) findViewById(R.id.me_user_next_level);
		TextView tvEmpiricDifference = (TextView) findViewById(R.id.me_user_empiric_difference);
		TextProgressView tpbProgress = (TextProgressView) findViewById(R.id.me_user_empiric_progress);
		try {
			long allExp = userInfo.getUserExp();
			long nextAllExp = userInfo.getNextLevelUserExp();
			String literalLevel = userInfo.getUserLevel();
			if (StringUtils.isEmpty(literalLevel)) {
				literalLevel = "v0";
			}
			long difference = nextAllExp - allExp;
			if (difference < 0) {
				difference = 0;
			}

			float ratio = 1.0f;
			if (nextAllExp > 0) {
				ratio = (float) allExp / nextAllExp;
				if (ratio > 1) {
					ratio = 1.0f;
				}
			}

			int currLevelNum = Integer.parseInt(literalLevel.toLowerCase().replace("v", ""));
			tvUserCurrentLevel.setText(Reflect2LevelUserUtils.getSmiledText(this, "V" + currLevelNum));
			tvUserNextLevel.setText(Reflect2LevelUserUtils.getSmiledText(this, "V" + (currLevelNum + 1)));
			tvEmpiricDifference.setText(String.format(
					getString(R.string.me_empiric_difference), String.valueOf(difference)));
			tpbProgress.setProgress((int) (ratio * 100));
		} catch (Exception e) {
			Logger.e("fillData2UserLevel", e.getMessage());
		}
	}

	/**
	 * Sends userId with an empty second argument. The response string is parsed twice: once as
	 * Result to read status and decr, and once as Anchorinfo for the data. Status 0 replaces
	 * anchorInfo and redraws; any other status shows decr as a toast; a null Result shows a fixed
	 * failure toast. Both callbacks hide the progress view first, and exceptions are only logged.
	 */
	public void loadAnchorInfo(final boolean showLoading) {
		showProgress(showLoading);
		ApiClient.getInstance(this).requestAnchorRoomOptional(this.userId, "",
				new ResponseCallback() {
					@Override
					public void onFailure() {
						try {
							showProgress(false);
						} catch (Exception e) {
							Logger.e(e.getMessage());
						}
					}

					@Override
					public void onSuccess(Object... arg0) {
						try {
							showProgress(false);
							Result rlt = JsonUtil.parseJSonObject(Result.class,
									(String) arg0[0]);
							if (rlt == null) {
								showToastByResId(R.string.toast_getAnchorinfo_fail);
								return;
							}
							if (rlt.status == 0) {
								anchorInfo = JsonUtil.parseJSonObject(
										Anchorinfo.class, (String) arg0[0]);
								fillAllViews();
							} else {
								showToast(rlt.decr);
							}
						} catch (Exception e) {
							Logger.e(e.getMessage());
						}
					}
				});
	}

	/**
	 * isAnchor 0 shows popularity levels and any other value shows anchor levels, both in the same
	 * views.
	 */
	public void fillLevelInfo(Anchorinfo anchorInfo) {
		if (anchorInfo.getIsAnchor() == 0) {
			fillRenqLevel();
		} else {
			fillAnchorLevel();
		}
	}

	/**
	 * A null decorate list is treated as empty, so the adapter still gets a list and the no-data
	 * view is shown. Otherwise each item's lightenImg is loaded through ImageLoader into a
	 * horizontal row.
	 */
	public void fillMedalList(Anchorinfo anchorInfo) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		List<DecoratePackageVo> list = anchorInfo.getDecorateList();
		if (list == null) {
			list = new ArrayList<>();
		}
		
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.personal_info_medal_recyclerView);
		recyclerView.setAdapter(new RecyclerBaseAdapter<DecoratePackageVo>(this, R.layout.rv_item_medal, list) {
			@Override
			public void fillItem(RecyclerViewHolder viewHolder, DecoratePackageVo item) {
				viewHolder.displayImage(R.id.imageView, item.getLightenImg(), defaultOptions, ImageLoader.getInstance());
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		
		if (list.size() < 1) {
			findViewById(R.id.empty_noData).setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.empty_noData).setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}
}
