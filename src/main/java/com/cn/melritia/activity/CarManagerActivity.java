/*
 * Shows the user's usable cars in a two-column grid, with an empty-state panel when there are
 * none. Each card's operation button opens an enable dialog or a usage dialog depending on the
 * car's status. When a dialog reports success, requestCarUpdate shows progress and asks
 * TimerUpdateService for fresh car info. The service answers with a succeed or fail broadcast to
 * CarUpdateReceiver, which hides progress and, on success, reloads the list into the adapter and
 * rechecks the empty panel. The shared cars list must be loaded before bindBackButton builds the
 * adapter from it, and its size is handed back as the result when the screen is left.
 */
package com.cn.melritia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.CarStore;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.custom.SpaceItemDecoration;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.listener.DialogActionListener;
import com.cn.melritia.dialog.CarEnableDialog;
import com.cn.melritia.dialog.CarUsedDialog;
import com.cn.melritia.entity.CarVo;
import com.cn.melritia.service.TimerUpdateService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ymts.wwzb.R;

import java.util.List;

public class CarManagerActivity extends YActivity {

	/**
	 * Set in onCreate before the adapter is built, replaced as a whole by CarUpdateReceiver after
	 * a successful refresh, and counted by finishWithResult.
	 */
	private List<CarVo> cars;
	private RecyclerBaseAdapter<CarVo> adapter;
	private LinearLayout emptyLayout;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that was registered.
	 */
	private CarUpdateReceiver receiver;

	/**
	 * The caller reads "haveCarSize", for example 3 when three cars are listed; the result code is
	 * 0 whatever the count.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("haveCarSize", cars.size());
		this.setResult(0, intent);
		unregisterActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finishWithResult();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_manager);

		// Must run before bindBackButton, which hands this list to the adapter, and before
		// updateEmptyView, which reads its size.
		cars = new CarStore(this).loadAvailableCars();

		this.registerActivity();
		bindBackButton();

		initProgressView();
		// Assigns emptyLayout, so it has to come before updateEmptyView.
		initEmptyView();
		updateEmptyView();

		setTitleText(getString(R.string.activity_car_manager_title));

		// Registered last, so only broadcasts sent after creation reach the receiver.
		registerUpdateReceiver();
	}

	/**
	 * 初始化提示空信息
	 */
	private void initEmptyView(){
		emptyLayout  = (LinearLayout)findViewById(R.id.notData_layout);
		ImageView image = (ImageView)findViewById(R.id.notData_image);
		TextView txt = (TextView)findViewById(R.id.notData_tip);
		image.setImageBitmap(getResBitmap(R.drawable.ic_not_data_happy));
		txt.setText(getString(R.string.car_manager_empty));
		emptyLayout.setVisibility(View.GONE);
	}

	/**
	 * 更新空信息的显示
	 */
	private void updateEmptyView(){
		// If cars or emptyLayout is null, the exception is only logged and the panel keeps its
		// previous visibility.
		try {
			if(cars.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
			}else {
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){
			Logger.error(e.getMessage());
		}
	}

	private void registerUpdateReceiver() {
		receiver = new CarUpdateReceiver();
		IntentFilter filter = new IntentFilter();
		// Only these two actions are delivered; the receiver treats them as success and failure of
		// the car refresh.
		filter.addAction("com.cn.show.update.car.succeed");
		filter.addAction("com.cn.show.update.car.fail");
		registerReceiver(receiver, filter);
	}

	/**
	 * Android throws IllegalArgumentException for a receiver that is not registered; it is printed
	 * here so onDestroy still finishes.
	 */
	private void unregisterUpdateReceiver() {
		try{
			unregisterReceiver(receiver);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private class CarUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On success the list is re-read from the store and passed to the adapter, and the
			// field is replaced too, so a later result count reflects the refresh.
			if (intent.getAction().equals("com.cn.show.update.car.succeed")) {
				showProgress(false);
				cars = new CarStore(CarManagerActivity.this).loadAvailableCars();
				adapter.setItems(cars);
				updateEmptyView();
			}else if(intent.getAction().equals("com.cn.show.update.car.fail")) {
				// On failure only the progress indicator is hidden; the list shown stays as it
				// was.
				showProgress(false);
			}
		}
	}

	/**
	 * Status 0 opens CarEnableDialog with the id and name; any other status opens CarUsedDialog
	 * with the remaining time and an in-use flag. For example, status 1 with inUse 0 opens the
	 * usage dialog with false.
	 */
	public void showCarDialog(CarVo car) {
		int status = car.getStatus();
		int inUse = car.getInUse();
		if (status == 0) {
			new CarEnableDialog(CarManagerActivity.this, R.style.Theme_dialog, car.getCarId(), car.getCarName(), 
					new DialogActionListener() {
				@Override
				public void onGiveSuccess() {}

				@Override
				public void onBuyRefused() {}

				@Override
				public void onSuccess() {
					// Only onSuccess does anything: it starts the refresh whose answer comes back
					// through CarUpdateReceiver.
					requestCarUpdate();
				}
			}).show();
		} else {
			new CarUsedDialog(CarManagerActivity.this, R.style.Theme_dialog, car.getCarId(), car.getRemainTimes(),
					1 == inUse ? true : false , new DialogActionListener() {

						@Override
						public void onGiveSuccess() {}

						@Override
						public void onBuyRefused() {}

						@Override
						public void onSuccess() {
							requestCarUpdate();
						}
					}).show();
		}
	}

	/**
	 * Besides the base back button, this wires the market link and builds the grid adapter from
	 * the current cars list.
	 */
	@Override
	protected void bindBackButton() {
		super.bindBackButton();

		TextView marketButtton = (TextView) findViewById(R.id.car_manager_market);
		RecyclerView carList = (RecyclerView) findViewById(R.id.car_manager_rv);

		marketButtton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarManagerActivity.this, CarMarketActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		// Two cards per row.
		carList.setLayoutManager(new GridLayoutManager(this, 2));
		carList.addItemDecoration(new SpaceItemDecoration(this));
		carList.setAdapter(adapter = new RecyclerBaseAdapter<CarVo>(this, R.layout.rv_item_personal_car2, cars) {
			@Override
			public void fillItem(final RecyclerViewHolder holder, final CarVo car) {

				holder.setTextString(R.id.car_manager_name, car.getCarName());
				// Looks up the shared disk cache by image URL first; on a miss, ImageLoader
				// fetches the image, a placeholder is shown while loading and on failure or
				// cancel, and a loaded image is stored under its URL so later binds hit the cache.
				if(MelritiaApplication.getInstance().diskCache.get(car.getImageUrl())!=null){
					holder.setImageBitmap2(R.id.car_manager_pictrue,MelritiaApplication.getInstance().diskCache.get(car.getImageUrl()));
				}else {
					ImageLoader.getInstance().loadImage(car.getImageUrl(), defaultOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.setImageBitmap2(R.id.car_manager_pictrue, getResBitmap(R.drawable.load_default_image));
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder.setImageBitmap2(R.id.car_manager_pictrue, loadedImage);
							MelritiaApplication.getInstance().diskCache.put(car.getImageUrl(),loadedImage);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							holder.setImageBitmap2(R.id.car_manager_pictrue, getResBitmap(R.drawable.load_default_image));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							holder.setImageBitmap2(R.id.car_manager_pictrue, getResBitmap(R.drawable.load_default_image));
						}
					});
				}

				// The price is cast to int before formatting, so any fractional part is dropped,
				// for example 99.9 is shown as 99.
				holder.setTextString(R.id.car_manager_price, String.format(
						getString(R.string.car_manager_price), String.valueOf((int) car.getCarSpendMoney())));

				// Status 1 shows the remaining time; every other status shows the length of
				// validity in days.
				if (1 == car.getStatus()) {
					holder.setTextString(R.id.car_manager_time, String.format(
							getString(R.string.car_validity), car.getRemainTimes()));
				} else {
					holder.setTextString(R.id.car_manager_time, String.format(
							getString(R.string.car_validity2), String.valueOf(car.getCarEffectiveDays())));
				}

				holder.setOnClick(R.id.car_manager_btn_operation, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCarDialog(car);
					}
				});

				// Status 1 and in use gives the orange "using" button, status 1 and not in use the
				// green "open" button, and any other combination the gray "close" button.
				if (1 == car.getStatus() && 1 == car.getInUse()) {
					holder.setBackgroundRes(R.id.car_manager_btn_operation, R.drawable.selector_circularbead_orange_bg_r5);
					holder.setTextString(R.id.car_manager_btn_operation, getString(R.string.car_manager_state_using));
				} else if (1 == car.getStatus() && 0 == car.getInUse()) {
					holder.setBackgroundRes(R.id.car_manager_btn_operation, R.drawable.selector_circularbead_green_bg);
					holder.setTextString(R.id.car_manager_btn_operation, getString(R.string.car_manager_state_open));
				} else {
					holder.setBackgroundRes(R.id.car_manager_btn_operation, R.drawable.selector_circularbead_gray_bg);
					holder.setTextString(R.id.car_manager_btn_operation, getString(R.string.car_manager_state_close));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops refresh broadcasts from reaching a destroyed screen.
		unregisterUpdateReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result, then still passes the key to super so the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The extra tells the service to fetch car info; progress stays visible until the receiver
	 * gets the succeed or fail broadcast.
	 */
	void requestCarUpdate() {
		showProgress(true);
		Intent intent = new Intent(this, TimerUpdateService.class);
		intent.putExtra("com.cn.get.car.info", true);
		this.startService(intent);
	}

}
