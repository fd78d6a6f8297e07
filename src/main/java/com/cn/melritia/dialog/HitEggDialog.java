/*
 * Runs an egg-smashing game in a dialog. The user picks one, three or ten hits, then taps the gold
 * or silver egg, which sends a hit request through ApiClient. On success the dialog lowers the
 * locally stored balance and fills the shared results list from the prize list. It also posts
 * timed messages to EggHandler: message 1 or 3 breaks the egg, 11 opens the result dialog and 4
 * restores input. Messages 5 and 6 make the eggs wobble; they are posted when the dialog is built
 * and again by resetEggs. eggType, selectedCount and results are set by the click handlers and
 * read by hitEgg and its callback.
 */
package com.cn.melritia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.util.ToastUtil;
import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.entity.CarVo;
import com.cn.melritia.entity.DecoratePackageVo;
import com.cn.melritia.entity.GameHitEggVo;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.HitEggResultVo;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.ToolVo;
import com.cn.melritia.entity.TreasureVo;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HitEggDialog  extends Dialog {

	private RelativeLayout eggLayout;
    /**
     * Assigned in each egg's click listener just before hitEgg runs, so every request carries the
     * egg that was tapped; it stays null until the first tap.
     */
    private String eggType;//金砸蛋为5,银砸蛋是9
    private ImageView goldEggImage;
    private ImageView silverEggImage;
    private TextView goldEggPrize;
    private TextView silverEggPrize;

    private ImageView hammerImage;
    private ImageView fireworksImage;
    private RotateAnimation hammerRotation;
    private RotateAnimation hammerRotationReset;
    private Animation fadeAnimation;
	
    private TextView goldBestPresentName;
	private TextView goldBestPresentPrize;

	private TextView silverBestPresentName;
	private TextView silverBestPresentPrize;

	private TextView oneButton;
	private TextView threeButton;
	private TextView tenButton;

	private ImageView oneCheck;
	private ImageView threeCheck;
	private ImageView tenCheck;

	/**
	 * Each count button keeps this code and the setPrizeHint multiplier (1, 3 or 10) in step; the
	 * initial "0" matches the one-hit mark that findViews pre-selects.
	 */
	private String selectedCount = "0";//0,砸一次;1,砸3次;3,砸10次
	private String roomId;

	/**
	 * Cleared at the start of every hitEgg and filled in its success callback; the same list
	 * object is handed to HitEggResultDialog when message 11 fires.
	 */
	private List<HitEggResultVo> results;

	private EggHandler handler;

	public HitEggDialog(final Context context, int theme, String roomId) {
		super(context, theme);
		this.roomId = roomId;
		setContentView(R.layout.dialog_hitegg);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Pair<Integer, Integer> size = DisplaySize.getScreenSize(context);// 获得分辨率
		lp.width = size.first;// 设置大小
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		// Initial wobble: the gold egg at 500 ms and the silver egg at 1000 ms, the same schedule
		// resetEggs posts after each hit.
		handler = new EggHandler(this);
		handler.sendEmptyMessageDelayed(5, 500);
		handler.sendEmptyMessageDelayed(6, 1000);
		// findViews must run before loadBestPresents, because the request callback writes into the
		// best-present TextViews it looks up.
		findViews();
		loadBestPresents();

	}

	/**
	 * Fills one hint string with type × 5000 for gold and type × 1000 for silver; for example, ten
	 * hits (type 10) shows 50000 and 10000.
	 */
	private void setPrizeHint(int type){
		goldEggPrize.setText(String.format(getContext().getString(R.string.act_three_Hint), String.valueOf(type * 5000)));
		silverEggPrize.setText(String.format(getContext().getString(R.string.act_three_Hint), String.valueOf(type * 1000)));
	}

	private void findViews() {
		eggLayout = (RelativeLayout) findViewById(R.id.egg_allLayout);
		goldEggImage = (ImageView) findViewById(R.id.chat_lv_item_egg1);
		silverEggImage = (ImageView) findViewById(R.id.chat_lv_item_egg3);
		hammerImage = (ImageView) findViewById(R.id.imv_hammer);
		fireworksImage = (ImageView) findViewById(R.id.imv_fireworks);
		goldEggPrize = (TextView) findViewById(R.id.gold_egg_prize);
		silverEggPrize = (TextView) findViewById(R.id.silver_egg_prize);

		goldBestPresentName = (TextView) findViewById(R.id.gold_egg_best_present_name);
		goldBestPresentPrize = (TextView) findViewById(R.id.gold_egg_best_present_prize);

		silverBestPresentName = (TextView) findViewById(R.id.silver_egg_best_present_name);
		silverBestPresentPrize = (TextView) findViewById(R.id.silver_egg_best_present_prize);

		oneButton = (TextView) findViewById(R.id.hit_egg_btn_one);
		threeButton= (TextView) findViewById(R.id.hit_egg_btn_three);
		tenButton= (TextView) findViewById(R.id.hit_egg_btn_ten);

		oneCheck = (ImageView) findViewById(R.id.hit_egg_btn_one_check);
		threeCheck = (ImageView) findViewById(R.id.hit_egg_btn_three_check);
		tenCheck = (ImageView) findViewById(R.id.hit_egg_btn_ten_check);

		results = new ArrayList<>();

		// Empty placeholders, replaced by loadBestPresents once its response parses with status 0.
		goldBestPresentName.setText(String.format(getContext().getString(R.string.act_hit_egg_best_present_name), ""));
		goldBestPresentPrize.setText(String.format(getContext().getString(R.string.act_hit_egg_best_present_prize), ""));
		silverBestPresentName.setText(String.format(getContext().getString(R.string.act_hit_egg_best_present_name), ""));
		silverBestPresentPrize.setText(String.format(getContext().getString(R.string.act_hit_egg_best_present_prize), ""));

		setPrizeHint(1);

		// The check marks are display only; taps are handled by the text buttons beside them.
		oneCheck.setClickable(false);
		oneCheck.setFocusable(false);
		threeCheck.setClickable(false);
		threeCheck.setFocusable(false);
		tenCheck.setClickable(false);
		tenCheck.setFocusable(false);

		oneCheck.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ic_three_check));

		oneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// All three marks are cleared first, so only the chosen count shows a mark.
				clearCheckImages();

				oneCheck.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ic_three_check));

				selectedCount = "0";
				setPrizeHint(1);
			}
		});

		threeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				clearCheckImages();

				threeCheck.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ic_three_check));

				selectedCount = "1";
				setPrizeHint(3);
			}
		});

		tenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				clearCheckImages();

				tenCheck.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ic_three_check));

				selectedCount = "3";
				setPrizeHint(10);
			}
		});

		goldEggImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eggType = "5";

				hitEgg(v);
			}
		});

		silverEggImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eggType = "9";

				hitEgg(v);
			}
		});
		// Hammer and fireworks stay hidden until positionHammer shows them for a hit.
		hammerImage.setVisibility(View.INVISIBLE);
		fireworksImage.setVisibility(View.INVISIBLE);

		// Tapping the background closes the dialog; hitEgg disables this layout, so such taps have
		// no effect while a hit is in progress.
		eggLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void clearCheckImages() {
		oneCheck.setImageBitmap(null);
		threeCheck.setImageBitmap(null);
		tenCheck.setImageBitmap(null);
	}

	/**
	 * Starts the hammer swing at once. After 400 ms it breaks the egg (message 1 for the gold
	 * egg's id, 3 for any other view) and opens the result dialog (11). At 2000 ms it tries to
	 * restore input (4).
	 */
	private void scheduleHitEffects(View view){
		try {
			int id = view.getId();
			startEggAnimation(view);
			if(id == R.id.chat_lv_item_egg1){
				handler.sendEmptyMessageDelayed(1, 400);
			}else{
				handler.sendEmptyMessageDelayed(3, 400);
			}
			handler.sendEmptyMessageDelayed(11, 400);
			handler.sendEmptyMessageDelayed(4, 2000);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	
	/**
	 * Holds the dialog through a WeakReference, so delayed messages do not keep it reachable; once
	 * it is collected, arriving messages are ignored.
	 */
	private static class EggHandler extends Handler{
		
		WeakReference<HitEggDialog> dialogRef;
		
		public EggHandler(HitEggDialog dialog){
			dialogRef = new WeakReference<HitEggDialog>(dialog);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HitEggDialog dialog = dialogRef.get();
			if(null == dialog) return;
			switch (msg.what) {
			case 1:
				dialog.showBrokenGoldEgg();
				break;
			case 3:
				dialog.showBrokenSilverEgg();
				break;
			case 4:
				dialog.enableIfLiveRunning();
				break;
			case 5:
				dialog.startHammerAnimation(dialog.goldEggImage);
				break;
			case 6:
				dialog.startHammerAnimation(dialog.silverEggImage);
				break;
				case 11:
					dialog.showResultDialog();
					break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	/**
	 * 展示金蛋破碎图片
	 */
    private void showBrokenGoldEgg(){
    	// Runs on message 1 and replaces the whole gold egg with its broken image until resetEggs
    	// restores it.
    	try {
			goldEggImage.setImageResource(R.drawable.broken_gold_egg);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
    }
	
    /**
     * 展示银蛋破碎图片
     */
    private void showBrokenSilverEgg(){		
    	try {
			// Runs on message 3, the silver counterpart of showBrokenGoldEgg.
			silverEggImage.setImageResource(R.drawable.broken_silver_egg);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
    }
    /**
     * 重置金银蛋砸蛋动画
     */
    private void resetEggs(){
    	// Sets the eggs back to their state before the hit: replays the staggered wobble, hides
    	// the hammer and fireworks and shows whole eggs again.
    	try {
			handler.sendEmptyMessageDelayed(5, 500);
			handler.sendEmptyMessageDelayed(6, 1000);
			hammerImage.setVisibility(View.INVISIBLE);
			fireworksImage.setVisibility(View.INVISIBLE);
			goldEggImage.setImageResource(R.drawable.gold_egg);
			silverEggImage.setImageResource(R.drawable.silver_egg);
        	
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
    }
    
    /**
     * 直播间仍在运行时恢复砸蛋
     */
    private void enableIfLiveRunning(){
    	// Input comes back only when the activity with this class name is reported as running;
    	// otherwise the eggs stay disabled and broken.
    	if(MelritiaApplication.getInstance().isActivityRunning("com.cn.melritia.activity.LiveActivity")){
    		eggLayout.setEnabled(true);
    		setEggsClickable(true);
    		resetEggs();
		}
    }
	private long getNewGold(){
    	// Same key that hitEgg writes after deducting a successful hit's cost.
    	return UserInfoPrefs.getInstance(getContext()).getLong("newGold");
    }


	
	public void loadBestPresents(){
		// Expects the gold entry first and the silver entry second in "data"; a list with fewer
		// than two entries throws on get, the exception is logged, and the placeholders remain.
		ApiClient.getInstance(getContext()).requestGameHitEggInfo("5", new ResponseCallback() {
			@Override
			public void onFailure() {

			}

			// A failed request leaves the placeholders as they are, with no message.
			@Override
			public void onSuccess(Object... responseBody) {
				try {
					String result = (String) responseBody[0];
					Result res = (Result) JsonUtil.parseJSonObject(Result.class, result);
					// An unparsable body shows a generic failure toast; a parsed non-zero status
					// shows the server's description instead.
					if(res == null) {
						showToast(getContext().getString(R.string.request_fail));
						return;
					}
					if( res.status == 0){
						List<JsonParseInterface> treasures = JsonUtil.parseJSonList(TreasureVo.class, result, "data");
						if(treasures == null) return;
						goldBestPresentName.setText(String.format(getContext().getString(R.string.act_hit_egg_best_present_name), ((TreasureVo) treasures.get(0)).getPrizeName()));
						goldBestPresentPrize.setText(String.format(getContext().getString(R.string.act_hit_egg_best_present_prize), ((TreasureVo) treasures.get(0)).getPrize()));

						silverBestPresentName.setText(String.format(getContext().getString(R.string.act_hit_egg_best_present_name), ((TreasureVo) treasures.get(1)).getPrizeName()));
						silverBestPresentPrize.setText(String.format(getContext().getString(R.string.act_hit_egg_best_present_prize), ((TreasureVo) treasures.get(1)).getPrize()));


					}else{
						showToast(res.decr);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		});
		
	}
	
	/**
	 * Takes a string resource id; errors while showing the toast are only printed.
	 */
	protected void showResToast(int msg){
		try {
			ToastUtil.show(getContext(), getContext().getResources().getString(msg));
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	/**
	 * Uses screen coordinates and places the hammer half the egg's width right of its left edge
	 * and a twelfth of its height above its top. For example, an egg at (100, 400) sized 200×240
	 * puts the hammer at (200, 380). Fireworks become visible but fully transparent until
	 * startEggAnimation fades them in.
	 */
	public void positionHammer(View view){
		try {
			fireworksImage.setVisibility(View.VISIBLE);
			fireworksImage.setAlpha(0.0f);
			hammerImage.setVisibility(View.VISIBLE);

			int[] location = new int[2];
			view.getLocationOnScreen(location);

			int height = view.getHeight();
			int width = view.getWidth();
			
			hammerImage.setX(location[0] + width/2);
			hammerImage.setY(location[1] - height/12);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}
	
	protected void showToast(String msg){
		ToastUtil.show(getContext(), msg);
	}

	/**
	 * Toggles only the two eggs; eggLayout's enabled state is handled separately by each caller.
	 */
	public void setEggsClickable(boolean clickable) {
		try {
			goldEggImage.setClickable(clickable);
			silverEggImage.setClickable(clickable);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
    /**
     * The confirm action opens RechargeActivity with the current stored balance and a showToast
     * flag; cancel only closes the prompt.
     */
    public void showRechargeDialog(){

    	Logger.debug("xxx","弹出余额不足对话框");
    	new HitEggFailDialog(getContext(), R.style.Theme_dialog,new HitEggFailDialog.ConfirmListener() { //直接进入充值页面
			@Override
			public void onConfirm() {
				Intent intent0 = new Intent(getContext(),RechargeActivity.class);
				intent0.putExtra("gold", getNewGold());
				intent0.putExtra("showToast", true);
				intent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				getContext().startActivity(intent0);
			}
			}).show();
	}

	// 让传入的蛋左右摇晃一下
	public void startHammerAnimation(final View view){
		// Tilts the egg −2° and then +5° about its bottom centre, 100 ms each, and then replays
		// the −2° step.
		try {
			final RotateAnimation rotationRight = new RotateAnimation(0, 5, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 1);
			rotationRight.setDuration(100);
			rotationRight.setFillAfter(true);

			final RotateAnimation rotationLeft = new RotateAnimation(0, -2, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 1);
			rotationLeft.setDuration(100);
			rotationLeft.setFillAfter(true);

			view.setAnimation(rotationLeft);
			view.startAnimation(rotationLeft);
			rotationLeft.startNow();

			rotationLeft.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					view.setAnimation(rotationRight);
					view.startAnimation(rotationRight);
					rotationRight.startNow();
				}
				@Override public void onAnimationRepeat(Animation animation) {}
			});
			rotationRight.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					// The listeners are dropped before the final step, so its end does not restart
					// the chain, and the wobble stops after three steps.
					rotationRight.setAnimationListener(null);
					rotationLeft.setAnimationListener(null);
					// Without fill the last tilt is not kept, so the egg comes to rest upright.
					rotationLeft.setFillAfter(false);
					view.setAnimation(rotationLeft);
					view.startAnimation(rotationLeft);
					rotationLeft.startNow();
				}
				@Override public void onAnimationRepeat(Animation animation) {}
			});
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}


	public void refreshInventory(boolean isGift){
		// Asks TimerUpdateService to fetch either gift backpack data (true) or car data (false),
		// chosen by which extra is set.
		Intent intent = new Intent(getContext(), TimerUpdateService.class);
		if(isGift){
			intent.putExtra("com.cn.get.gift.info.knapsack", true);
		}else{
			intent.putExtra("com.cn.get.car.info", true);
		}
		getContext().startService(intent);
	}

	public void showResultDialog(){
		// Shows the shared results list as it stands when message 11 arrives.
		HitEggResultDialog dialog = new HitEggResultDialog(getContext(), R.style.Theme_dialog, results);
		dialog.show();
	}


	public void hitEgg(final View view){

		// Input is locked before the request so no second hit can start. It is unlocked in
		// onFailure, in each non-zero status branch, or by message 4 after success.
		eggLayout.setEnabled(false);
		setEggsClickable(false);
    	positionHammer(view);
		final String myuid = UserInfoPrefs.getInstance(getContext()).getString("uid");
		final String sessionId = MemberPrefs.getInstance(getContext()).getSessionId();
		// Cleared here so the result dialog shows only this round's prizes.
		results.clear();

		ApiClient.getInstance(getContext()).requestHitEgg(myuid, sessionId, roomId, "5", eggType, selectedCount, new ResponseCallback() {
			@Override
			public void onFailure() {
				// A failed request shows no message; it restores input and hides the hammer and
				// fireworks.
				try {
					eggLayout.setEnabled(true);
					setEggsClickable(true);
					hammerImage.setVisibility(View.INVISIBLE);
					fireworksImage.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
                    e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(Object... responseBody) {
				try {
					String result = (String) responseBody[0];
					Result res = (Result) JsonUtil.parseJSonObject(Result.class, result);
					Logger.debugWithTag("xxx",result);
					// An unparsable response re-enables input and shows a resource-based failure
					// toast.
					if(res==null)
					{
						showResToast(R.string.act_egg_fail);
						setEggsClickable(true);
						try {
							eggLayout.setEnabled(true);
						} catch (Exception e) {
                            e.printStackTrace();
						}
						return;
					}
					if(res.status==0){
                        GameHitEggVo vo  = (GameHitEggVo) JsonUtil.parseJSonObject(GameHitEggVo.class, result);
                        if(vo != null){
                            // Deducts the cost only when the stored balance covers it. For
                            // example, 1000 with a cost of 300 becomes 700, while 200 with a cost
                            // of 300 stays 200; the value is written back either way.
                            long newGold = getNewGold();
                            if(newGold >= vo.getSpendGold()){
                                newGold -= vo.getSpendGold();
                            }
                            UserInfoPrefs.getInstance(getContext()).putLong("newGold",newGold);
                        }

						// Effects are queued before the prize list is parsed; the result dialog
						// opened 400 ms later reads whatever results holds at that time.
						scheduleHitEffects(view);
						JSONObject o = new JSONObject(result);
						JSONArray list = o.getJSONArray("list");
						for(int i=0;i < list.length();i++) {
							// Each prize is parsed into its own entity and reduced to an image URL
							// and a count; prize types other than 0–3 are skipped.
							int prizeType = (Integer) list.getJSONObject(i).get("prizeType");
							Logger.debugWithTag("xxx",prizeType);
							switch (prizeType){
								case 0:
									CarVo car = (CarVo) JsonUtil.parseJSonObject(CarVo.class, list.getJSONObject(i).toString());
									if(car != null){
										HitEggResultVo result1 = new HitEggResultVo();
										result1.setUrl(car.getImageUrl());
										result1.setCount(car.getNum());
										results.add(result1);
										// Every car prize triggers a car refresh, even when
										// several cars are won.
										refreshInventory(false);
									}
									break;
								case 1://礼物
									Gift gift = (Gift) JsonUtil.parseJSonObject(Gift.class, list.getJSONObject(i).toString());
									if(gift != null){
										HitEggResultVo result2 = new HitEggResultVo();
										result2.setUrl(gift.getImage());
										result2.setCount(gift.getNum());
										results.add(result2);

										// Adds the won count to the locally stored count for that
										// gift; for example, stored 2 plus won 3 stores 5. A
										// refresh is requested only when the stored count was
										// below 1.
										int giftCount = MemberPrefs.getInstance(getContext()).getGiftCount(myuid,gift.getGiftId());
										MemberPrefs.getInstance(getContext()).setGiftCount(myuid,gift.getGiftId(), gift.getNum()+giftCount);
										if(giftCount < 1){//说明礼物背包中还没有这个礼物的信息
											refreshInventory(true);
										}
									}
									break;
								case 2://道具
									ToolVo tool = (ToolVo) JsonUtil.parseJSonObject(ToolVo.class, list.getJSONObject(i).toString());
									if(tool != null) {
										HitEggResultVo result3 = new HitEggResultVo();
										result3.setUrl(tool.getImage());
										result3.setCount(tool.getNumber());
										results.add(result3);

										// Same bookkeeping for tools, keyed by tool type; the
										// refresh uses the gift-backpack extra.
										int itemCount = MemberPrefs.getInstance(getContext()).getBackpackTool(myuid, tool.getType());
										MemberPrefs.getInstance(getContext()).setBackpackTool(myuid,tool.getType(), tool.getNumber()+itemCount);
										if(itemCount < 1){//说明道具背包中还没有这个道具的信息
											refreshInventory(true);
										}
									}
									break;
								case 3:
									// Type 3 prizes are only shown; no local count or refresh is
									// kept for them.
									DecoratePackageVo vo2 = (DecoratePackageVo) JsonUtil.parseJSonObject(DecoratePackageVo.class, list.getJSONObject(i).toString());
									if(vo2 != null) {
										HitEggResultVo result4 = new HitEggResultVo();
										result4.setUrl(vo2.getLightenImg());
										result4.setCount(vo2.getNumber());
										results.add(result4);
									}
									break;
							}
						}

					}else if(res.status==3006){
						// Status 3006 opens the recharge prompt and restores input.
						showRechargeDialog();
						setEggsClickable(true);
						try {
							eggLayout.setEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(res.status==3102) {
						// Status 3102 restores input without any message.
						setEggsClickable(true);
						try {
							eggLayout.setEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						// Any other status shows the server's description and restores input.
						showToast(res.decr);
						setEggsClickable(true);
						try {
							eggLayout.setEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		});
    }
	
	public void startEggAnimation(View view){
        // Repositions the hammer the same way positionHammer does and puts the fireworks a quarter
        // of the egg's width in. It snaps the hammer to 58° in 1 ms, then swings it from 58° back
        // to 0 over 400 ms.
        fireworksImage.setVisibility(View.VISIBLE);
        fireworksImage.setAlpha(0.0f);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int height = view.getHeight();
        int width = view.getWidth();
        
        hammerImage.setX(location[0] + width/2);
        hammerImage.setY(location[1] - height/12);
        fireworksImage.setX(location[0] + width/4);
        fireworksImage.setY(location[1] - height/12);
        
        // The pivot is given in absolute pixels at the hammer's centre, based on its current
        // measured size.
        hammerRotation = new RotateAnimation(58,0,hammerImage.getWidth()/2, hammerImage.getHeight()/2);
        hammerRotation.setDuration(400);

        fadeAnimation = new AlphaAnimation(0, 1);
        fadeAnimation.setDuration(10);
        
        hammerRotationReset = new RotateAnimation(0,58,hammerImage.getWidth()/2, hammerImage.getHeight()/2);
        hammerRotationReset.setDuration(1);
        hammerRotationReset.setFillAfter(true);
        hammerImage.setAnimation(hammerRotationReset);
        hammerImage.startAnimation(hammerRotationReset);
        hammerRotationReset.startNow();
        
        fireworksImage.setAnimation(fadeAnimation);
        fireworksImage.setAlpha(1.0f);
        
        hammerImage.setAnimation(hammerRotation);
        hammerImage.startAnimation(hammerRotation);

        hammerRotation.startNow();
        fadeAnimation.setStartOffset(400);
        eggLayout.setEnabled(false);

        
    }
	
}
