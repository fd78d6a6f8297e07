/*
 * Bottom-anchored, screen-wide dialog showing eight parking slots in a grid, each either empty or
 * held by a user's car with a countdown. loadCarports fetches the slot list from listUrl, builds a
 * fresh eight-slot list with the returned entries placed by slot number, and restarts a one-second
 * tick loop on RefreshHandler. Each tick decrements every slot's remaining time and asks the
 * handler to redraw. After several consecutive ticks with expired slots, it asks the handler to
 * reload. Tapping a slot posts a grab request for it and reloads on success, and cancelTimers
 * stops the loop.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.util.ToastUtil;
import com.cn.melritia.activity.GrabSpacesDescribeActivity;
import com.cn.melritia.entity.CarportVo;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.listener.ActionListener;
import com.cn.melritia.listener.DrawCallback;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.BitmapUtil;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 抢车位
 *
 */
public class RobParkingDialog extends Dialog{
	
	private RefreshHandler refreshHandler;
	
	private TextView situationText;
	private DrawCallback selectionListener;
	private ActionListener rechargeListener;
	private BaseListAdapter<CarportVo>  carportAdapter;
	
	/** 房间id */
	private String roomId;
	/** 价格 */
	private int amount;
	/** 列表url */
	private String listUrl;
	/**
	 * Counts consecutive ticks that found a just-expired slot; reaching 8 triggers a reload and
	 * resets it to 1.
	 */
	private int tickCount = 1;
	
	/**
	 * The car image map and the placeholder list must exist before initViews, whose adapter is
	 * built over carports and reads carImageIds.
	 */
	public RobParkingDialog(Context  context,int theme,String  roomId,final int amount,String  listUrl) {
		super(context, theme);
		this.roomId = roomId;
		this.amount = amount;
		this.listUrl = listUrl;
		initCarImages();
		carports = new ArrayList<>();
		// Eight placeholders, one for each slot number from 1 to 8, all with status 1, which the
		// adapter draws as an empty slot.
		carports.add(new CarportVo(1, 1));
		carports.add(new CarportVo(2, 1));
		carports.add(new CarportVo(3, 1));
		carports.add(new CarportVo(4, 1));
		carports.add(new CarportVo(5, 1));
		carports.add(new CarportVo(6, 1));
		carports.add(new CarportVo(7, 1));
		carports.add(new CarportVo(8, 1));
		refreshHandler = new RefreshHandler(this);
		initWindow();
		initViews();
	}
	
	/**抢占车位*/
	private void grabCarport(int carport) {
		// Both login checks must pass; otherwise rechargeListener.requestLogin is called, so that
		// listener has to be set before the grid can be tapped.
		if (MemberPrefs.getInstance(getContext()).getIfUserLogin() && MemberPrefs.getInstance(getContext()).isLogin()) {
			String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
			String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
			String token = MemberPrefs.getInstance(getContext()).getToken();
			ApiClient.getInstance(getContext()).requestCarport(sessionId, token, uid, roomId, String.valueOf(amount),
					listUrl, carport, new ResponseCallback() {
						// A failed request is silent: there is no toast and no reload.
						@Override
						public void onFailure() {
						}
						
						@Override
						public void onSuccess(Object... args) {
							try {
								Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) args[0]);
								if (result != null) {
									// On success the whole list is fetched again, so the new
									// holder and countdown appear.
									if (result.status == 0) {
										loadCarports();
									} else if (3065 == result.status) {
										// Status 3065 opens a LevelAskDialog with argument 3
										// instead of a toast.
										new LevelAskDialog(getContext(), 3).show();
									} else {
										showToast(result.decr);
									}
								}
							} catch (Exception e) {
								// A parse error ends with only a log entry, and a null result
								// gives no feedback at all.
								Logger.error(e.getMessage());
							}
						}
					});
		} else {
			rechargeListener.requestLogin();
		}
	}
	
	private void initWindow() {
		setContentView(R.layout.layout_rob_parking);
        getWindow().setGravity(Gravity.BOTTOM);
        
		// 对话框横向全屏
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// The width is the first element of the screen-size pair, giving a full-width sheet.
		attributes.width = (Integer) DisplaySize.getScreenSize(getContext()).first;
		getWindow().setAttributes(attributes);
		
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
	
	/**初始化控件*/
	private void initViews() {
		final TextView payButton = (TextView)findViewById(R.id.act_carport_pay);
		final GridView carportGrid = (GridView)findViewById(R.id.act_carport_show_gv);
		final RelativeLayout carportLayout = (RelativeLayout)findViewById(R.id.act_carport_carportLayout);

		// The pay button and the slot-status area act as two tabs: each moves the highlighted
		// frame and text colour to itself and hides or shows the grid.
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carportGrid.setVisibility(View.GONE);
				if (selectionListener != null) {
					// The draw callback is told after the grid is hidden; with a null callback
					// this step is skipped.
					selectionListener.onDrawClick();
				}
				payButton.setBackgroundResource(R.drawable.frame_ff3366_r2);
				carportLayout.setBackgroundResource(R.drawable.frame_c666_r2);
				situationText.setTextColor(Color.parseColor("#666666"));
				payButton.setTextColor(Color.parseColor("#ff3366"));
			}
		});
		carportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				carportGrid.setVisibility(View.VISIBLE);
				payButton.setBackgroundResource(R.drawable.frame_c666_r2);
				carportLayout.setBackgroundResource(R.drawable.frame_ff3366_r2);
				situationText.setTextColor(Color.parseColor("#ff3366"));
				payButton.setTextColor(Color.parseColor("#666666"));
			}
		});
		
		ImageView carportImv = (ImageView)findViewById(R.id.act_carport_gv_item_imv);
		carportImv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();  
		        intent.setClass(getContext(), GrabSpacesDescribeActivity.class);  
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        getContext().startActivity(intent); 
			}
		});
		situationText = (TextView)findViewById(R.id.act_carport_situation);
		// Shows 0 occupied slots until the first successful load sets the real count.
		situationText.setText(String.format(getContext().getResources().getString(R.string.act_carport_situation), String.valueOf(0)));
		
		carportAdapter = new BaseListAdapter<CarportVo>(getContext(), carports, R.layout.gv_item_actrobpack) {
			@Override
			public void convert(ViewHolder holder, CarportVo carportVo) {
				// Status 1 draws the empty-slot layout; any other status shows the car image, the
				// holder's nickname and the countdown text.
				if (1 ==  carportVo.getStatus()) {
					holder.getView(R.id.act_park_defaultLayout).setVisibility(View.VISIBLE); 
					holder.getView(R.id.act_park_grabLayout).setVisibility(View.GONE);
				} else {
					holder.getView(R.id.act_park_defaultLayout).setVisibility(View.GONE);
					holder.getView(R.id.act_park_grabLayout).setVisibility(View.VISIBLE);
					// A car id with no entry in carImageIds yields 0 from SparseIntArray, and
					// loadCarBitmap then logs the lookup error and returns null.
					holder.setImageBitmap(R.id.act_grab_spaces_carImage, loadCarBitmap(carImageIds.get(carportVo.getCarId())));
					holder.setText(R.id.act_grab_spaces_username, carportVo.getNickname());
					holder.setText(R.id.act_grab_spaces_time, carportVo.getTimeDifference());
				}
			}
		};
		
		if (carportGrid != null) {
			carportGrid.setAdapter(carportAdapter);
			carportGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Grid positions start at 0 while slot numbers start at 1, so position 2 grabs
					// slot 3.
					grabCarport(arg2 + 1);
				}
			});
		}
	}
	
	/**车辆图片资源及车位列表*/
	private SparseIntArray carImageIds;
	private List<CarportVo> carports ;
	/**
	 * Maps car ids from the slot data to drawable resources; the ids are not in drawable order, so
	 * the image has to be looked up and cannot be computed.
	 */
	private void initCarImages() {
		carImageIds = new SparseIntArray();
		carImageIds.put(4, R.drawable.ic_car_big_1);
		carImageIds.put(5, R.drawable.ic_car_big_2);
		carImageIds.put(6, R.drawable.ic_car_big_3);
		carImageIds.put(8, R.drawable.ic_car_big_4);
		carImageIds.put(7, R.drawable.ic_car_big_5);
		carImageIds.put(9, R.drawable.ic_car_big_6);
		carImageIds.put(10, R.drawable.ic_car_big_7);
		carImageIds.put(11, R.drawable.ic_car_big_8);
		carImageIds.put(12, R.drawable.ic_car_big_9);
		carImageIds.put(13, R.drawable.ic_car_big_10);
		carImageIds.put(14, R.drawable.ic_car_big_11);
		carImageIds.put(15, R.drawable.ic_car_big_12);
		carImageIds.put(16, R.drawable.ic_car_big_13);
		carImageIds.put(17, R.drawable.ic_car_big_14);
		carImageIds.put(18, R.drawable.ic_car_big_15);
		carImageIds.put(2, R.drawable.ic_car_big_16);
		carImageIds.put(1, R.drawable.ic_car_big_17);
		carImageIds.put(3, R.drawable.ic_car_big_18);
		carImageIds.put(19, R.drawable.ic_car_big_19);
		carImageIds.put(20, R.drawable.ic_car_big_20);
		carImageIds.put(21, R.drawable.ic_car_big_21);
		carImageIds.put(22, R.drawable.ic_car_big_22);
		carImageIds.put(23, R.drawable.ic_car_big_23);
		carImageIds.put(24, R.drawable.ic_car_big_24);
		carImageIds.put(25, R.drawable.ic_car_big_25);
		carImageIds.put(26, R.drawable.ic_car_big_26);
		carImageIds.put(27, R.drawable.ic_car_big_27);
		carImageIds.put(28, R.drawable.ic_car_big_28);
		carImageIds.put(29, R.drawable.ic_car_big_29);
		carImageIds.put(30, R.drawable.ic_car_big_30);
		carImageIds.put(31, R.drawable.ic_car_big_31);
		carImageIds.put(32, R.drawable.ic_car_big_32);
		carImageIds.put(33, R.drawable.ic_car_big_33);
		carImageIds.put(34, R.drawable.ic_car_big_34);
	}
	
	/**
	 * Static, with a weak reference, so queued messages do not keep a closed dialog alive;
	 * messages that arrive after the dialog is collected are dropped. The handler uses the looper
	 * of the thread that builds the dialog.
	 */
	private static class RefreshHandler extends Handler {
		
		private WeakReference<RobParkingDialog> ownerRef;
		
		public RefreshHandler(RobParkingDialog owner) {
			ownerRef = new WeakReference<>(owner);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RobParkingDialog owner = ownerRef.get();
			if (owner != null) {
				switch (msg.what) {
					case 1:
						owner.refreshCarports();
						break;
					case 2:
						owner.loadCarports();
						break;
					default:
						break;
				}
			}
		}
		
	}
	
	/** 每秒递减剩余时间，多次出现刚到期的车位时重新加载 */
	private Runnable tickRunnable = new Runnable() {
		// Each slot's time drops by one per tick. A slot whose time was between -997 and 0 is
		// stored as 0 and flags a reload, and since it stays at 0 it flags every later tick too. A
		// time of -998 or lower is left as it is, shown as zero and not flagged.
		@Override
		public void run() {
			boolean needReload = false;
			for (CarportVo carport : carports) {
				long newTime = carport.getTime() - 1;
				if (newTime < 0) {
					if (newTime > -999) {
						needReload = true;
						newTime = 0;
						carport.setTime(newTime);
					} else {
						newTime = 0;
					}
				} else {
					carport.setTime(newTime);
				}
				carport.setTimeDifference(DateUtil.formatTimeDifference(newTime));
			}
			// Example: starting from 1, seven consecutive flagged ticks raise tickCount to 8,
			// which sends one reload and resets it; a single unflagged tick resets it to 1 at
			// once.
			if (needReload) {
				tickCount++;
			} else {
				tickCount = 1;
			}
			if (tickCount >= 8) {
				tickCount = 1;
				if (refreshHandler != null) {
					refreshHandler.sendEmptyMessage(2);
				}
			}
			if (refreshHandler != null) {
				// Redraws on every tick, then schedules itself again one second later.
				// cancelTimers stops the loop, and loadCarports removes it only to post it again.
				refreshHandler.sendEmptyMessage(1);
				refreshHandler.postDelayed(this, 1000);
			}
		}
	};
	
	/**加载图片*/
	public Bitmap loadCarBitmap(int resId) {
		Bitmap  bitm  = null;
		try {
			// Any error, including running out of memory, is logged and the method returns null.
			bitm = BitmapUtil.readBitmap(getContext().getResources().openRawResource(resId));
		} catch (OutOfMemoryError e) {
			Logger.error(e.getMessage());
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return bitm;
	}
	
	/**移除所有定时器*/
	public void cancelTimers() {
		if(refreshHandler != null) {
			refreshHandler.removeMessages(1);
			refreshHandler.removeMessages(2);
			// removeCallbacksAndMessages(null) on its own clears every pending message and the
			// posted tick runnable, so both the loop and any delayed reload end here.
			refreshHandler.removeCallbacksAndMessages(null);
		}
	}
	
	public void setSelectionListener(DrawCallback  selectionListener) {
		this.selectionListener=selectionListener;
	}
	
	public void setRechargeListener(ActionListener  rechargeListener) {
		this.rechargeListener=rechargeListener;
	}
	
	protected void showToast(String decr) {
		ToastUtil.show(getContext(), decr);
	}
	
	/** 加载车位 */
	public void loadCarports() {
		// With an empty listUrl nothing is requested, so no tick loop is started either.
		if (!StringUtils.isEmpty(listUrl)) {
			ApiClient.getInstance(getContext()).requestRoomPageInfo(listUrl, false, new ResponseCallback() {
				@Override
				public void onFailure() {
					// Retries after a minute: any pending reload is replaced by a single reload
					// delayed by 60 seconds.
					if(refreshHandler != null) {
						refreshHandler.removeMessages(2);
						refreshHandler.sendEmptyMessageDelayed(2, 60000);
					}
				}
				
				@Override
				public void onSuccess(Object... args) {
					// A fresh eight-slot list is built for each response, so slots missing from
					// the reply become empty again.
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) args[0]);
					List<CarportVo> temCarports = new ArrayList<>();
					temCarports.add(new CarportVo(1, 1));
					temCarports.add(new CarportVo(2, 1));
					temCarports.add(new CarportVo(3, 1));
					temCarports.add(new CarportVo(4, 1));
					temCarports.add(new CarportVo(5, 1));
					temCarports.add(new CarportVo(6, 1));
					temCarports.add(new CarportVo(7, 1));
					temCarports.add(new CarportVo(8, 1));
					if (result != null) {
						// 车位列表加载成功
						if (result.status == 0) {
							List<JsonParseInterface> carportList = JsonUtil.parseJSonList(CarportVo.class, (String) args[0], "list");
							if (carportList != null) {
								try {
									// The parsed list is cast to CarportVo items; an element of
									// another type throws inside this try, and the slots placed so
									// far are kept.
									for (CarportVo carport : (List<CarportVo>) (List) carportList) {
										if (carport != null) {
											carport.setTimeDifference(DateUtil.formatTimeDifference(carport.getTime()));
											// Only slots 1 to 8 are placed, at index slot minus
											// one (slot 3 goes to index 2), and other entries are
											// ignored; the situation text still counts every
											// returned entry.
											if (carport.getCarport() > 0 && carport.getCarport() < 9) {
												temCarports.set(carport.getCarport() - 1, carport);
											}
										}
									}
									situationText.setText(String.format(getContext().getResources().getString(R.string.act_carport_situation), String.valueOf(carportList.size())));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							showToast(result.decr);
						}
					}
					// The new list is swapped in and shown even for an error status or a null
					// result, which leaves all slots empty. Pending messages and the old tick loop
					// are cleared before one new loop is posted, so repeated loads never run two
					// loops.
					try {
						carports = temCarports;
						carportAdapter.setData(carports);
						refreshHandler.removeMessages(2);
						refreshHandler.removeMessages(1);
						refreshHandler.removeCallbacks(tickRunnable);
						refreshHandler.post(tickRunnable);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void refreshCarports() {
		try {
			// Redraws from the current list, whose times the tick loop has just changed in place.
			carportAdapter.setData(carports);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
