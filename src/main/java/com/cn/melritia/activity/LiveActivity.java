/*
 * Drives the overlays of a live room on top of LiveBaseActivity: a scrolling notice banner, up to
 * two gift-combo rows, a car-entrance banner, a PK score panel with a countdown, and channel tip
 * layouts. Socket callbacks add MsgData to scrollNoticeQueue, giftSeriesQueue or carQueue. The
 * head of each queue is shown, and an animation end or a delayed MessageHandler message removes it
 * and shows the next. The same handler runs timed polls for peach info, PK info and the login
 * reminder. It is created in initGiftViews, which runs from onCreateCompleted, so handler paths
 * depend on that call.
 */
package com.cn.melritia.activity;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.custom.HtmlImageUtils;
import com.cn.melritia.dialog.BindingTipDialog;
import com.cn.melritia.dialog.LoginRemindDialog;
import com.cn.melritia.dialog.MitaoPlanMatureResultDialog;
import com.cn.melritia.dialog.PkDetailDialog;
import com.cn.melritia.dialog.PkOverDialog;
import com.cn.melritia.entity.ChallengeVo;
import com.cn.melritia.entity.ChannelVo;
import com.cn.melritia.entity.DecoratePackageVo;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.PeachVo;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.VideoUrlEncrypt;
import com.cn.melritia.entity.im.Chat2Act;
import com.cn.melritia.entity.im.Chat2Announcement;
import com.cn.melritia.entity.im.Chat2BetweenUserGiveGift;
import com.cn.melritia.entity.im.Chat2ChallengerAll;
import com.cn.melritia.entity.im.Chat2Guard;
import com.cn.melritia.entity.im.Chat2Image;
import com.cn.melritia.entity.im.Chat2LuckyGift;
import com.cn.melritia.entity.im.Chat2MsgCustom;
import com.cn.melritia.entity.im.Chat2PublicRoll;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.Chat2UserUpGrade;
import com.cn.melritia.entity.im.Chat2Valentines;
import com.cn.melritia.entity.im.ChatHorn;
import com.cn.melritia.entity.im.Chest;
import com.cn.melritia.entity.im.UserDecorate;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.listener.FreeGiftListener;
import com.cn.melritia.listener.SocketEventListener;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.Reflect2CarportUtils;
import com.cn.melritia.util.Reflect2LevelAnchorUtils;
import com.cn.melritia.util.Reflect2LevelPopularityUtils;
import com.cn.melritia.util.Reflect2LevelUserUtils;
import com.cn.melritia.util.Reflect2OtherUtils;
import com.cn.melritia.util.Reflect2SmileUtils;
import com.cn.melritia.util.Reflect2UserTypeUtils;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.ScaledImageGetter;
import com.cn.melritia.util.SdcardFileUtils;
import com.cn.melritia.util.SpannableUtil;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.ViewAnimations;
import com.cn.melritia.widget.TextProgressView;
import com.cn.nineshowslibrary.util.DensityUtils;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many callbacks forward to chatFragment or actShowFragment from the base class and check them for
 * null first, because either may not exist when a socket event arrives.
 */
public class LiveActivity extends LiveBaseActivity implements SocketEventListener, FreeGiftListener {

	/**
	 * carWidthParams spans the screen width minus 20dp and is used for car ids 23 to 34 except 26;
	 * carParams wraps content and is used for the other cars that have an image.
	 */
	private LinearLayout.LayoutParams carWidthParams, carParams;

	private RelativeLayout liveChatLayout, liveGiftLayout;
	private ChannelVo channelVo;
	/**
	 * Becomes true in initChannelViews when either channel pref is unset; onDestroy then writes
	 * channelVo to the file through ChannelSaveTask.
	 */
	private boolean channelNeedSave = false;
	/**
	 * Last value passed to onFreeGiftCountChanged; the gift tip layout can only appear while it is
	 * above zero.
	 */
	private int channelGiftCount = 0;

	/**
	 * Flipped on every medal button click; while true, the next click shows the full medal list,
	 * and while false it collapses to three.
	 */
	boolean decorateExpanded = true;

	private ImageView guardBg, guardIcon;
	private FrameLayout guardLayout;

	/**
	 * -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The one params object is mutated and reapplied
	 * by onMatchParentChanged and onWrapContentChanged.
	 */
	RelativeLayout.LayoutParams giftLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
	/**
	 * Gift id to image URL, loaded from GiftDao in initGiftViews and reloaded by createGiftView
	 * when it is empty.
	 */
	private Map<String, String> giftImageMap = new HashMap<String, String>();
	/**
	 * Combo gifts that arrive while two rows are already shown; checkGiftSeries takes from its
	 * head when a row is removed.
	 */
	List<MsgData> giftSeriesQueue = new ArrayList<>();
	private LinearLayout giftSeriesLayout;

	/**
	 * Pixel width reserved for icons when showNextHorn measures the banner: 55dp normally, 110dp
	 * while the guard badge is visible.
	 */
	private int hornIconWidth;
	private LinearLayout hornLayout, hornMarqueeLayout, carLayout;
	private TextView hornHeadMsg, hornFootMsg;
	private ImageView carImage;
	private TextView carUsername, carPauperImage;
	private Animation carInAnimation, guardCarInAnimation;
	/**
	 * Car entrances that arrive while one is on screen; hideCarAndNext shows the head next.
	 */
	private List<MsgData> carQueue = new ArrayList<>();
	/**
	 * Null until initGiftViews runs, so code that posts to it before onCreateCompleted would
	 * throw.
	 */
	private MessageHandler handler;
	private View pkView;
	private ImageView pkThisAvatar, pkChallengerAvatar, pkBenchmark, pkIcon;
	private TextView pkThisName, pkChallengerName, pkThisReceiveTotal, pkChallengerReceiveTotal, pkTimeLimit;
	private TextProgressView pkProgress;
	private RelativeLayout pkRLayout;
	private ChallengeVo challengeVo;
	private CountDownTimer pkCountDownTimer;
	/**
	 * Set in bindPkViews: the progress bar's pixel width and the smallest allowed gap between the
	 * benchmark icon and the bar's right end.
	 */
	private int pkProgressWidth, pkBenchmarkMinMargin;
	/**
	 * One params object reused for the benchmark icon on every progress update.
	 */
	public RelativeLayout.LayoutParams progressLayoutParams;
	private String giftName;

	/**
	 * The head is the notice on screen; it stays in the list while shown and is removed only by
	 * finishHornAnimation.
	 */
	private List<MsgData> scrollNoticeQueue = new ArrayList<>();

	private Map<String, Gift> giftMap = new HashMap<>();

	/**
	 * Gap in milliseconds between hiding one notice and showing the next.
	 */
	private int scrollDelay = 500;

	/**
	 * Colours cycled by switchHornColor; hornColorIndex goes 0 to 4 and then wraps back to 0.
	 */
	private String[] hornColors = {"#d421e4", "#ffba02", "#ff670b", "#da0202", "#0a95ff"};
	private int hornColorIndex = 0;

	/**
	 * True from showNextHorn until finishHornAnimation; setBottomBarVisible uses it so it never
	 * reveals an idle banner.
	 */
	private boolean hornShowing = false;

	private LoginRemindDialog loginRemindDialog;

	/**
	 * Mirrors whether the server reported the PK as shown; hideControls uses it to decide whether
	 * to restore the PK panel.
	 */
	public boolean pkShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before loadCachedPlayUrl, because recordPlayUrlRequestTime measures the play URL delay from this
		// time.
		requestStartTime = System.currentTimeMillis();
		// Plays the cached URL for this room when there is one, otherwise asks for a fresh URL.
		loadCachedPlayUrl();
		// Channel and car views are bound here, but the horn and gift views are bound later in
		// onCreateCompleted.
		initChannelViews();
		initCarViews();
	}

	/**
	 * Holds the activity weakly, so delayed messages still queued after the activity is gone find
	 * a null reference and do nothing.
	 */
	private static class MessageHandler extends Handler {

		WeakReference<LiveActivity> activityRef;

		public MessageHandler(LiveActivity activity) {
			activityRef = new WeakReference<LiveActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
					// Combo tick. It raises the count on each row tagged with msg.obj, then posts
					// the next tick with arg1 - 1 while arg1 is above 2, otherwise schedules
					// removal. For a gift of 4 the row starts at X1: the tick for 4 gives X2, 3
					// gives X3, 2 gives X4 and schedules removal, so the last count equals the
					// gift number.
					case 100:
						int giftCount = msg.arg1;
						for (int i = 0; i < activity.giftSeriesLayout.getChildCount(); i++) {
							if (activity.giftSeriesLayout.getChildAt(i).getTag().equals(msg.obj)) {
								activity.incrementComboCount(i);
							}
						}
						if (giftCount > 2) {
							activity.scheduleGiftCombo(giftCount - 1, msg.obj);
						} else {
							activity.scheduleGiftRemoval(msg.obj);
						}
						break;
					// Starts the exit animation on the matching row; GiftRemovalListener removes
					// the row when the animation ends. The listener is attached on the same
					// main-thread pass, before any frame of the animation runs.
					case 101:
						for (int i = 0; i < activity.giftSeriesLayout.getChildCount(); i++) {
							if (activity.giftSeriesLayout.getChildAt(i).getTag().equals(msg.obj)) {
								Animation giftRemoveAni = AnimationUtils.loadAnimation(activity, R.anim.series_gift_out);
								activity.giftSeriesLayout.getChildAt(i).startAnimation(giftRemoveAni);
								giftRemoveAni.setAnimationListener(activity.new GiftRemovalListener(msg.obj));
							}
						}
						break;
					// The peach request re-posts 102 itself, so this poll keeps repeating.
					case 102:
						activity.requestPeachInfo();
						break;
					case 103:
						activity.hideCarAndNext();
						break;
					// A 3 second fallback that hides the car banner in case the animation-end
					// callback has not done so yet.
					case 104:
						activity.finishHornAnimation();
						break;
					case 105:
						activity.refreshRoomInfo();
						break;
					// requestPkInfo re-posts 200 after success or failure.
					case 200:
						activity.requestPkInfo();
						break;
					// Posted by switchHornColor every 400ms until finishHornAnimation removes it.
					case 21:
						activity.switchHornColor();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Called from onCreateCompleted. A click on the marquee opens the room named by the notice at
	 * the queue head, which is the one on screen.
	 */
	private void initHornViews() {
		hornLayout = (LinearLayout) findViewById(R.id.act_horn_show_layout);
		hornHeadMsg = (TextView) findViewById(R.id.act_horn_show_headMsg);
		hornFootMsg = (TextView) findViewById(R.id.act_horn_show_footMsg);
		initGuardViews();
		hornMarqueeLayout = (LinearLayout) findViewById(R.id.act_horn_show_marqueeLayout);
		hornMarqueeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (scrollNoticeQueue.size() >= 1) {
						ChatHorn chatHorn = scrollNoticeQueue.get(0).getChat2Content().getChatHorn();
						if (chatHorn != null && !StringUtils.isEmpty(chatHorn.roomId)) {
							openHornRoom(chatHorn);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Base icon width; updateGuardBadge changes it later.
		hornIconWidth = DensityUtils.dip2px(getApplicationContext(), 55);
	}

	private void initGuardViews() {
		guardLayout = (FrameLayout) findViewById(R.id.chat_lv_item_guard_rLayout);
		guardBg = (ImageView) findViewById(R.id.chat_lv_item_guard_bg);
		guardIcon = (ImageView) findViewById(R.id.chat_lv_item_guard_icon);
	}

	/**
	 * Renders the queue head without removing it. Both text views are cleared and reset to black
	 * first because every renderer appends to them. The 104 message posted at the end ends this
	 * notice after 15 seconds.
	 */
	private void showNextHorn() {
		try {
			if (scrollNoticeQueue.size() > 0) {
				MsgData msgData = scrollNoticeQueue.get(0);
				hornFootMsg.setText("");
				hornHeadMsg.setText("");
				hornHeadMsg.setTextColor(Color.parseColor("#000000"));
				hornFootMsg.setTextColor(Color.parseColor("#000000"));

				// Routes by message type; any type not listed here goes to showChestMessage.
				if (msgData.getType() == 12) {
					showHornMessage(msgData);
				} else if (msgData.getType() == 17) {
					showValentinesMessage(msgData);
				} else if (msgData.getType() == 18) {
					showCongratsMessage(msgData);
				} else if (msgData.getType() == 16) {
					showActEggMessage(msgData);
				} else if (msgData.getType() == 9998) {
					showCustomMessage(msgData);
				} else if (msgData.getType() == 25) {
					showLuckyGiftMessage(msgData);
				} else if (msgData.getType() == 26) {
					showUpgradeMessage(msgData);
				} else if (msgData.getType() == 27) {
					showAnnouncementMessage(msgData);
				} else if (msgData.getType() == 8996) {
					showPublicRollMessage(msgData);
				} else if (msgData.getType() == 29) {
					showTreasureMessage(msgData);
				} else if (msgData.getType() == 30) {
					showGiftGiveMessage(msgData);
				} else {
					showChestMessage(msgData);
				}
				// The banner slides from screenWidth to dx. For example, with a screen of 1080px,
				// text widths of 600 and 300, icons of 165px and a 90px margin, hornWidth is 1155
				// and dx is -75, so the banner stops with its tail on screen. When the text fits,
				// dx is clamped to 0.
				float bodyFontWidth = hornFootMsg.getPaint().measureText(hornFootMsg.getText().toString());
				float headFontWidth = hornHeadMsg.getPaint().measureText(hornHeadMsg.getText().toString());
				float hornWidth = bodyFontWidth + hornIconWidth + headFontWidth;
				hornWidth = hornWidth + DensityUtils.dip2px(getApplicationContext(), 30);
				float dx = screenWidth - hornWidth;
				if (dx > 0) dx = 0;
				AnimatorSet animatorSet = ViewAnimations.createMoveXSequence(hornMarqueeLayout, screenWidth, dx);
				Logger.d("marqueeLayout_hornWidth", hornWidth, dx);
				animatorSet.start();
			}

			// Set even when the queue was empty, so the layout still shows and finishHornAnimation
			// still runs after 15 seconds.
			hornShowing = true;
			// With currentPosition at 3 or more the banner stays invisible but is still timed, so
			// the queue keeps advancing.
			hornLayout.setVisibility(currentPosition < 3 ? View.VISIBLE : View.INVISIBLE);
			if (currentPosition < 3) {
				hornLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.series_gift_in));
			}
			// Removing first keeps at most one pending 104, so an earlier notice's timer cannot
			// cut this one short.
			handler.removeMessages(104);
			//大喇叭15S显示时间
			handler.sendEmptyMessageDelayed(104, 15000);
		} catch (Exception e) {
			// On a rendering error the banner is hidden but 104 is still posted, so a bad notice
			// cannot stall the queue.
			e.printStackTrace();
			Logger.d("解析大喇叭数据异常");
			hornLayout.setVisibility(View.GONE);
			handler.removeMessages(104);
			handler.sendEmptyMessageDelayed(104, 15000);
		}
	}

	/**
	 * Stops the colour cycle, removes the finished head, hides the banner and, if more notices
	 * wait, shows the next one after scrollDelay.
	 */
	private void finishHornAnimation() {
		handler.removeMessages(21);
		if (scrollNoticeQueue.size() > 0) {
			scrollNoticeQueue.remove(0);
		}
		if (hornLayout != null) {
			// 结束数据显示.
			hornMarqueeLayout.clearAnimation(); // 结束动画
			hornLayout.setVisibility(View.GONE);
			hornShowing = false;
		}
		if (scrollNoticeQueue.size() > 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showNextHorn();
				}
			}, scrollDelay);
		}
	}


	/**
	 * 初始化礼物连击相关视图和数据
	 */
	private void initGiftViews() {
		// Must run before anything posts to handler; onCreateCompleted calls it before its first
		// sendEmptyMessageDelayed.
		giftName = getString(R.string.gift_give_giftName);
		handler = new MessageHandler(this);
		giftSeriesLayout = (LinearLayout) findViewById(R.id.gift_series_layout);
		// Both maps come from GiftDao: image URLs for the rows and notices, Gift objects for
		// onGiftMessage's value lookup.
		giftImageMap = new GiftDao(this).getGiftImages();
		giftMap = new GiftDao(this).getGiftMap();
	}

	/**
	 * 检查礼物series队列.
	 */
	private void checkGiftSeries() {
		// Fills up to two rows. addGiftSeriesView reads the head without removing it, so the head
		// is removed here. With no rows and three queued gifts, both checks add a row and one gift
		// stays queued.
		if (giftSeriesLayout.getChildCount() == 0) {
			addGiftSeriesView();
			if (giftSeriesQueue.size() > 0) {
				giftSeriesQueue.remove(0);
			}
		}
		if (giftSeriesLayout.getChildCount() == 1) {
			addGiftSeriesView();
			if (giftSeriesQueue.size() > 0) {
				giftSeriesQueue.remove(0);
			}
		}
	}

	/**
	 * 添加礼物series视图.
	 */
	private void addGiftSeriesView() {
		// Builds a row for the queue head and starts its timer: combo ticks when the number is
		// above 1, otherwise removal after 1.5 seconds.
		try {
			if (giftSeriesQueue.size() > 0) {
				MsgData data = giftSeriesQueue.get(0);
				String giftMsgId = data.getMsgId();
				giftSeriesLayout.addView(createGiftView(data));
				Gift gift = data.getChat2Content().getGift();
				if (gift.getNum() > 1) {
					scheduleGiftCombo(gift.getNum(), giftMsgId);
				} else {
					scheduleGiftRemoval(giftMsgId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示用户间赠送礼物的滚动消息.
	 */
	private void showGiftGiveMessage(MsgData msgData) {
		// The head shows the user from msgData.getTo() with good-code, user-level and popularity
		// icons. The foot shows the gift image, its count, and the user fields carried in
		// chat2BetweenUserGiveGift.
		try {
			Chat2User giveUser = msgData.getTo();
			Chat2BetweenUserGiveGift giftGive = msgData.getChat2Content().chat2BetweenUserGiveGift;

			if (!StringUtils.isEmpty(giveUser.getGoodCodeIconUrl())) {
				hornHeadMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + giveUser.getGoodCodeIconUrl() + "\">", new ScaledImageGetter(getApplication(), hornHeadMsg, 20), null));
			}
			hornHeadMsg.append(Reflect2LevelUserUtils.getSmiledText(this, giveUser.getUserLevel()));
			// The popularity icon is skipped when the level is empty or "R0".
			if (!StringUtils.isEmpty(giveUser.getRenqLevel())) {
				if (!"R0".equals(giveUser.getRenqLevel())) {
					hornHeadMsg.append(Reflect2LevelPopularityUtils.getSmiledText(this, giveUser.getRenqLevel()));
				}
			}
			hornHeadMsg.append(giveUser.getNickname());
			hornHeadMsg.append("赠送");
			// Passing null hides the guard badge and resets hornIconWidth to 55dp.
			updateGuardBadge((List<Chat2Guard>) null);

			hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + giftGive.getGiftImage() + "\">", new ScaledImageGetter(this, hornFootMsg, 20), null));
			hornFootMsg.append("x" + giftGive.getNum());
			hornFootMsg.append("给");

			if (!StringUtils.isEmpty(giftGive.getGoodCodeIconUrl())) {
				hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + giftGive.getGoodCodeIconUrl() + "\">", new ScaledImageGetter(getApplication(), hornFootMsg, 20), null));
			}
			hornFootMsg.append(Reflect2LevelUserUtils.getSmiledText(this, giftGive.getUserLevel()));
			if (!StringUtils.isEmpty(giftGive.getRenqiLevel())) {
				if (!"R0".equals(giftGive.getRenqiLevel())) {
					hornFootMsg.append(Reflect2LevelPopularityUtils.getSmiledText(this, giftGive.getRenqiLevel()));
				}
			}
			hornFootMsg.append(giftGive.getUserName());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("setTreasure2Egg-ex", e.getMessage());
		}
	}

	/**
	 * Inflates one combo row. A missing user or gift falls back to an empty object, so a row is
	 * still built. The row's tag is the message id, which the handler and GiftRemovalListener use
	 * to find it.
	 */
	private View createGiftView(MsgData data) {
		View giftView = View.inflate(this, R.layout.view_new_gift, null);

		/** 显示礼物 */
		Chat2User user = null;
		Gift gift = null;

		try {
			user = data.getUser();
			gift = data.getChat2Content().getGift();

			if (user == null) {
				user = new Chat2User();
			}
			if (gift == null) {
				gift = new Gift();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (user == null) {
				user = new Chat2User();
			}
			if (gift == null) {
				gift = new Gift();
			}
		}

		ImageView avatar = (ImageView) giftView.findViewById(R.id.gift_display_avatar);
		ImageLoader.getInstance().displayImage(user.getAvatar(), avatar, avatarImageOptions);
		TextView username = (TextView) giftView.findViewById(R.id.gift_display_username);
		username.setText(user.getNickname());
		ImageView giftImage = (ImageView) giftView.findViewById(R.id.gift_display_giftImage);
		// An empty gift id shows the bundled free-gift drawable. Otherwise the disk-cache bitmap
		// is used when present, and ImageLoader fetches the URL when it is not.
		if (StringUtils.isEmpty(gift.getGiftId())) {
			giftImage.setImageResource(R.drawable.free_gift);
		} else {
			if (MelritiaApplication.getInstance().diskCache.get(giftImageMap.get(gift.getGiftId())) != null) {
				giftImage.setImageBitmap(MelritiaApplication.getInstance().diskCache.get(giftImageMap.get(gift.getGiftId())));
			} else {
				ImageLoader.getInstance().displayImage(giftImageMap.get(gift.getGiftId()), giftImage, defaultImageOptions);
			}
		}

		// The reload happens after this row's image lookup, so only later rows benefit from it.
		if (giftImageMap.size() < 1) {
			giftImageMap = new GiftDao(this).getGiftImages();
			giftMap = new GiftDao(this).getGiftMap();
		}

		TextView giftCount = (TextView) giftView.findViewById(R.id.gift_display_giftCount);
		// Every row starts at X1; combo ticks parse and raise this text.
		giftCount.setText("X1");
		ObjectAnimator scaleRightSet = ViewAnimations.createBounceAnimator(giftCount, 2.0f);
		scaleRightSet.start();
		giftView.setTag(data.getMsgId());
		giftView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.series_gift_in));

		return giftView;
	}

	/**
	 * 700ms between combo ticks; giftCount is the number of ticks still to go, carried in arg1.
	 */
	private void scheduleGiftCombo(int giftCount, Object mgsId) {
		handler.sendMessageDelayed(handler.obtainMessage(100, giftCount, 0, mgsId), 700);
	}

	/**
	 * The row leaves 1.5 seconds after its last tick or after it appears.
	 */
	private void scheduleGiftRemoval(Object msgId) {
		handler.sendMessageDelayed(handler.obtainMessage(101, msgId), 1500);
	}

	/**
	 * Removes the row tagged with target once its exit animation ends, then refills the freed slot
	 * from giftSeriesQueue.
	 */
	public class GiftRemovalListener implements Animation.AnimationListener {

		private Object target;

		public GiftRemovalListener(Object target) {
			this.target = target;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting defers the removal until after the animation callback has returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < giftSeriesLayout.getChildCount(); i++) {
						if (giftSeriesLayout.getChildAt(i).getTag().equals(target)) {
							giftSeriesLayout.removeViewAt(i);
							if (giftSeriesQueue.size() > 0) {
								checkGiftSeries();
							}
						}
					}
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeMessages(100);
			handler.removeMessages(101);
			handler.removeMessages(102);
			handler.removeMessages(103);
			handler.removeMessages(104);
			handler.removeMessages(105);
			handler.removeMessages(200);
			handler.removeMessages(21);
			handler.removeCallbacksAndMessages(null);
		}
		cancelPkCountdown();
		if (channelNeedSave) {
			new ChannelSaveTask().execute();
		}
	}

	/**
	 * 控制大喇叭 直播间跳转
	 */
	private void openHornRoom(ChatHorn horn) {
		// Switches rooms only for a different anchor with non-empty room and anchor ids. The next
		// activity class depends on whether the main activity is still running.
		if (!targetUserId.equals(horn.anchorId) &&
				!StringUtils.isEmpty(horn.roomId) &&
				!StringUtils.isEmpty(horn.anchorId)) {
			// Called before the new room activity starts.
			unregisterActivity();
			Intent intent1 = new Intent();
			intent1.putExtra("roomId", horn.roomId);
			intent1.putExtra("targetId", horn.anchorId);
			intent1.putExtra("isAttention", attentionState);
			intent1.putExtra("attentionCount", horn.attentionCount);
			intent1.putExtra("avatar", horn.avatar);
			intent1.putExtra("nikename", horn.nickname);
			intent1.putExtra("targetUserlevel", horn.userLevel);
			intent1.putExtra("targetAnchorlevel", horn.anchorLevel);
			if (MelritiaApplication.getInstance().isActivityRunning("com.cn.melritia.MainActivity")) {
				intent1.setClass(this, LiveActivity.class);
			} else {
				intent1.setClass(this, RandomLiveActivity.class);
			}
			startActivity(intent1);
		}
	}

	/**
	 * 更新角标.
	 */
	private void updateGuardBadge(List<Chat2Guard> guardList) {
		// Shows the guard badge for the first guard whose room id matches this room and widens
		// hornIconWidth to 110dp. With three guards and none matching, the badge is hidden when i
		// reaches 2. Null or empty lists hide it and reset the width to 55dp.
		if (guardList != null && guardList.size() >= 1) {
			hornIconWidth = DensityUtils.dip2px(getApplicationContext(), 55);
			for (int i = 0; i < guardList.size(); i++) {
				if (roomId.equals(guardList.get(i).getRoomId())) {
					guardLayout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(avatarUrl, guardBg, avatarImageOptions);
					if (2 == guardList.get(i).getLevel()) {
						ImageLoader.getInstance().displayImage(guardList.get(i).getImage(), guardIcon, medalImageOptions);
					} else {
						ImageLoader.getInstance().displayImage(guardList.get(i).getImage(), guardIcon, medalImageOptions);
					}
					hornIconWidth += DensityUtils.dip2px(getApplicationContext(), 55);
					break;
				} else {
					if (i == guardList.size() - 1) {
						guardLayout.setVisibility(View.GONE);
					}
				}
			}
		} else {
			guardLayout.setVisibility(View.GONE);
			hornIconWidth = DensityUtils.dip2px(getApplicationContext(), 55);
		}
	}


	/**
	 * Writes one JSON object, keyed by the channel's short name, to the file on a background
	 * thread. A default ChannelVo is created when none was loaded, and true is returned even after
	 * a JSONException.
	 */
	public class ChannelSaveTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return saveChannelInfo(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onResult(result);
		}

		protected void onResult(Boolean result) {
			super.onPostExecute(result);
		}

		protected Boolean saveChannelInfo(String... url) {
			try {
				if (channelVo == null) {
					channelVo = new ChannelVo();
				}
				JSONObject obj = new JSONObject();
				obj.put(channelVo.getShortName(), channelVo.buildJson());
				SdcardFileUtils.writeToNineShowTxt(obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}

	}

	/**
	 * Reads the file in the background and parses it on the main thread.
	 */
	public class ChannelLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return loadChannelInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			applyChannelInfo(result);
		}

		protected void applyChannelInfo(String result) {
			super.onPostExecute(result);
			// For each flag that is false, hides that layout and marks its pref true, so
			// initChannelViews will not load this channel again.
			if (!StringUtils.isEmpty(result)) {
				channelVo = (ChannelVo) JsonUtil.parseJSonObject(ChannelVo.class, result);
				if (channelVo != null) {
					try {
						if (!channelVo.channel_live_chat) {
							liveChatLayout.setVisibility(View.GONE);
							MemberPrefs.putChannelBoolean(LiveActivity.this, "channel_live_chat", true);
						}
						if (!channelVo.channel_live_gift) {
							liveGiftLayout.setVisibility(View.GONE);
							MemberPrefs.putChannelBoolean(LiveActivity.this, "channel_live_gift", true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		protected String loadChannelInfo(String... params) {
			return SdcardFileUtils.readNineShowTxt();
		}
	}

	/**
	 * Both tips start hidden. Each click hides its tip, sets its pref and clears the flag on
	 * channelVo, so a later save records it. When both prefs are set, nothing is loaded and
	 * nothing is saved.
	 */
	private void initChannelViews() {
		liveChatLayout = (RelativeLayout) findViewById(R.id.channel_live_chat);
		liveGiftLayout = (RelativeLayout) findViewById(R.id.channel_live_gift);
		liveChatLayout.setVisibility(View.GONE);
		liveGiftLayout.setVisibility(View.GONE);
		liveChatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				liveChatLayout.setVisibility(View.GONE);
				MemberPrefs.putChannelBoolean(LiveActivity.this, "channel_live_chat", true);
				// Closing the chat tip also marks the red-packet pref and re-evaluates the gift
				// tip.
				markChannelRedPackets();
				if (chatFragment != null) {
					chatFragment.closePanels();
				}
				if (channelVo != null) {
					channelVo.channel_live_chat = false;
				}
			}
		});

		liveGiftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				liveGiftLayout.setVisibility(View.GONE);
				MemberPrefs.putChannelBoolean(LiveActivity.this, "channel_live_gift", true);
				if (chatFragment != null) {
					chatFragment.showGiftPanel();
				}
				if (channelVo != null) {
					channelVo.channel_live_gift = false;
				}
			}
		});
		if (MemberPrefs.getChannelBoolean(this, "channel_live_gift") &&
				MemberPrefs.getChannelBoolean(this, "channel_live_chat")) {
			channelNeedSave = false;
		} else {
			channelNeedSave = true;
			new ChannelLoadTask().execute();
		}
	}

	/**
	 * Runs from onResume and from onFreeGiftCountChanged.
	 */
	private void refreshChannelLayout() {
		updateChannelChatVisibility();
	}

	/**
	 * The chat tip shows only when its pref is unset and no loaded channelVo disables it. The gift
	 * tip is re-evaluated here only through markChannelRedPackets, in the pref-set branch.
	 */
	private void updateChannelChatVisibility() {
		if (MemberPrefs.getChannelBoolean(this, "channel_live_chat")) {
			liveChatLayout.setVisibility(View.GONE);
			markChannelRedPackets();
		} else {
			if (channelVo != null && !channelVo.channel_live_chat) {
				liveChatLayout.setVisibility(View.GONE);
			} else {
				liveChatLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void markChannelRedPackets() {
		MemberPrefs.putChannelBoolean(this, "channel_live_redpackets", true);
		updateGiftChannelVisibility();
	}

	/**
	 * The gift tip shows only when its pref is unset, both login checks pass, channelGiftCount is
	 * positive, and channelVo is either absent or does not disable the gift tip.
	 */
	private void updateGiftChannelVisibility() {
		if (MemberPrefs.getChannelBoolean(this, "channel_live_gift")) {
			liveGiftLayout.setVisibility(View.GONE);
		} else {
			if (MemberPrefs.getInstance(this).isLogin() &&
					MemberPrefs.getInstance(this).getIfUserLogin() &&
					channelGiftCount > 0) {
				if (channelVo != null && !channelVo.channel_live_gift) {
					liveGiftLayout.setVisibility(View.GONE);
				} else {
					liveGiftLayout.setVisibility(View.VISIBLE);
				}
			} else {
				liveGiftLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs once, right after the ViewStub is inflated. Children of the animate layout slide in
	 * from 90px above and slide back out. The bar width and the minimum margin that
	 * updatePkProgress uses are set here, and the bar starts at 50.
	 */
	private void bindPkViews() {
		pkThisAvatar = (ImageView) pkView.findViewById(R.id.live_pk_thisAvatar);
		pkThisName = (TextView) pkView.findViewById(R.id.live_pk_thisName);
		pkThisReceiveTotal = (TextView) pkView.findViewById(R.id.live_pk_thisReceiveTotal);
		pkChallengerAvatar = (ImageView) pkView.findViewById(R.id.live_pk_challengerAvatar);
		pkChallengerName = (TextView) pkView.findViewById(R.id.live_pk_challengerName);
		pkChallengerReceiveTotal = (TextView) pkView.findViewById(R.id.live_pk_challengerReceiveTotal);
		pkIcon = (ImageView) pkView.findViewById(R.id.live_pk_icon);
		pkProgress = (TextProgressView) pkView.findViewById(R.id.live_pk_progress);
		pkTimeLimit = (TextView) pkView.findViewById(R.id.live_pk_timeLimit);
		pkBenchmark = (ImageView) pkView.findViewById(R.id.live_pk_benchmark);
		pkRLayout = (RelativeLayout) pkView.findViewById(R.id.live_pk_rLayout);
		RelativeLayout pkAnimateLayout = (RelativeLayout) pkView.findViewById(R.id.live_pk_animateLayout);
		LayoutTransition transition = new LayoutTransition();
		pkAnimateLayout.setLayoutTransition(transition);
		transition.setAnimator(LayoutTransition.APPEARING,
				ObjectAnimator.ofFloat(null, "translationY", -90, 0).setDuration(transition.getDuration(LayoutTransition.APPEARING)));
		transition.setAnimator(LayoutTransition.DISAPPEARING,
				ObjectAnimator.ofFloat(null, "translationY", 0, -90).setDuration(transition.getDuration(LayoutTransition.DISAPPEARING)));

		pkProgressWidth = screenWidth - DensityUtils.dip2px(this, 102.75f);
		pkBenchmarkMinMargin = DensityUtils.dip2px(this, 17.5f);
		pkRLayout.setVisibility(View.VISIBLE);
		pkProgress.setProgress(50);
		progressLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(this, 17.5f), DensityUtils.dip2px(this, 17));
		pkIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (challengeVo != null) {
					new PkDetailDialog(LiveActivity.this, R.style.Theme_pk_dialog, challengeVo).show();
				}
			}
		});
	}

	private void cancelPkCountdown() {
		try {
			if (pkCountDownTimer != null) {
				pkCountDownTimer.cancel();
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	/**
	 * The challenger total is shown on this room's side and the be-challenger total on the other
	 * side, matching showPkInfo.
	 */
	private void updatePkScores(Chat2ChallengerAll chat2CChallengerAll) {
		try {
			if (pkView != null) {
				long thisScore = chat2CChallengerAll.challengerReceiveTotal;
				long challengerScore = chat2CChallengerAll.beChallengerReceiveTotal;
				pkThisReceiveTotal.setText(String.valueOf(thisScore));
				pkChallengerReceiveTotal.setText(String.valueOf(challengerScore));
				long totalScore = thisScore + challengerScore;
				updatePkProgress(thisScore, totalScore);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Inflates the stub on the first show and toggles pkRLayout afterwards. INVISIBLE keeps the
	 * panel's space. A hide before the first inflate does nothing.
	 */
	private void showPkView(boolean show) {
		try {
			if (show) {
				if (pkView == null) {
					pkView = ((ViewStub) findViewById(R.id.live_pk_viewStub)).inflate();
					bindPkViews();
				} else {
					pkRLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (pkView != null) {
					pkRLayout.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Progress is this side's share of the total. For 30 against 70 it is 30, and on an 800px bar
	 * the benchmark sits at 240. For 99 against 1 the margin would be 792, leaving 8px, which is
	 * within the minimum, so it is pulled to 800 minus half the minimum. A zero total gives 50.
	 */
	private void updatePkProgress(long thisScore, long totalScore) {
		int progress = 100;
		if (totalScore > 0) {
			progress = (int) ((float) thisScore / totalScore * 100);
			if (progress > 100) {
				progress = 100;
			}
		} else {
			progress = 50;
		}
		pkProgress.setProgress(progress);
		int leftMargin = (int) ((progress / 100f) * pkProgressWidth);
		Logger.d("leftMargins", leftMargin, screenWidth, pkBenchmarkMinMargin);
		if (pkProgressWidth - leftMargin <= pkBenchmarkMinMargin) {
			leftMargin = pkProgressWidth - (pkBenchmarkMinMargin / 2);
		}
		progressLayoutParams.setMargins(leftMargin, 0, 0, 0);
		pkBenchmark.setLayoutParams(progressLayoutParams);
	}

	/**
	 * showPkView runs first because the first show inflates and binds the views filled below.
	 */
	private void showPkInfo(boolean show, ChallengeVo challengeVo) {
		try {
			showPkView(show);
			if (show) {
				long thisScore = challengeVo.getChallengerGolds();
				long challengerScore = challengeVo.getBeChallengerGolds();
				ImageLoader.getInstance().displayImage(challengeVo.getChallengerAvatar(), pkThisAvatar, avatarImageOptions);
				ImageLoader.getInstance().displayImage(challengeVo.getBeChallengerAvatar(), pkChallengerAvatar, avatarImageOptions);
				pkThisName.setText(challengeVo.getChallengerName());
				pkChallengerName.setText(challengeVo.getBeChallengerName());

				pkThisReceiveTotal.setText(String.valueOf(thisScore));
				pkChallengerReceiveTotal.setText(String.valueOf(challengerScore));
				long totalScore = thisScore + challengerScore;
				updatePkProgress(thisScore, totalScore);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	/**
	 * On status 0 with a parsed ChallengeVo, it updates the panel, starts the countdown when
	 * shown, and polls again in 10 minutes. A failure retries in 40 seconds. A non-zero status
	 * posts no further poll.
	 */
	private void requestPkInfo() {
		ApiClient.getInstance(this).requestCommonAuth(targetUserId, new ResponseCallback() {
			@Override
			public void onSuccess(Object... values) {
				try {
					Result r = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
					Logger.d("getPKInfo", (String) values[0]);
					if (r != null && r.status == 0) {
						challengeVo = (ChallengeVo) JsonUtil.parseJSonObject(ChallengeVo.class, (String) values[0]);
						if (challengeVo != null) {
							pkShowing = "y".equals(challengeVo.getIsShow());
							showPkInfo(pkShowing, challengeVo);
							if (pkShowing) {
								// The long is cast to int before the division, so the text starts
								// in whole seconds.
								updateCountdownText((int) challengeVo.getTimeLimit() / 1000);
								startPkCountdown(challengeVo.getTimeLimit());
							}
							handler.sendEmptyMessageDelayed(200, 600000);
						}
					}
				} catch (Exception e) {
					Logger.e(e.getMessage());
				}
			}

			@Override
			public void onFailure() {
				handler.sendEmptyMessageDelayed(200, 40000);
			}
		});
	}

	/**
	 * Cancelling first keeps a single timer running. Each one-second tick rewrites the text, and
	 * the finish hides the panel.
	 */
	private void startPkCountdown(long millisInFuture) {
		cancelPkCountdown();
		pkCountDownTimer = new CountDownTimer(millisInFuture, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				Logger.e("millisUntilFinished", millisUntilFinished, millisUntilFinished / 1000);
				updateCountdownText((int) millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				pkShowing = false;
				showPkView(false);
				cancelPkCountdown();
			}
		};
		pkCountDownTimer.start();
	}

	/**
	 * Formats seconds as two-digit minutes and seconds: 125 gives "02:05". Minutes above 99 show
	 * more than two digits.
	 */
	public void updateCountdownText(int remainSecond) {
		try {
			int minute = remainSecond / 60;
			int second = remainSecond % 60;
			String m = minute + "";
			String s = second + "";
			if (minute < 10) {
				m = "0" + minute;
			}
			if (second < 10) {
				s = "0" + second;
			}
			pkTimeLimit.setText(m + ":" + s);
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	/***
	 * 初始化座驾相关动画
	 */
	private void initCarViews() {
		// Both entrance animations end in hideCarAndNext, which shows the next queued car.
		carLayout = (LinearLayout) findViewById(R.id.showCar_layout);
		carImage = (ImageView) findViewById(R.id.showCar_toff_image);
		carUsername = (TextView) findViewById(R.id.showCar_pauper_username);
		carPauperImage = (TextView) findViewById(R.id.showCar_pauper_image);
		carInAnimation = AnimationUtils.loadAnimation(this, R.anim.live_car_in);
		carInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideCarAndNext();
			}
		});
		guardCarInAnimation = AnimationUtils.loadAnimation(this, R.anim.live_guardcar_in);
		guardCarInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideCarAndNext();
			}
		});
		carParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Wide cars span the screen minus 20dp.
		carWidthParams = new LinearLayout.LayoutParams(screenWidth - DensityUtils.dip2px(getApplicationContext(), 20), LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Runs on animation end and on the 103 fallback.
	 */
	private void hideCarAndNext() {
		carLayout.setVisibility(View.GONE);
		if (carQueue.size() > 0) {
			showCarEffect(carQueue.get(0));
		}
	}

	/**
	 * Removes the queue head; when called from hideCarAndNext, that head is msgData.
	 */
	private void showCarEffect(MsgData msgData) {
		if (carQueue.size() > 0) {
			carQueue.remove(0);
		}
		carLayout.setVisibility(View.VISIBLE);
		Chat2User u = msgData.getUser();
		if (u == null) {
			u = new Chat2User();
		}
		carUsername.setText(u.getNickname());
		carPauperImage.setText(Reflect2CarportUtils.getSmiledText(this, "[[" + u.getCarId() + "]]"));
		int carId = u.getCarId();
		// Ids 1 to 10 and 19 to 34 have a large image. Any other id, for example 12, hides the
		// image and plays the normal entrance with text only.
		if ((carId > 0 && carId < 11) || (18 < carId && carId < 35)) {
			carImage.setVisibility(View.VISIBLE);
			switch (carId) {
				case 1:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_17));
					break;
				case 2:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_16));
					break;
				case 3:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_18));
					break;
				case 4:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_1));
					break;
				case 5:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_2));
					break;
				case 6:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_3));
					break;
				case 7:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_5));
					break;
				case 8:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_4));
					break;
				case 9:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_6));
					break;
				case 10:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_7));
					break;
				case 19:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_19));
					break;
				case 20:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_20));
					break;
				case 21:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_21));
					break;
				case 22:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_22));
					break;
				case 23:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_23));
					break;
				case 24:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_24));
					break;
				case 25:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_25));
					break;
				case 26:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_26));
					break;
				case 27:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_27));
					break;
				case 28:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_28));
					break;
				case 29:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_29));
					break;
				case 30:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_30));
					break;
				case 31:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_31));
					break;
				case 32:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_32));
					break;
				case 33:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_33));
					break;
				case 34:
					carImage.setImageBitmap(getResBitmap(R.drawable.ic_car_big_34));
					break;
				default:
					break;
			}
			// Ids 23 to 34, except 26, use the full-width params and the guard entrance animation.
			if (carId >= 23 && carId != 26) {
				carImage.setLayoutParams(carWidthParams);
				carLayout.startAnimation(guardCarInAnimation);
			} else {
				carImage.setLayoutParams(carParams);
				carLayout.startAnimation(carInAnimation);
			}
		} else {
			carImage.setVisibility(View.GONE);
			carLayout.startAnimation(carInAnimation);
		}
		// Replaces any earlier fallback, so only this car's 3 second timer is pending.
		handler.removeMessages(103);
		handler.sendEmptyMessageDelayed(103, 3000);
	}

	/**
	 * 显示大喇叭消息
	 */
	private void showHornMessage(MsgData msgData) {
		// Text colour comes from msgColor, falling back to black. The horn icon is picked from the
		// lowercased colour, then from whether a room id exists. A room id also adds the clickable
		// link that the marquee click acts on.
		try {
			ChatHorn hm = null;
			if (msgData.getChat2Content() == null) {
				hm = null;
			} else {
				hm = msgData.getChat2Content().getChatHorn();
			}
			Chat2User u = msgData.getUser();
			String colorStr = (hm == null || StringUtils.isEmpty(hm.msgColor)) ? "#000000" : hm.msgColor;
			try {
				hornHeadMsg.setTextColor(Color.parseColor(colorStr));
				hornFootMsg.setTextColor(Color.parseColor(colorStr));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Lowercasing makes "#FF0000" match the red icon as well.
			if ("#ff0000".equals(colorStr.toLowerCase())) {
				hornHeadMsg.append(Reflect2OtherUtils.getSmiledText(this, "showRedHorn"));
			} else if ("#a43efb".equals(colorStr.toLowerCase())) {
				hornHeadMsg.append(Reflect2OtherUtils.getSmiledText(this, "showPurpleHorn"));
			} else if ("#18d4f0".equals(colorStr.toLowerCase())) {
				hornHeadMsg.append(Reflect2OtherUtils.getSmiledText(this, "showBlueHorn"));
			} else if (hm != null && !StringUtils.isEmpty(hm.roomId)) {
				hornHeadMsg.append(Reflect2OtherUtils.getSmiledText(this, "showHorn"));
			} else {
				hornHeadMsg.append(Reflect2OtherUtils.getSmiledText(this, "showGreenHorn"));
			}
			if (u.isIfOfficialUser()) {
				Spannable builder = Reflect2UserTypeUtils.getSmiledText(this, "isOfficialUser");
				hornHeadMsg.append(builder);
			}
			hornHeadMsg.append(Reflect2UserTypeUtils.getSmiledText(this, u.getUserType() + ""));
			hornHeadMsg.append(Reflect2LevelUserUtils.getSmiledText(this, u.getUserLevel()));
			if (!StringUtils.isEmpty(u.getRenqLevel())) {
				if (!"R0".equals(u.getRenqLevel())) {
					hornHeadMsg.append(Reflect2LevelPopularityUtils.getSmiledText(this, u.getRenqLevel()));
				}
			}
			updateGuardBadge((List<Chat2Guard>) null);
			hornFootMsg.append(u.getNickname());
			hornFootMsg.append(":");
			hornFootMsg.append("在");
			if (hm != null) {
				Spannable builder = Reflect2UserTypeUtils.getSmiledText(getApplicationContext(), "1");
				hornFootMsg.append(builder);
				if (hm.isShowAnchorLevelIcon) {
					hornFootMsg.append(Reflect2LevelAnchorUtils.getSmiledText(getApplicationContext(), hm.anchorLevel));
				}
				// User levels "V0" and "yk0" get no level icon; the same check appears in the
				// other renderers.
				if (!"V0".equals(hm.userLevel) && !"yk0".equals(hm.userLevel)) {
					hornFootMsg.append(Reflect2LevelUserUtils.getSmiledText(getApplicationContext(), hm.userLevel));
				}
				hornFootMsg.append(hm.nickname);
			}
			hornFootMsg.append("房间说：");
			if (hm != null) {
				hornFootMsg.append(Reflect2SmileUtils.getSmiledText(this, hm.msg));
			}

			if (hm != null && !StringUtils.isEmpty(hm.roomId)) {
				hornFootMsg.append(SpannableUtil.applyClickableUnderline("立即围观>>", colorStr));
			} else {
				hornFootMsg.append("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("大喇叭数据有误", e.getMessage());
		}
	}

	/**
	 * gameType 5 selects the first wording and any other value the second. giftType 0 to 3 shows
	 * the prize image with a count, and any other value appends act.msg as text.
	 */
	private void showActEggMessage(MsgData msgData) {
		try {

			Chat2User u = msgData.getUser();
			Chat2Act act = msgData.getChat2Content().chat2Act;
			hornHeadMsg.append("恭喜");

			if (!StringUtils.isEmpty(u.getGoodCodeIconUrl())) {
				hornHeadMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + u.getGoodCodeIconUrl() + "\">", new ScaledImageGetter(getApplication(), hornHeadMsg, 20), null));
			}
			if (u.isIfOfficialUser()) {

				Spannable builder = Reflect2UserTypeUtils.getSmiledText(this, "isOfficialUser");
				hornHeadMsg.append(builder);
			}
			hornHeadMsg.append(Reflect2UserTypeUtils.getSmiledText(this, u.getUserType() + ""));
			hornHeadMsg.append(Reflect2LevelUserUtils.getSmiledText(this, u.getUserLevel()));
			if (!StringUtils.isEmpty(u.getRenqLevel())) {
				if (!"R0".equals(u.getRenqLevel())) {
					hornHeadMsg.append(Reflect2LevelPopularityUtils.getSmiledText(this, u.getRenqLevel()));
				}
			}
			updateGuardBadge(u.getGuardList());
			if (!StringUtils.isEmpty(u.getFansLevelIcon())) {
				hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + u.getFansLevelIcon() + "\">",
						new ScaledImageGetter(this, hornFootMsg, 20), null));
			}
			if (u.getUserDecorateList() != null) {
				List<UserDecorate> list = u.getUserDecorateList();
				for (UserDecorate ud : list) {
					hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + ud.imgUrl + "\">",
							new ScaledImageGetter(this, hornFootMsg, 20), null));
				}
			}
			hornFootMsg.append(u.getNickname());
			hornFootMsg.append("在");

			hornFootMsg.append(Reflect2UserTypeUtils.getSmiledText(this, "1"));
			if (act.isShowAnchorLevelIcon) {
				hornFootMsg.append(Reflect2LevelAnchorUtils.getSmiledText(this, act.anchorLevel));
			}
			if (!"V0".equals(act.userLevel) && !"yk0".equals(act.userLevel)) {
				hornFootMsg.append(Reflect2LevelUserUtils.getSmiledText(this, act.userLevel));
			}
			if (act.userDecorateList != null) {
				List<UserDecorate> list = act.userDecorateList;
				for (UserDecorate ud : list) {
					hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + ud.imgUrl + "\">",
							new ScaledImageGetter(this, hornFootMsg, 20), null));
				}
			}
			hornFootMsg.append(act.userName);
			if (5 == act.gameType) {
				hornFootMsg.append("房间砸金蛋砸出了");
			} else {
				hornFootMsg.append("房间砸银蛋砸出了");
			}
			switch (act.giftType) {
				case 0:
				case 1:
				case 2:
				case 3:
					Logger.d("egg图片URL", act.prizeImageUrl);
					hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + act.prizeImageUrl + "\">",
							new ScaledImageGetter(this, hornFootMsg, 20), null));
					hornFootMsg.append("X" + act.giftNum);
					break;
				default:
					hornFootMsg.append(act.msg);
					break;
			}


		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("egg-ex", e.getMessage());
		}
	}

	/**
	 * The text colour comes from the custom message. Gold totals of 131400 or more start
	 * switchHornColor, which overrides that colour every 400ms until the notice ends. The gift
	 * image URL is looked up in giftImageMap by gift id.
	 */
	private void showCustomMessage(MsgData msgData) {
		try {
			Chat2User u = msgData.getUser();
			Chat2MsgCustom custom = msgData.getChat2Content().getChat2MsgCustom();
			String colorStr = custom.getMsgColor();
			try {
				hornHeadMsg.setTextColor(Color.parseColor(colorStr));
				hornFootMsg.setTextColor(Color.parseColor(colorStr));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!StringUtils.isEmpty(u.getGoodCodeIconUrl())) {
				hornHeadMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + u.getGoodCodeIconUrl() + "\">", new ScaledImageGetter(getApplication(), hornHeadMsg, 20, false), null));
			}
			if (u.isIfOfficialUser()) {
				Spannable builder = Reflect2UserTypeUtils.getSmiledText(this, "isOfficialUser");
				hornHeadMsg.append(builder);
			}
			hornHeadMsg.append(Reflect2UserTypeUtils.getSmiledText(this, u.getUserType() + ""));
			hornHeadMsg.append(Reflect2LevelUserUtils.getSmiledText(this, u.getUserLevel()));
			if (!StringUtils.isEmpty(u.getRenqLevel())) {
				if (!"R0".equals(u.getRenqLevel())) {
					hornHeadMsg.append(Reflect2LevelPopularityUtils.getSmiledText(this, u.getRenqLevel()));
				}
			}
			updateGuardBadge(u.getGuardList());
			if (!StringUtils.isEmpty(u.getFansLevelIcon())) {
				hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + u.getFansLevelIcon() + "\">", new ScaledImageGetter(this, hornFootMsg, 20), null));
			}
			if (u.getUserDecorateList() != null) {
				List<UserDecorate> list = u.getUserDecorateList();
				for (UserDecorate ud : list) {
					hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + ud.imgUrl + "\">", new ScaledImageGetter(this, hornFootMsg, 20), null));
				}
			}

			hornFootMsg.append(custom.getHeadMsg());
			hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + giftImageMap.get(custom.getGiftId()) + "\">", new ScaledImageGetter(this, hornFootMsg, 20), null));
			hornFootMsg.append("x" + custom.getGiftNum());
			if (custom.getGolds() >= 131400) {
				switchHornColor();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the current colour and then advances the index. From index 4 it applies the fifth
	 * colour and wraps to 0. It re-posts itself every 400ms and is stopped only when
	 * finishHornAnimation removes message 21.
	 */
	private void switchHornColor() {
		String colorStr = hornColors[hornColorIndex];
		hornHeadMsg.setTextColor(Color.parseColor(colorStr));
		hornFootMsg.setTextColor(Color.parseColor(colorStr));
		if (hornColorIndex < hornColors.length - 1) {
			hornColorIndex++;
		} else {
			hornColorIndex = 0;
		}
		handler.sendEmptyMessageDelayed(21, 400);
	}

	private void showAnnouncementMessage(MsgData msgData) {
		try {
			updateGuardBadge((List<Chat2Guard>) null);
			Chat2Announcement announcement = msgData.getChat2Content().getChat2Announcement();
			// setText replaces the foot text, so any earlier appends there are dropped.
			hornFootMsg.setText(announcement.msg);
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}


	/**
	 * 用户和主播升级消息
	 *
	 * @param msgData
	 */
	private void showUpgradeMessage(MsgData msgData) {
		// User upgrades use the bands 11 to 16, 17 to 24, and 25 and up; a user at 18 gets the
		// middle wording with icon "V18". Anchor upgrades use 11 to 20 and 21 to 46. A user level
		// under 11 leaves the foot empty, and an anchor outside both bands gets only the opening
		// words and nickname.
		try {
			Chat2UserUpGrade upGrade = msgData.getChat2Content().getChat2UserUpGrade();
			Chat2User user = msgData.getTo();
			hornFootMsg.setText("");
			// 判断下消息是主播的还是用户的.
			if (!upGrade.isAnchorUpgrade()) {
				if (upGrade.getNowLevel() <= 16 & upGrade.getNowLevel() >= 11) {
					hornFootMsg.append("恭喜");
					hornFootMsg.append(user.getNickname());
					hornFootMsg.append("荣升");
					hornFootMsg.append("蜜桃第" + upGrade.getRank() + "位");
					hornFootMsg.append(Reflect2LevelUserUtils.getSmiledText(this, "V" + upGrade.getNowLevel()));
					hornFootMsg.append("!从此鲜花怒马，一朝看尽长安花!");
				} else if (upGrade.getNowLevel() <= 24 & upGrade.getNowLevel() >= 17) {
					hornFootMsg.append("皇天不负有心人，经过多日的辛勤奋");
					hornFootMsg.append(user.getNickname());
					hornFootMsg.append("终于荣升");
					hornFootMsg.append("蜜桃第" + upGrade.getRank() + "位");
					hornFootMsg.append(Reflect2LevelUserUtils.getSmiledText(this, "V" + upGrade.getNowLevel()));
					hornFootMsg.append("!自古美人爱英雄，江山在握，美人还会远吗?");
				} else if (upGrade.getNowLevel() >= 25) {
					hornFootMsg.append("历经千辛万苦");
					hornFootMsg.append(user.getNickname());
					hornFootMsg.append("终于站到权利的最顶端，从此平凡不再，只有万人膜拜，恭喜");
					hornFootMsg.append(user.getNickname());
					hornFootMsg.append("跃升为万民敬仰的，");
					hornFootMsg.append("蜜桃第" + upGrade.getRank() + "位");
					hornFootMsg.append(Reflect2LevelUserUtils.getSmiledText(this, "V" + upGrade.getNowLevel()));
				}
			} else if (upGrade.isAnchorUpgrade()) {
				// 主播等级升级.
				hornFootMsg.append("恭喜");
				hornFootMsg.append(user.getNickname());
				hornFootMsg.append("荣升");
				if (upGrade.getNowLevel() <= 20 & upGrade.getNowLevel() >= 11) {
					hornFootMsg.append(Reflect2LevelAnchorUtils.getSmiledText(this, "S" + upGrade.getNowLevel()));
					hornFootMsg.append("!新一代乐坛红人已经诞生，愿你所有的努力都不被白费，从此暗中有光，锦绣前程！");
				} else if (upGrade.getNowLevel() <= 46 & upGrade.getNowLevel() >= 21) {
					hornFootMsg.append(Reflect2LevelAnchorUtils.getSmiledText(this, "S" + upGrade.getNowLevel()));
					hornFootMsg.append("！成为超级明星，集万千宠爱于一身、聚百般羡艳为一体！");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示幸运礼物中奖信息
	 *
	 * @param msgData
	 */
	private void showLuckyGiftMessage(MsgData msgData) {
		// prizeValType 1 shows the grand-prize wording. Otherwise a multiple of 50 or more shows
		// the gift wording, and anything smaller leaves the banner empty. Every prize is still
		// forwarded to actShowFragment.
		try {
			updateGuardBadge((List<Chat2Guard>) null);
			Chat2LuckyGift luckyGift = msgData.getChat2Content().getChat2LuckyGift();

			if (1 == luckyGift.getPrizeValType()) {
				// 中了滚动消息超级大奖
				hornFootMsg.append("天之骄子");
				hornFootMsg.append(luckyGift.getUserName());
				hornFootMsg.append("获得最终大奖，高达");
				hornFootMsg.append(luckyGift.getPrizeGold() + "金币，普天同庆！");
			} else if (50 <= luckyGift.getPrizeMultiple()) {
				hornFootMsg.append("鸿运当头");
				hornFootMsg.append(luckyGift.getUserName());
				hornFootMsg.append("赠送");
				hornFootMsg.append(luckyGift.getAnchorUserName());
				hornFootMsg.append("主播");

				hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + giftImageMap.get(luckyGift.getGiftId()) + "\">",
						new ScaledImageGetter(this, hornFootMsg, 25), null));
				hornFootMsg.append("X" + luckyGift.getGiftNum());
				hornFootMsg.append("，斩获");
				hornFootMsg.append(luckyGift.getPrizeGold() + "金币，大家速来膜拜！");
			}

			if (actShowFragment != null) {
				actShowFragment.enqueueLuckyReward(luckyGift);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Identity 0 shows user-level and popularity icons; any other identity shows the anchor level,
	 * then the user level unless it is "V0". The foot is the message followed by each image with
	 * its count, comma-separated, for example img x3, img x1.
	 */
	private void showPublicRollMessage(MsgData msgData) {
		try {
			updateGuardBadge((List<Chat2Guard>) null);
			Chat2PublicRoll publicRoll = msgData.getChat2Content().chat2PublicRoll;
			if (publicRoll.getIdentity() == 0) {
				hornHeadMsg.append(Reflect2LevelUserUtils.getSmiledText(this, publicRoll.getUserLevel()));
				if (!StringUtils.isEmpty(publicRoll.getRenqLevel())) {
					if (!"R0".equals(publicRoll.getRenqLevel())) {
						hornHeadMsg.append(Reflect2LevelPopularityUtils.getSmiledText(this, publicRoll.getRenqLevel()));
					}
				}
			} else {
				hornHeadMsg.append(Reflect2LevelAnchorUtils.getSmiledText(this, publicRoll.getAnchorLevel()));
				if (!"V0".equals(publicRoll.getUserLevel())) {
					hornHeadMsg.append(Reflect2LevelUserUtils.getSmiledText(this, publicRoll.getUserLevel()));
				}
			}
			hornFootMsg.setText(publicRoll.getMsg());
			List<Chat2Image> imgList = publicRoll.getImageList();
			if (imgList != null) {
				for (int i = 0; i < imgList.size(); i++) {
					hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + imgList.get(i).getImgUrl() + "\">", new ScaledImageGetter(this, hornFootMsg, 20), null));
					hornFootMsg.append("x");
					hornFootMsg.append(String.valueOf(imgList.get(i).getNum()));
					if (imgList.size() > 1 && i < imgList.size() - 1) {
						hornFootMsg.append(",");
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Same layout as showActEggMessage but with a single fixed wording, and it always shows the
	 * prize image with its count.
	 */
	private void showTreasureMessage(MsgData msgData) {
		try {
			Chat2User u = msgData.getUser();
			Chat2Act act = msgData.getChat2Content().chat2Act;
			hornHeadMsg.append("恭喜");

			if (!StringUtils.isEmpty(u.getGoodCodeIconUrl())) {
				hornHeadMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + u.getGoodCodeIconUrl() + "\">", new ScaledImageGetter(getApplication(), hornHeadMsg, 20), null));
			}
			if (u.isIfOfficialUser()) {

				Spannable builder = Reflect2UserTypeUtils.getSmiledText(this, "isOfficialUser");
				hornHeadMsg.append(builder);
			}
			hornHeadMsg.append(Reflect2UserTypeUtils.getSmiledText(this, u.getUserType() + ""));
			hornHeadMsg.append(Reflect2LevelUserUtils.getSmiledText(this, u.getUserLevel()));
			if (!StringUtils.isEmpty(u.getRenqLevel())) {
				if (!"R0".equals(u.getRenqLevel())) {
					hornHeadMsg.append(Reflect2LevelPopularityUtils.getSmiledText(this, u.getRenqLevel()));
				}
			}
			updateGuardBadge(u.getGuardList());
			if (!StringUtils.isEmpty(u.getFansLevelIcon())) {
				hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + u.getFansLevelIcon() + "\">",
						new ScaledImageGetter(this, hornFootMsg, 20), null));
			}
			if (u.getUserDecorateList() != null) {
				List<UserDecorate> list = u.getUserDecorateList();
				for (UserDecorate ud : list) {
					hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + ud.imgUrl + "\">",
							new ScaledImageGetter(this, hornFootMsg, 20), null));
				}
			}
			hornFootMsg.append(u.getNickname());
			hornFootMsg.append("在");

			hornFootMsg.append(Reflect2UserTypeUtils.getSmiledText(this, "1"));
			if (act.isShowAnchorLevelIcon) {
				hornFootMsg.append(Reflect2LevelAnchorUtils.getSmiledText(this, act.anchorLevel));
			}
			if (!"V0".equals(act.userLevel) && !"yk0".equals(act.userLevel)) {
				hornFootMsg.append(Reflect2LevelUserUtils.getSmiledText(this, act.userLevel));
			}
			if (act.userDecorateList != null) {
				List<UserDecorate> list = act.userDecorateList;
				for (UserDecorate ud : list) {
					hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + ud.imgUrl + "\">",
							new ScaledImageGetter(this, hornFootMsg, 20), null));
				}
			}
			hornFootMsg.append(act.userName);
			hornFootMsg.append("房间夺宝喜中");
			//恭喜[userName] [userLevel][userAnchorLevel][userNickname]  房间夺宝喜中[礼物]X[数量]
			hornFootMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + act.prizeImageUrl + "\">",
					new ScaledImageGetter(this, hornFootMsg, 20), null));
			hornFootMsg.append("X" + act.giftNum);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("setTreasure2Egg-ex", e.getMessage());
		}
	}

	/**
	 * The sender part appears only when user_userLevel is set. The joining words before and after
	 * the anchor part appear only when both sides are set. msgData.content is always appended at
	 * the end.
	 */
	private void showValentinesMessage(MsgData msgData) {
		try {
			Chat2Valentines valentines = msgData.chat2Content.chat2Valentines;
			hornHeadMsg.append("恭喜");
			if (!StringUtils.isEmpty(valentines.user_userLevel)) {
				hornHeadMsg.append(Reflect2LevelUserUtils.getSmiledText(this, valentines.user_userLevel));
				if (!"S0".equals(valentines.user_anchorLevel)) {
					hornHeadMsg.append(Reflect2LevelAnchorUtils.getSmiledText(this, valentines.user_anchorLevel));
				}
				hornHeadMsg.append(valentines.user_nickname);
			}
			updateGuardBadge((List<Chat2Guard>) null);
			if (!StringUtils.isEmpty(valentines.user_userLevel) && !StringUtils.isEmpty(valentines.anchor_userLevel)) {
				hornFootMsg.append("在");
			}
			if (!StringUtils.isEmpty(valentines.anchor_userLevel)) {
				hornFootMsg.append(Reflect2LevelAnchorUtils.getSmiledText(this, valentines.anchor_anchorLevel));
				if (!"V0".equals(valentines.anchor_userLevel) && !"yk0".equals(valentines.anchor_userLevel)) {
					hornFootMsg.append(Reflect2LevelUserUtils.getSmiledText(this, valentines.anchor_userLevel));
				}
				hornFootMsg.append(valentines.anchor_nickname);
				if (!StringUtils.isEmpty(valentines.user_userLevel)) {
					hornFootMsg.append("房间");
				}
			}

			hornFootMsg.append(msgData.content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The user comes from the content's userInfo, and the line ends with the nickname followed by
	 * mtMatureSuffixMsg.
	 */
	private void showCongratsMessage(MsgData msgData) {
		try {
			Chat2User user = msgData.getChat2Content().userInfo;
			hornHeadMsg.append("恭喜");
			hornHeadMsg.append(Reflect2UserTypeUtils.getSmiledText(this, user.getUserType() + ""));
			//主播等级标签
			if (user.isShowAnchorLevelIcon()) {
				hornHeadMsg.append(Reflect2LevelAnchorUtils.getSmiledText(this, user.getAnchorLevel()));
			}
			//用户等级标签
			if (!"V0".equals(user.getUserLevel()) && !"yk0".equals(user.getUserLevel())) {
				hornHeadMsg.append(Reflect2LevelUserUtils.getSmiledText(this, user.getUserLevel()));
			}
			updateGuardBadge((List<Chat2Guard>) null);
			if (user.getUserDecorateList() != null) {
				List<UserDecorate> list = user.getUserDecorateList();
				for (UserDecorate ud : list) {
					hornHeadMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + ud.imgUrl + "\">",
							new ScaledImageGetter(this, hornHeadMsg, 20), null));
				}
			}
			hornHeadMsg.append(user.getNickname() + msgData.getChat2Content().mtMatureSuffixMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles every type showNextHorn does not list. giftType 5, 8, 9 or 10 uses the level-up
	 * wording with a level icon and the box image; any other value uses the box-opening wording
	 * with box and prize images.
	 */
	private void showChestMessage(MsgData msgData) {
		try {
			updateGuardBadge((List<Chat2Guard>) null);
			Chest ch = msgData.getChat2Content().getChest();
			int boxType = ch.giftType;
			hornHeadMsg.setText("");
			if (boxType == 5 ||
					boxType == 8 ||
					boxType == 9 ||
					boxType == 10) {
				hornHeadMsg.append("恭喜");
				hornHeadMsg.append(ch.nickname);
				hornHeadMsg.append("升级到");
				hornHeadMsg.append(Reflect2LevelUserUtils.getSmiledText(this, ch.userLevel, false));
				hornHeadMsg.append("级，获得系统赠送的");
				hornHeadMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + ch.boxImageUrl + "\">", new ScaledImageGetter(this, hornHeadMsg, 20), null));
				hornHeadMsg.append(ch.giftNum + "个");
			} else {
				hornHeadMsg.append("恭喜");
				hornHeadMsg.append(ch.nickname);
				hornHeadMsg.append("开启了");
				hornHeadMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + ch.boxImageUrl + "\">", new ScaledImageGetter(this, hornHeadMsg, 20), null));

				hornHeadMsg.append("，获得");
				hornHeadMsg.append(HtmlImageUtils.fromHtml("<img src=\"" + ch.prizeImageUrl + "\">", new ScaledImageGetter(this, hornHeadMsg, 20), null));

				hornHeadMsg.append(ch.giftNum + "个");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notices are queued only while the scroll-notice setting is on. One is shown at once only
	 * when it is the sole entry and the horn views exist; otherwise the running notice's finish
	 * chains to it, or onCreateCompleted shows it.
	 */
	@Override
	public void onRunwayMessage(MsgData msgData) {
		if (MemberPrefs.getInstance(this).isEnabled("isScrollNotice")) {
			scrollNoticeQueue.add(msgData);
			if (hornLayout != null && scrollNoticeQueue.size() < 2) {
				showNextHorn();
			}
		}
	}

	@Override
	public void onAnchorMature() {
		if (actShowFragment != null) {
			Gift gift = new Gift("1000000");
			actShowFragment.showGiftAnim(gift);
		}
	}

	@Override
	public void onComboGift(MsgData messageData) {
		try {
			if (MemberPrefs.getInstance(this).isEnabled("isGiftEffects") && actShowFragment != null) {
				Gift gift = messageData.getChat2Content().getGift();
				actShowFragment.showGiftAnim(gift);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.e("liveActivity==receiveCarouselGift");
		}
	}

	/**
	 * With effects on: a single gift shows a fly image. A combo above 9 with a non-empty id other
	 * than "138" plays the large animation. Any other combo of 2 or more gets a combo row, or
	 * waits in giftSeriesQueue when two rows exist. A combo of 12 for "138" therefore counts up to
	 * X12 in a row.
	 */
	@Override
	public void onGiftEffect(MsgData messageData) {
		try {
			if (MemberPrefs.getInstance(this).isEnabled("isGiftEffects")) {
				Gift gift = messageData.getChat2Content().getGift();
				int combo = gift.getNum();
				String giftId = gift.getGiftId();


				if (combo == 1 && StringUtils.isEmpty(giftId)) {
					if (actShowFragment != null) {
						actShowFragment.showGiftFlyImage(gift);
					}
				} else {
					if (combo == 1 && actShowFragment != null) {
						actShowFragment.showGiftFlyImage(gift);
					}
					// 礼物数量超过9个显示大动画
					if (combo > 9 && !StringUtils.isEmpty(giftId) &&
							!"138".equals(giftId)) {
						Logger.d("actShowFragment", "showGiftAnim");
						if (actShowFragment != null) {
							actShowFragment.showGiftAnim(gift);
						}
					} else {
						// 连击礼物加入连击显示或等待队列.
						if (combo >= 2) {
							int seriesCount = giftSeriesLayout.getChildCount();
							String msgId = messageData.getMsgId();
							// At most two combo rows are on screen at once.
							if (seriesCount < 2) {
								giftSeriesLayout.addView(createGiftView(messageData));
								if (gift.getNum() > 1) {
									scheduleGiftCombo(gift.getNum(), msgId);
								} else {
									scheduleGiftRemoval(msgId);
								}
							} else {
								giftSeriesQueue.add(messageData);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.e("liveActivity==receiveGroupGift");
		}
	}

	@Override
	public void onInputClicked() {
	}

	/**
	 * The PK panel stays hidden while controls are shown, and hideControls restores it only if the
	 * PK is still marked as showing.
	 */
	@Override
	public void showControls() {
		super.showControls();
		showPkView(false);
	}

	@Override
	public void hideControls() {
		super.hideControls();
		if (pkView != null) {
			showPkView(pkShowing);
		}
	}

	@Override
	public void onFreeGiftCountChanged(int giftCount) {
		channelGiftCount = giftCount;
		refreshChannelLayout();
	}

	/**
	 * giftType 2 plays one fixed gift animation; every other type plays the other.
	 */
	@Override
	public void onGuardBought(int giftType) {
		if (actShowFragment != null) {
			Gift gift;
			if (2 == giftType) {
				gift = new Gift("1000001");
			} else {
				gift = new Gift("1000002");
			}
			actShowFragment.showGiftAnim(gift);
		}
	}

	@Override
	public void refreshRedPacket() {
		if (actShowFragment != null) {
			actShowFragment.refresh();
		}
	}

	@Override
	public void refreshChatList() {
		if (chatFragment != null) {
			chatFragment.refreshMessageList();
		}
	}

	@Override
	public void onChatBackgroundChanged(MsgData messageData) {

	}

	@Override
	public void onPanelIdle() {

	}

	@Override
	public void onOtherLuckyGift(MsgData messageData) {
	}

	@Override
	public void showNymphTip() {
		requestPeachInfo();
	}

	@Override
	public void showPeachLoginTip() {
		requestLogin();
	}

	/**
	 * Looks up the app-wide URL cache by the room id parsed as an int. A non-numeric id throws and
	 * falls through to a refresh. isLive picks the live URL over the on-demand one, and an empty
	 * URL also triggers a refresh.
	 */
	private void loadCachedPlayUrl() {
		try {
			VideoUrlEncrypt videoUrlEncrypt = MelritiaApplication.getInstance().videoUrlKeys.get(Integer.parseInt(roomId));
			if (videoUrlEncrypt != null) {
				playUrl = videoUrlEncrypt.isLive ? videoUrlEncrypt.liveUrl : videoUrlEncrypt.vodUrl;
				Logger.d("缓存地址", playUrl);
				if (StringUtils.isEmpty(playUrl)) {
					refreshVideoUrl(true);
				} else {
					playCurrentUrl();
					recordPlayUrlRequestTime();
				}
			} else {
				refreshVideoUrl(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			refreshVideoUrl(true);
		}
	}

	/**
	 * The views and handler are set up before the first post. Notices received earlier are shown
	 * now. The first login check runs in 60 seconds, peach info in 3 seconds and PK info in 4
	 * seconds.
	 */
	@Override
	public void onCreateCompleted() {
		super.onCreateCompleted();
		initHornViews();
		initGiftViews();
		if (scrollNoticeQueue.size() > 0) {
			showNextHorn();
		}
		handler.sendEmptyMessageDelayed(105, 60000);
		handler.sendEmptyMessageDelayed(102, 3000);
		handler.sendEmptyMessageDelayed(200, 4000);
	}

	/**
	 * Has the same effect as clicking the chat tip.
	 */
	@Override
	public void refreshData() {
		liveChatLayout.setVisibility(View.GONE);
		MemberPrefs.putChannelBoolean(LiveActivity.this, "channel_live_chat", true);
		markChannelRedPackets();
	}

	@Override
	public void hideGiftEffect() {
		if (actShowFragment != null) {
			actShowFragment.clearCarouselAnim();
		}
	}

	@Override
	public void showHornDialog(ChatHorn chatHorn) {
		openHornRoom(chatHorn);
	}

	@Override
	public void showChest(Chest chest) {
		if (actShowFragment != null) {
			actShowFragment.enqueueChest(chest);
		}
	}

	@Override
	public void onMedalsChanged(MsgData messageData) {
		refreshMedals();
	}

	@Override
	public void onViewersChanged(MsgData messageData) {
		scheduleViewerRefresh();
	}

	/**
	 * Depends on the view_new_gift layout: the row's first child is a RelativeLayout whose third
	 * child is the count text. "X3" parses to 3 and becomes "X4". A count text longer than 3
	 * characters, such as "X100", uses the smaller 1.7 scale, and release 4.4.4 uses a view
	 * Animation instead of an ObjectAnimator.
	 */
	public void incrementComboCount(int index) {
		if (giftSeriesLayout != null) {
			LinearLayout child = (LinearLayout) giftSeriesLayout.getChildAt(index);
			RelativeLayout child_child = (RelativeLayout) child.getChildAt(0);
			TextView giftCountText = (TextView) child_child.getChildAt(2);
			int giftCount_i = Integer.parseInt(giftCountText.getText().toString().replace("X", ""));
			giftCountText.setText("X" + (++giftCount_i));
			if ("4.4.4".equals(Build.VERSION.RELEASE)) {
				Animation scaleAni = AnimationUtils.loadAnimation(this, giftCountText.getText().length() > 3 ? R.anim.series_gift_scale17 : R.anim.series_gift_scale2);
				giftCountText.setAnimation(scaleAni);
			} else {
				ObjectAnimator boomAnimatorSet = ViewAnimations.createBounceAnimator(giftCountText, giftCountText.getText().length() > 3 ? 1.7f : 2.0f);
				boomAnimatorSet.start();
			}
		}
	}

	/**
	 * Gifts of type 6 are skipped. Each value is multiplied by the gift number, and exactly one
	 * total grows, in the order popularity, goddess, charm. With popularity 0, goddess value 10
	 * and number 3, nymphGained rises by 30. A gift id missing from giftMap throws and is ignored.
	 */
	@Override
	public void onGiftMessage(MsgData messageData) {
		try {
			Gift gift = messageData.getChat2Content().getGift();
			if (6 != giftMap.get(gift.getGiftId()).getGiftType()) {

				int renqi = (int) (giftMap.get(gift.getGiftId()).getRenqi() * gift.getNum());
				int meili = (int) (giftMap.get(gift.getGiftId()).getAnchorPoint() * gift.getNum());
				int nymph = (int) (giftMap.get(gift.getGiftId()).getGoddessValue() * gift.getNum());

				Logger.d("礼物信息，人气", renqi, "魅力", meili, "女神", nymph);

				if (renqi > 0) {
					renqiGained += renqi;
				} else {
					if (nymph > 0) {
						nymphGained += nymph;
					} else {
						meiliGained += meili;
					}
				}
				updateMitaoProgress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts 102 again 60 seconds later whether the answer is usable or not. Only a status of 0
	 * with a parsed PeachVo updates the plan.
	 */
	private void requestPeachInfo() {
		ApiClient.getInstance(this).requestPeachRoom(roomId, new ResponseCallback() {
			@Override
			public void onSuccess(Object... values) {
				try {
					Result r = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
					PeachVo peach = (PeachVo) JsonUtil.parseJSonObject(PeachVo.class, (String) values[0]);
					if (r == null || r.status != 0 || peach == null) {
						handler.removeMessages(102);
						handler.sendEmptyMessageDelayed(102, 60000);
					} else {
						handler.removeMessages(102);
						handler.sendEmptyMessageDelayed(102, 60000);
						updatePeachPlan(peach);
					}
				} catch (Exception e) {
					Logger.e(e.getMessage());
				}
			}

			@Override
			public void onFailure() {
				// Checked here because the callback can arrive after handler was cleared.
				if (handler != null) {
					handler.removeMessages(102);
					handler.sendEmptyMessageDelayed(102, 60000);
				}
			}
		});
	}

	/**
	 * Shows a spinner that both callbacks hide. Status 0 shows the success toast and the result
	 * dialog, stores the remaining package as the count for gift "137", and starts the chat
	 * fragment's timer. Status 3174 opens the binding tip dialog, any other status shows r.decr,
	 * and an unparsed result shows the failure toast.
	 */
	@Override
	public void showPeachPlanAction() {
		final String uid = UserInfoPrefs.getInstance(this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();
		showProgress(true);
		ApiClient.getInstance(this).requestPeachRoomWithTimeout(uid, sessionId, roomId, new ResponseCallback() {
			@Override
			public void onFailure() {
				try {
					hideBigPeach();
					showProgress(false);
				} catch (Exception e) {
					Logger.e(e.getMessage());
				}
			}

			@Override
			public void onSuccess(Object... values) {
				try {
					showProgress(false);
					hideBigPeach();
					Result r = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
					PeachVo peach = (PeachVo) JsonUtil.parseJSonObject(PeachVo.class, (String) values[0]);
					if (r == null) {
						showToastByResId(R.string.mitao_plan_mature_fail);
					} else if (r.status == 0) {
						showToastByResId(R.string.mitao_plan_mature_succeed);
						stopPeachAnimation();
						if (peach != null) {
							try {
								new MitaoPlanMatureResultDialog(LiveActivity.this, R.style.Theme_dialog, peach.getPluckGiftName(),
										peach.getPluckGiftNum()).show();
								MemberPrefs.getInstance(LiveActivity.this).setGiftCount(uid, "137", peach.getRemainPackage());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (chatFragment != null) {
							chatFragment.startTimerService("com.cn.get.except.video");
						}
					} else if (r.status == 3174) {
						//请求绑定手机
						new BindingTipDialog(LiveActivity.this, R.style.Theme_dialog, true).show();
					} else {
						showToast(r.decr);
					}
				} catch (Exception e) {
					Logger.e(e.getMessage());
				}
			}
		});
	}

	@Override
	public void onSpecialEffect(MsgData messageData) {
		if (actShowFragment != null) {
			actShowFragment.enqueueEffect(messageData);
		}
	}

	@Override
	public void onPeachUpdate(MsgData messageData) {
		if (actShowFragment != null) {
			actShowFragment.enqueueEffect(messageData);
		}
	}

	@Override
	public void onUserUpgrade(MsgData data) {
		if (actShowFragment != null) {
			actShowFragment.enqueueUpgrade(data);
		}
	}

	@Override
	public void onLuckyGiftWon(MsgData messageData) {
		try {
			Chat2LuckyGift luckyGift = messageData.getChat2Content().getChat2LuckyGift();
			if (actShowFragment != null) {
				actShowFragment.enqueueLuckyMoney(luckyGift);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	@Override
	public void onRedRain(MsgData messageData) {
		try {
			onRedPackCountdown(messageData.getChat2Content().getCountdownType(), messageData.getChat2Content().getCountdownSecond());
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	@Override
	public void recordPlayUrlRequestTime() {
		// 记录视频地址请求耗时，只记录一次
		if (pendingLoadTime == 0L) {
			pendingLoadTime = System.currentTimeMillis() - requestStartTime;
			Logger.d("videoPathRequestTime", pendingLoadTime);
		}
	}

	@Override
	public void refreshMedals() {
		// The full list is shown on arrival. Because decorateExpanded starts true, the first click
		// shows the full list again and rotates the button to 180. The next click shows the first
		// three and rotates back. The click listener is replaced on every refresh, but
		// decorateExpanded carries over.
		ApiClient.getInstance(this).requestAnchorGift(targetUserId, roomId, new ResponseCallback() {
			@Override
			public void onSuccess(Object... values) {
				try {
					List<DecoratePackageVo> list = JsonUtil.parseJSonList(DecoratePackageVo.class, (String) values[0], "list");
					if (list != null) {
						showMedalList(list);
					}
					medalMoreButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (decorateExpanded) {
								if (list != null) {
									showMedalList(list);
									rotateView(0, 180, medalMoreButton);
								}
							} else {
								if (list != null && list.size() > 3) {
									showMedalList(list.subList(0, 3));
									rotateView(-180, 0, medalMoreButton);
								} else if (list != null) {
									showMedalList(list);
									rotateView(-180, 0, medalMoreButton);
								}
							}
							decorateExpanded = !decorateExpanded;
						}
					});
				} catch (Exception e) {
					Logger.e(e.getMessage());
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	/**
	 * Rotates around the view's centre in 100ms, and fillAfter keeps the end angle after the
	 * animation ends.
	 */
	public void rotateView(int start, int end, View view) {
		try {
			view.clearAnimation();
			int startDegree, endDegree;
			startDegree = start;
			endDegree = end;
			RotateAnimation animaiton = new RotateAnimation(startDegree, endDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animaiton.setFillAfter(true);
			animaiton.setDuration(100);
			view.startAnimation(animaiton);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rows and the banner sit near the top in this layout; onWrapContentChanged moves them
	 * down to 235dp and 310dp.
	 */
	@Override
	public void onMatchParentChanged() {
		if (giftSeriesLayout != null) {
			giftLayoutParams.setMargins(DensityUtils.dip2px(this, 5), 0, 0, 0);
			giftSeriesLayout.setLayoutParams(giftLayoutParams);
		}
		if (hornLayout != null) {
			fullWidthParams.setMargins(DensityUtils.dip2px(this, 0), DensityUtils.dip2px(this, 20), 0, 0);
			hornLayout.setLayoutParams(fullWidthParams);
		}
	}

	@Override
	public void onWrapContentChanged() {
		if (giftSeriesLayout != null) {
			giftLayoutParams.setMargins(DensityUtils.dip2px(this, 5), DensityUtils.dip2px(this, 235), 0, 0);
			giftSeriesLayout.setLayoutParams(giftLayoutParams);
		}
		if (hornLayout != null) {
			fullWidthParams.setMargins(DensityUtils.dip2px(this, 0), DensityUtils.dip2px(this, 310), 0, 0);
			hornLayout.setLayoutParams(fullWidthParams);
		}
	}

	/**
	 * Runs on message 105. The reminder shows only when this activity is on top, the user is not
	 * logged in, and no login dialog is open. Only the reminder's dismiss posts 105 again, so when
	 * it is not shown the check does not repeat.
	 */
	public void refreshRoomInfo() {
		if (MelritiaApplication.getInstance().isTopActivity(this)) {
			Boolean isLoginAccount = MemberPrefs.getInstance(this).getIfUserLogin();
			if (!isLoginAccount) {
				if ((loginOptionDialog != null && loginOptionDialog.isShowing()) ||
						(loginDialog != null && loginDialog.isShowing())) {
				} else {
					showLoginReminder();
				}
			}
		}
	}

	/**
	 * The dialog is built once and reused. Every dismiss, including the one after the remind
	 * click, schedules the next check in 60 seconds.
	 */
	public void showLoginReminder() {
		if (loginRemindDialog == null) {
			loginRemindDialog = new LoginRemindDialog(this, R.style.Theme_dialog, new LoginRemindDialog.RemindListener() {
				@Override
				public void onRemindClick() {
					requestLogin();
					loginRemindDialog.dismiss();
				}
			}) {
				@Override
				public void dismiss() {
					super.dismiss();
					if (handler != null) {
						handler.sendEmptyMessageDelayed(105, 60000);
					}
				}
			};
		}
		loginRemindDialog.show();
	}

	@Override
	public void resumePlayback() {
		super.resumePlayback();
	}

	@Override
	public void onCommandMessage(MsgData messageData, int imMsgType) {
		// Type 8997 updates the live PK scores. Type 8999 refetches PK info when pkType is 1. Type
		// 8998 hides the panel and shows the PK-over dialog.
		switch (imMsgType) {
			case 8997:
				try {
					Chat2ChallengerAll chat2CChallengerAll = messageData.getChat2Content().getChat2ChallengerAll();
					if (chat2CChallengerAll != null) {
						updatePkScores(chat2CChallengerAll);
					}
				} catch (Exception e) {
					Logger.e(e.getMessage());
				}
				break;
			case 8999:
				Logger.d("MSG_TYPE_PK_FEEDBACK");
				try {
					Chat2ChallengerAll chat2CChallengerAll = messageData.getChat2Content().getChat2ChallengerAll();
					//pkType为1 重新调接口获取pk信息
					if (chat2CChallengerAll != null &&
							chat2CChallengerAll.pkType == 1) {
						requestPkInfo();
					}
				} catch (Exception e) {
					Logger.e(e.getMessage());
				}
				break;
			case 8998:
				Logger.d("MSG_TYPE_PK_OVER");
				try {
					pkShowing = false;
					showPkView(false);
					new PkOverDialog(this, R.style.Theme_dialog, messageData.getChat2Content().getChat2ChallengerAll()).show();
				} catch (Exception e) {
					Logger.e(e.getMessage());
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onChatRelay(String userId, String content, int imMsgType, String msgColor) {
		if (chatFragment != null) {
			chatFragment.sendChatMessage(content, null, imMsgType, 1, userId);
		}
	}

	@Override
	void setBottomBarVisible(boolean visible) {
		try {
			// The banner shows only while a notice is active and the bars are visible; INVISIBLE
			// keeps its space.
			hornLayout.setVisibility(hornShowing && visible ? View.VISIBLE : View.INVISIBLE);
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login result or an attention result is handled here. Every other result goes to
		// socialLoginHelper.
		if (data != null &&
				data.getExtras() != null &&
				(data.getExtras().containsKey("isLogin") || data.getExtras().containsKey("isAttention"))) {
			// An isLogin of false with no isAttention key does nothing. A missing isAttention
			// value defaults to 1.
			if (data.getExtras().containsKey("isLogin") && data.getExtras().getBoolean("isLogin")) {
				onLoginVerified(true);
			} else if (data.getExtras().containsKey("isAttention")) {
				//重置关注状态.
				attentionState = data.getIntExtra("isAttention", 1);
				updateAttentionButton();
			}
		} else {
			socialLoginHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluates the channel tips, since their prefs may have changed in another screen.
		refreshChannelLayout();
	}

	@Override
	public void onLuckyGiftPrize(int slotIndex) {

	}

	@Override
	public void onCarParked() {
	}

	/**
	 * 房间守护有变化时重新拉取守护列表
	 */
	@Override
	public void onGuardChanged() {
		if (actShowFragment != null) {
			actShowFragment.updateGuardInfo(false);
		}
	}

	/**
	 * 私聊列表、守护列表里点了用户，显示用户卡片
	 */
	@Override
	public void onUserClick(String userId, String userName, int flag, String targetId) {
		if (chatFragment != null) {
			chatFragment.showUserCard(userId, userName, flag, targetId);
		}
	}

	@Override
	public void onGuardLoaded() {
	}

	/**
	 * 活动里的抽奖
	 */
	@Override
	public void showDraw() {
		Intent intent = new Intent(this, MeDrawActivity.class);
		intent.putExtra("position", 0);
		startActivity(intent);
	}

	@Override
	public void onDrawClick() {
		showDraw();
	}

	@Override
	public void onCarEntered(MsgData messageData) {
		// Entrances are dropped while the car-effects setting is off. They are queued while a car
		// is visible or carLayout is not set yet; otherwise they show at once.
		if (MemberPrefs.getInstance(this).isEnabled("isCarEffects")) {
			if (carLayout == null) {
				carQueue.add(messageData);
			} else if (carLayout.getVisibility() == View.VISIBLE) {
				carQueue.add(messageData);
			} else {
				showCarEffect(messageData);
			}
		}
	}
}
