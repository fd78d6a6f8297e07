/*
 * Shows the user's medals in a grid and the worn ones in a horizontal strip, and toggles a medal's
 * worn state when its grid cell is tapped. onCreate builds both lists and views. loadMedals then
 * fetches the full list into decoratePackages, and refreshViews derives wornPackages from the "y"
 * flags and pushes both lists to their adapters. A tap sends the opposite flag through
 * requestWearState, and only after the server reports status 0 does updateInUse change the local
 * item and redraw. The loading flag makes taps be ignored while a wear request is pending.
 */
package com.cn.melritia.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.DecoratePackageVo;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.util.ArrayList;
import java.util.List;

public class MedalManagerActivity extends YActivity {
	
	/**
	 * Subset of decoratePackages whose in-use flag is "y". refreshViews rebuilds it in place, so
	 * it stays the same list object the strip adapter was created with.
	 */
	private List<DecoratePackageVo> wornPackages;
	/**
	 * Every medal from the last successful load. loadMedals replaces it wholesale, and grid
	 * positions index straight into it.
	 */
	private List<DecoratePackageVo> decoratePackages;
	private RecyclerView medalRecyclerView;
	private RecyclerBaseAdapter<DecoratePackageVo> wornMedalAdapter;
	private BaseListAdapter<DecoratePackageVo> gridAdapter;
	private TextView noDataView;
	private TextView reloadView;
	/**
	 * True from the start of a wear request until its success or failure callback runs; grid taps
	 * are ignored meanwhile.
	 */
	private boolean loading = false;
	/**
	 * Set only by the load callbacks; the empty-state text acts as a retry button only while this
	 * is true.
	 */
	private boolean loadFailed = false;
	
	/**
	 * Applies a confirmed wear change locally: the first item with a matching id gets the new
	 * flag, then everything is redrawn. If no id matches, nothing changes but the views are still
	 * refreshed.
	 */
	private void updateInUse(int decorateId, String inUse) {
		for(int i=0; i<decoratePackages.size(); i++) {
			if(decorateId == decoratePackages.get(i).getDecorateId()) {
				decoratePackages.get(i).setIsInUse(inUse);
				break;
			}
		}
		refreshViews();
	}
	
	/**
	 * Needs bindBackButton to have run, since it touches both adapters and the bound views.
	 */
	private void refreshViews() {
		wornPackages.clear();
		List<DecoratePackageVo> vos = decoratePackages;
		for(int i=0; i<vos.size(); i++) {
			if("y".equals(vos.get(i).getIsInUse())) {
				wornPackages.add(vos.get(i));
			}
		}
		wornMedalAdapter.setItems(wornPackages);
		gridAdapter.setData(decoratePackages);
		// Both empty-state views show only when there are no medals at all; the worn count does
		// not affect them.
		noDataView.setVisibility(decoratePackages.size()>0 ? View.GONE : View.VISIBLE);
		reloadView.setVisibility(decoratePackages.size()>0 ? View.GONE : View.VISIBLE);
		// Resets the text to the no-data message, replacing any load-failure text left by
		// loadMedals.
		reloadView.setText(getString(R.string.medal_manager_meMedal_noData));
		// The strip is sized to fit its items at 30dp each: three worn medals give a width of
		// dpToPx(90) and a height of dpToPx(30), and none gives a width of zero.
		int width = CollectionUtil.dpToPx(this, wornPackages.size() * 30);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, CollectionUtil.dpToPx(this, 30.0F));
		params.addRule(RelativeLayout.BELOW, R.id.medal_manager_meMedal_hint);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.relativeLayout);
		medalRecyclerView.setLayoutParams(params);
	}
	
	/**
	 * Sends the desired flag, "y" or "n", for one medal; the local list is left untouched until
	 * the server confirms.
	 */
	private void requestWearState(final int decorateId, final String inUse) {
		loading = true;
		showProgress(true);
		String uid = UserInfoPrefs.getInstance(this).getString("uid");
		final String sessionId = MelritiaApplication.getSession().getSessionid();
		ApiClient restClient = ApiClient.getInstance(this);
		restClient.requestDecorateInUse(uid, sessionId, decorateId, inUse, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object... objects) {
				try {
					loading = false;
					showProgress(false);
					// The first callback argument is the raw response body; its parsed status
					// counts as success only when it is 0.
					String body = (String) objects[0];
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, body);
					if(result == null) {
						showToast(getString(R.string.request_fail));
					} else {
						if(result.status == 0) {
							// The toast depends on the flag that was requested, not on anything in
							// the response.
							if("y".equals(inUse)) {
								showToastByResId(R.string.medal_manager_wearSucceed);
							} else {
								showToastByResId(R.string.medal_manager_unWearSucceed);
							}
							updateInUse(decorateId, inUse);
						} else {
							// A non-zero status shows the server's own message text.
							showToast(result.decr);
						}
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
			
			@Override
			public void onFailure() {
				loading = false;
				showProgress(false);
			}
		});
	}
	
	/**
	 * Fetches the full medal list; the items are parsed from the "list" field of the same body
	 * whose status is checked.
	 */
	private void loadMedals() {
		showProgress(true);
		String uid = UserInfoPrefs.getInstance(this).getString("uid");
		final String sessionId = MelritiaApplication.getSession().getSessionid();
		ApiClient restClient = ApiClient.getInstance(this);
		restClient.requestSessionBasic(uid, sessionId, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object... objects) {
				try {
					// Any response that reaches here clears the failed flag, even one with a
					// non-zero status.
					loadFailed = false;
					showProgress(false);
					String body = (String) objects[0];
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, body);
					if(result == null) {
						showToast(getString(R.string.request_fail));
					} else {
						if(result.status == 0) {
							List<JsonParseInterface> items = JsonUtil.parseJSonList(DecoratePackageVo.class, body, "list");
							// A null parse result leaves the previous list and views in place.
							if(items != null) {
								// The raw cast treats the parsed list as medal items, which holds
								// because the parser was asked for DecoratePackageVo.
								decoratePackages = (List<DecoratePackageVo>) (List) items;
								refreshViews();
							}
						} else {
							showToast(result.decr);
						}
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
			
			@Override
			public void onFailure() {
				showProgress(false);
				try {
					// Arms the retry tap on the empty-state text and tells the user the load
					// failed.
					loadFailed = true;
					reloadView.setText(getString(R.string.personal_info_load_fail));
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		});
	}
	
	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		
		// Horizontal layout so worn medals form a single row.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		medalRecyclerView = (RecyclerView) findViewById(R.id.personal_info_medal_recyclerView);
		medalRecyclerView.setLayoutManager(linearLayoutManager);
		// The strip adapter gets wornPackages, so onCreate must create that list before calling
		// this method.
		wornMedalAdapter = new RecyclerBaseAdapter<DecoratePackageVo>(this, R.layout.rv_item_medal, wornPackages) {
			
			@Override
			public void fillItem(RecyclerViewHolder holder, DecoratePackageVo item) {
				holder.displayImage(R.id.imageView, item.getLightenImg(), defaultOptions, ImageLoader.getInstance());
			}
		};
		medalRecyclerView.setAdapter(wornMedalAdapter);
		noDataView = (TextView) findViewById(R.id.medal_manager_meMedal_noData);
		reloadView = (TextView) findViewById(R.id.medal_manager_meMedal_noData2);
		reloadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps retry only after a failed load; while the plain no-data message is showing
				// they do nothing.
				if(loadFailed) {
					loadMedals();
				}
			}
		});
		
		GridView gridView = (GridView) findViewById(R.id.gridView);
		// The grid adapter holds the initial empty decoratePackages until refreshViews hands it
		// the loaded list.
		gridView.setAdapter(gridAdapter = new BaseListAdapter<DecoratePackageVo>(this, decoratePackages, R.layout.gv_item_medal_manager) {
			
			@Override
			public void convert(ViewHolder holder, DecoratePackageVo item) {
				holder.displayImage(R.id.imageView, item.getLightenImg(), defaultOptions, ImageLoader.getInstance());
				holder.setText(R.id.textView, item.getName());
				// Cells flagged "y" get the orange background and the already-worn label; any
				// other value, including null, counts as not worn.
				if("y".equals(item.getIsInUse())) {
					holder.setBackgroundRes(R.id.medal_manager_wear, R.drawable.selector_circularbead_orange_bg_r5);
					holder.setText(R.id.medal_manager_wear, getString(R.string.medal_manager_alreadyWear));
				} else {
					holder.setBackgroundRes(R.id.medal_manager_wear, R.drawable.circularbead_gray_bg_r5);
					holder.setText(R.id.medal_manager_wear, getString(R.string.medal_manager_notWear));
				}
			};
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Drops taps while a previous wear request is still pending, so wear requests
					// never overlap.
					if(loading) {
						return;
					}
					String inUse = decoratePackages.get(position).getIsInUse();
					int decorateId = decoratePackages.get(position).getDecorateId();
					// Requests the opposite state: "y" becomes "n", and any other flag, null
					// included, becomes "y".
					String thisInUse = "y".equals(inUse) ? "n" : "y";
					requestWearState(decorateId, thisInUse);
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal_manager);
		registerActivity();
		// Both lists must exist before bindBackButton hands them to the adapters and before the
		// first refreshViews.
		wornPackages = new ArrayList<DecoratePackageVo>();
		decoratePackages = new ArrayList<DecoratePackageVo>();
		bindBackButton();
		initProgressView();
		
		setTitleText(getString(R.string.activity_medal_manager_title));
		// Draws the empty state right away; loadMedals replaces it once the server answers.
		refreshViews();
		loadMedals();
	}
}
