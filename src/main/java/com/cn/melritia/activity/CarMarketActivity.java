/*
 * Lists every car from the store in a two-column grid with image, price, validity days and an
 * operation button labelled by the car's status. Tapping the button opens a purchase dialog, but
 * only for a logged-in user. After a successful purchase, the price is taken off the locally
 * stored "newGold" balance, the row is marked as owned and redrawn, and TimerUpdateService is
 * asked to refetch car info. A refused purchase opens the recharge screen with the current
 * balance.
 */
package com.cn.melritia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.CarStore;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.custom.SpaceItemDecoration;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.listener.DialogActionListener;
import com.cn.melritia.dialog.CarBuyDialog;
import com.cn.melritia.entity.CarVo;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.MemberPrefs;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ymts.wwzb.R;

import java.util.List;

public class CarMarketActivity extends YActivity {
	
	private List<CarVo> cars;
	private RecyclerBaseAdapter<CarVo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_market);

		// Loaded before bindBackButton, which builds the adapter from this list.
		cars = new CarStore(this).loadAllCars();

		registerActivity();
		
		bindBackButton();
		
		setTitleText(getString(R.string.activity_car_market_title));
	}

	@Override
	protected void bindBackButton() {
		super.bindBackButton();

		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		RecyclerView carList = (RecyclerView) findViewById(R.id.car_market_rv);
		carList.setLayoutManager(layoutManager);
		carList.addItemDecoration(new SpaceItemDecoration(this));
		// Images follow the same path as the manager screen: disk cache by URL first, otherwise
		// ImageLoader with placeholders, caching the loaded bitmap.
		carList.setAdapter(adapter = new RecyclerBaseAdapter<CarVo>(this, R.layout.rv_item_market_car, cars) {
			@Override
			public void fillItem(final RecyclerViewHolder holder, final CarVo car) {

				holder.setTextString(R.id.car_market_name, car.getCarName());
				if(MelritiaApplication.getInstance().diskCache.get(car.getImageUrl())!=null){
					holder.setImageBitmap2(R.id.car_market_pictrue,MelritiaApplication.getInstance().diskCache.get(car.getImageUrl()));
				}else {
					ImageLoader.getInstance().loadImage(car.getImageUrl(), defaultOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.setImageBitmap2(R.id.car_market_pictrue, getResBitmap(R.drawable.load_default_image));
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder.setImageBitmap2(R.id.car_market_pictrue, loadedImage);
							MelritiaApplication.getInstance().diskCache.put(car.getImageUrl(),loadedImage);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							holder.setImageBitmap2(R.id.car_market_pictrue, getResBitmap(R.drawable.load_default_image));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							holder.setImageBitmap2(R.id.car_market_pictrue, getResBitmap(R.drawable.load_default_image));
						}
					});
				}

				// The price is cast to int, so any fractional part is dropped before display.
				holder.setTextString(R.id.car_market_price,
						String.format(getString(R.string.car_manager_price), String.valueOf((int) car.getCarSpendMoney())));
				holder.setTextString(R.id.car_market_time,
						String.format(getString(R.string.car_validity2), String.valueOf(car.getCarEffectiveDays())));
				holder.setOnClick(R.id.car_manager_btn_operation, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time, so it matches the row's current
						// place in the list and not the place it had when it was bound.
						showBuyDialog(holder.getAdapterPosition(), car);
					}
				});
				// Status 2 or 3 gives the orange "pay" button; any other status, including 0 set
				// after a purchase, gives the green "have" button.
				if (car.getStatus() == 2 || car.getStatus() == 3) {
					holder.setTextString(R.id.car_manager_btn_operation, getString(R.string.car_market_pay));
					holder.setBackgroundRes(R.id.car_manager_btn_operation, R.drawable.selector_circularbead_orange_bg_r5);
				} else {
					holder.setTextString(R.id.car_manager_btn_operation, getString(R.string.car_market_have));
					holder.setBackgroundRes(R.id.car_manager_btn_operation, R.drawable.selector_circularbead_green_bg);
				}
			}
		});
	}

	void requestCarUpdate() {
		showProgress(true);
		Intent intent = new Intent(this, TimerUpdateService.class);
		intent.putExtra("com.cn.get.car.info", true);
		this.startService(intent);
	}

	public void showBuyDialog(final int position, final CarVo car) {
		// A user who is not logged in gets no dialog at all.
		if (MemberPrefs.getInstance(this).getIfUserLogin()) {
			CarBuyDialog dialog = new CarBuyDialog(this, R.style.Theme_dialog, car.getCarId(), car.getCarSpendGolds(), 
					car.getCarName(), car.getCarEffectiveDays(), car.getStatus(), "", "", new DialogActionListener() {

				@Override
				public void onGiveSuccess() {}

				@Override
				public void onBuyRefused() {
					Intent intent = new Intent(CarMarketActivity.this, RechargeActivity.class);
					// Passes the stored balance so the recharge screen can show it.
					intent.putExtra("gold", UserInfoPrefs.getInstance(CarMarketActivity.this).getLong("newGold"));
					intent.putExtra("showToast", true);
					// The two flags are separate bits, so adding them gives the same value as
					// OR-ing them.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				}

				@Override
				public void onSuccess() {
					try {
						// Deducts the price locally before the server refresh; for example a
						// balance of 500 with a price of 120 stores 380, and a fractional price
						// loses its fraction in the long cast.
						long currNum = 0;
						currNum = UserInfoPrefs.getInstance(CarMarketActivity.this).getLong("newGold");

						Logger.debug(currNum);
						currNum -= (long) car.getCarSpendGolds();

						Logger.debug(currNum, (double) car.getCarSpendGolds());
						UserInfoPrefs.getInstance(CarMarketActivity.this).putLong("newGold", currNum);

						// Status 0 makes the rebound row show the "have" label; any failure here
						// is printed so the refresh below still runs.
						cars.get(position).setStatus(0);
						adapter.notifyItemChanged(position);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Runs whether or not the local update succeeded, so the store is refetched
					// from the service either way.
					requestCarUpdate();
				}
			});
			dialog.show();
		}
	}
}
