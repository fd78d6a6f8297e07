/*
 * Runs the shared part of a live-room screen. onCreate reads the room and anchor extras and builds
 * the video player, top bar, peach-plan panel, share views and red-pack views; 200 ms later it
 * wires the tabs and adds the chat fragments. One LiveHandler turns delayed message codes into
 * timers for hiding controls, retrying or frame-skipping playback, ticking the red-pack countdown
 * and periodic room refreshes, and releaseResources clears them on destroy. Playback errors and
 * stalls flow from the VideoView listeners to retryPlayback and the subclass's reloadPlayUrl, or
 * to a dialog that offers other anchors. Fragment callbacks route through switchTab, and
 * subclasses fill in the abstract hooks.
 */
package com.cn.melritia.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.AnchorDao;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.custom.YFragmentActivity;
import com.cn.melritia.dialog.GoOtherAnchorDialog;
import com.cn.melritia.dialog.LiveReportDialog;
import com.cn.melritia.dialog.RedRainCountdownDialog;
import com.cn.melritia.dialog.WxInstallDialog;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.DecoratePackageVo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Live;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.PeachVo;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.UserPunchRecordVo;
import com.cn.melritia.entity.im.Chat2Guard;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.UserDecorate;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.fragment.Act2LiveFragment;
import com.cn.melritia.fragment.ActShowFragment;
import com.cn.melritia.fragment.AllScoreboard2LiveFragment;
import com.cn.melritia.fragment.ChatFragment;
import com.cn.melritia.fragment.FaceFragment;
import com.cn.melritia.fragment.PChatFragment;
import com.cn.melritia.fragment.Viewer2LiveFragment;
import com.cn.melritia.listener.DrawCallback;
import com.cn.melritia.listener.LiveCallback;
import com.cn.melritia.listener.LiveMessageCallback;
import com.cn.melritia.listener.PlayerCallback;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.NetworkUtil;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.AppUtil;
import com.cn.melritia.util.BitmapUtil;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.SpannableUtil;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.ViewAnimations;
import com.cn.melritia.widget.TextProgressView;
import com.cn.melritia.widget.VideoView;
import com.cn.melritia.widget.XCLoadingImageView;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.garvelio.ShareManager;
import com.cn.garvelio.dialog.ShareDialog;
import com.cn.garvelio.entity.ShareContent;
import com.cn.garvelio.entity.ShareItem;
import com.jj.caldroidlibrary.CaldroidFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ymts.wwzb.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Abstract class. A concrete room activity supplies the playback, attention, login and data hooks
 * declared near the end of the class, while this class is the callback target for the chat
 * fragments, the face picker and the player.
 */
public abstract class LiveSuperBaseActivity extends YFragmentActivity implements LiveCallback, DrawCallback, LiveMessageCallback, PlayerCallback, FaceFragment.OnFaceClickListener {

	/**
	 * Static, so one pair of params is shared by every instance of the room. setupLayoutRules adds
	 * a BELOW rule to each on every onCreate; RelativeLayout keeps one anchor per rule, so
	 * repeating the call just overwrites it. onPanelShown applies the first pair member (below
	 * layout_channel_all) and onPanelsHidden the second (below layout_channel_top).
	 */
	static final RelativeLayout.LayoutParams matchParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	static final RelativeLayout.LayoutParams wrapContentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

	/**
	 * Filled by initScreenSize from DisplaySize (first is width, second is height); showMedalList
	 * uses the width to cap the medal strip.
	 */
	public int screenWidth;
	public int screenHeight;

	public String channel;
	public VideoView videoView;
	/**
	 * The single timer source for the room: every delayed task is a message code posted here and
	 * dispatched in LiveHandler.handleMessage. Most schedulers remove their own code before
	 * posting, so only one copy stays pending.
	 */
	public LiveHandler handler;

	public RelativeLayout channelTopLayout;
	public RelativeLayout mainContentLayout;
	public Fragment[] fragments;
	public TextView[] tabViews;
	/**
	 * currentTab is the requested tab and currentPosition the one on screen. Both index fragments
	 * and tabViews (0 chat, 1 private chat, 2 act, 3 scoreboard, 4 viewers). restoredPosition
	 * holds the tab saved before recreation and is applied once the fragments exist.
	 */
	public int currentTab;
	public int currentPosition = 0;
	private int restoredPosition = 0;
	private String userLevel;
	private String anchorLevel;
	public String targetUserId; // 主播的id (可直接调用getIntent().getStringExtra("targetId")即可)
	public String roomId;
	public String playUrl = "";
	public boolean isStarted = false;
	public int attentionCount;
	public int attentionState = 0;
	public String avatarUrl;
	public TextView attentionButton;
	private boolean controlsVisible = true;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	public String nickname;
	private RecyclerView recommendRecyclerView;
	private TextView nicknameText;
	private PowerManager.WakeLock wakeLock;
	/**
	 * requestStartTime is read in onPrepared, so loadDuration is the time from that start to the
	 * first prepared callback. It is measured only while still 0, and lastPrepareTime is stamped
	 * at that same moment.
	 */
	public long requestStartTime = 0L;
	public long loadDuration = 0L;
	public long pendingLoadTime = 0L;
	/**
	 * Counts buffering stalls since creation. Only the first stall, and only if it starts within
	 * 80 ms of the first prepare, stops playback.
	 */
	private int bufferVideoCount = 0;
	private long lastPrepareTime = 0L;
	/**
	 * Arms a single URL reload in retryPlayback. playCurrentUrl re-arms it after each start, so
	 * repeated errors before a restart reload only once.
	 */
	public boolean canRetryPlay = true;
	private RelativeLayout videoUpperLayout;
	private LinearLayout moreMenuLayout;
	/**
	 * True while the more menu counts as closed. The more button toggles on this flag, and both
	 * showControls and hideControls reset it to true.
	 */
	private boolean moreMenuClosed = true;
	private List<Anchorinfo> allAnchors;
	private List<Anchorinfo> onlineAnchors;
	public LiveReportDialog liveReportDialog;
	private GoOtherAnchorDialog recommendDialog;
	private LinearLayout recommendLayout;

	final String caldroidDialogTag = "CALDROID_DIALOG_FRAGMENT";
	private CaldroidFragment calendarFragment;
	/**
	 * Stays true until the first fetchClockInfo reply has been parsed without an exception,
	 * whatever its status.
	 */
	public boolean clockInfoPending = true;
	/**
	 * Layout mode of main_content: true while it sits below the top channel bar with the tabs
	 * enabled. onPanelShown and onPanelsHidden act only when this flips, so repeated calls are
	 * no-ops.
	 */
	boolean isWrapContent = true;

	private ShareManager shareHelper;
	private ImageView shareButton;
	private List<ShareItem> shareItems;
	/**
	 * Registered in initFragments and unregistered in releaseResources. When the system closes its
	 * dialogs because of the home key or the recent-apps key, any open panel is collapsed through
	 * onPanelsHidden, so the room returns to its normal layout.
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() { // 监听Home键

		String reasonKey = "reason";
		String homeKey = "homekey";
		String recentAppsKey = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (TextUtils.equals(reason, homeKey)) {
					Logger.debug("点击home键");
					onPanelsHidden();
				} else if (TextUtils.equals(reason, recentAppsKey)) {
					Logger.debug("长按home键");
					onPanelsHidden();
				}
			}
		}
	};

	private TextView mitaoTipText;
	private Animation mitaoTipOutAnim;
	private LinearLayout mitaoDetailsLayout;
	private ImageView matureImage;
	private ImageView bigPeachImage;
	private TextView mitaoRankText;
	private TextView popularityHintText;
	private TextProgressView popularityProgress;
	private TextView popularityValueText;
	private TextView giveGiftHintText;
	private TextProgressView charmProgress;
	private TextView charmValueText;
	private TextView nymphHintText;
	private TextProgressView nymphProgress;
	private TextView nymphValueText;
	private TextView differenceValueText;
	private TextProgressView differenceProgress;
	private TextView differenceProportionText;
	private ImageView mitaoPlanImage;
	/**
	 * Last snapshot applied by updatePeachPlan; updateMitaoProgress reads the targets and current
	 * values from it.
	 */
	private PeachVo peachInfo;
	/**
	 * Starts at 6, so the first updatePeachPlan with any level up to 6 never plays the level-up
	 * animation. Afterwards it remembers the last positive level: going from 3 to 4 animates,
	 * while 4 to 4 does not.
	 */
	private int lastPeachLevel = 6;
	private TextView levelUpText;
	private Animation levelUpAnim;
	private LinearLayout fiveLevelLayout;
	private LinearLayout sixLevelLayout;

	/**
	 * Points gained since the last server snapshot. updatePeachPlan zeroes them, and
	 * updateMitaoProgress adds them on top of peachInfo's current values.
	 */
	public int renqiGained = 0;
	public int meiliGained = 0;
	public int nymphGained = 0;
	public DisplayImageOptions defaultImageOptions;
	public DisplayImageOptions medalImageOptions;
	public DisplayImageOptions guardImageOptions;
	public DisplayImageOptions avatarImageOptions;
	public DisplayImageOptions chatTypeImageOptions;
	/**
	 * Share type picked in the share dialog (1 to 5, as built in initShareItems). shareToPlatform
	 * stores it and reportShareSuccess sends it.
	 */
	private int shareType = 1;
	/**
	 * Seconds left before the red-pack rain. It is set from the server or from onRedPackCountdown,
	 * decremented once a second by tickRedPackCountdown and shown as mm:ss.
	 */
	public int redPackCountdown;

	private ImageView backButton;
	public ImageView medalMoreButton;
	public XCLoadingImageView redPackageRainImage;
	public TextView redPackageTimeText;
	private List<DecoratePackageVo> medalList;
	private RecyclerView medalRecyclerView;
	private RecyclerBaseAdapter<DecoratePackageVo> medalAdapter;
	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * Created in initFragments, so these stay null for the first 200 ms after onCreate and must be
	 * checked by early callers.
	 */
	public ChatFragment chatFragment;
	public Act2LiveFragment act2Fragment;
	public AllScoreboard2LiveFragment scoreboardFragment;
	public PChatFragment pChatFragment;
	public Viewer2LiveFragment viewerFragment;
	public ActShowFragment actShowFragment;
	private TextView actRedPointText;
	private TextView pChatRedPointText;
	/**
	 * Full width and 30 dp high.
	 */
	public RelativeLayout.LayoutParams fullWidthParams;

	/**
	 * Registered alongside the home-key receiver in initFragments. This success broadcast leads to
	 * the same reportShareSuccess call as the ShareManager callback.
	 */
	private BroadcastReceiver wxShareReceiver = new BroadcastReceiver() { // 监听分享成功通知

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "com.cn.share.wx.succeed".equals(intent.getAction())) {
				reportShareSuccess();
			}
		}
	};

	/**
	 * Order matters here. channel must be set before bindBackButton decodes the cached background,
	 * and the display options before initTopViews loads the avatar. The handler must exist before
	 * initMitaoTip posts its first tip, and initTopViews and initMitaoPlanViews must run before
	 * updatePeachPlan and showControls touch their views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		registerActivity();
		initDisplayOptions();
		channel = AppInfoUtil.getChannel(getApplicationContext());

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Created with the full-wake and acquire-causes-wakeup flags; releaseResources releases it
		// and clears the field.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "okTagVideo");

		fullWidthParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CollectionUtil.dp2px(this, 30.0F));

		roomId = getIntent().getStringExtra("roomId");
		targetUserId = getIntent().getStringExtra("targetId");
		attentionCount = getIntent().getIntExtra("attentionCount", 0);
		attentionState = getIntent().getIntExtra("isAttention", 0);
		avatarUrl = getIntent().getStringExtra("avatar");
		userLevel = getIntent().getStringExtra("targetUserlevel");
		anchorLevel = getIntent().getStringExtra("targetAnchorlevel");
		// If the app-wide stringCache maps this anchor id to the signed-in uid, the intent's
		// isAttention value is overridden to 1. updateOwnershipState repeats the same check later.
		String curuid = UserInfoPrefs.getInstance(this).getString("uid");
		if (MelritiaApplication.getInstance().stringCache.containsKey(targetUserId)) {
			if (curuid.equals(MelritiaApplication.getInstance().stringCache.get(targetUserId))) {
				attentionState = 1;
			}
		}
		// LiveHandler keeps only a weak reference to the activity, so pending delayed messages do
		// not hold a destroyed room in memory.
		handler = new LiveHandler(this);
		initScreenSize();
		initVideoPlayer();
		bindBackButton();
		initProgressView();
		initLoadingViews();
		setupLayoutRules();
		initTopViews();
		initMitaoTip();
		initMitaoPlanViews();
		setupLayoutTransition();
		// This also guarantees peachInfo is non-null before the peach image can be tapped, since
		// that click listener reads peachInfo.getIsRipe().
		updatePeachPlan(new PeachVo());// 这里用一个空的实例去刷新一下,获得页面的初始化显示
		showControls();
		initShareHelper();
		initRedPackageRain();
		// Tab listeners, the loading animation and initFragments run 200 ms later on a new
		// main-thread Handler. Until then chatFragment and the other fragment fields are null,
		// which is why most callers check them.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initListeners();
			}
		}, 200);
	}

	/**
	 * Mutates the static params above; this runs once per onCreate, before any panel switch uses
	 * them.
	 */
	private void setupLayoutRules() {
		matchParentParams.addRule(RelativeLayout.BELOW, R.id.layout_channel_all);
		wrapContentParams.addRule(RelativeLayout.BELOW, R.id.layout_channel_top);
	}

	/**
	 * Filters only ACTION_CLOSE_SYSTEM_DIALOGS; the receiver itself checks the reason extra.
	 */
	private void registerHomeKeyReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, filter);
	}

	/**
	 * Unregistering a receiver that was never registered throws IllegalArgumentException. That
	 * happens when the room is destroyed before the delayed initFragments ran, and the try lets
	 * releaseResources continue.
	 */
	private void unregisterHomeKeyReceiver() {
		try {
			unregisterReceiver(homeKeyReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built lazily the first time the share button is tapped. The first argument is the type later
	 * handed to shareToPlatform, numbered 1 to 5 in the order of the logos below. Type 5 is routed
	 * to WBShareActivity instead of ShareManager.
	 */
	private void initShareItems() {
		shareItems = new ArrayList<ShareItem>();
		shareItems.add(new ShareItem(1, R.drawable.logo_wechat, getResources().getString(R.string.live_more_share_2wechat)));
		shareItems.add(new ShareItem(2, R.drawable.logo_wechatmoments, getResources().getString(R.string.live_more_share_2wechatmoments)));
		shareItems.add(new ShareItem(3, R.drawable.logo_qq, getResources().getString(R.string.live_more_share_2qq)));
		shareItems.add(new ShareItem(4, R.drawable.logo_qzone, getResources().getString(R.string.live_more_share_2qzone)));
		shareItems.add(new ShareItem(5, R.drawable.logo_weibo, getResources().getString(R.string.live_more_share_2weibo)));
	}

	/**
	 * DisplaySize returns a raw Pair, so both values are unboxed from Integer; first is width,
	 * second is height.
	 */
	private void initScreenSize() {
		Pair pair = DisplaySize.getScreenSize(this);
		screenHeight = (Integer) pair.second;
		screenWidth = (Integer) pair.first;
	}

	/**
	 * Maps message codes to room actions. 1 hides the controls, 2 refreshes viewers, 8 skips
	 * frames, 9 retries playback, 11 hides the peach details, 12 repeats the peach shake, 13 shows
	 * the tip, 16 repeats the session timer, 17 refreshes room info, 19 fetches the red-pack
	 * countdown, 20 ticks it, 22 refreshes data and 30 checks the auto-login prompt. Messages that
	 * arrive after the activity has been collected are dropped.
	 */
	private static class LiveHandler extends Handler {
		WeakReference<LiveSuperBaseActivity> activityRef;

		public LiveHandler(LiveSuperBaseActivity activity) {
			this.activityRef = new WeakReference<LiveSuperBaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveSuperBaseActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				activity.hideControls();
				break;
			case 2:
				activity.scheduleViewerRefresh();
				break;
			case 8:
				activity.startFrameSkip();
				break;
			case 9:
				activity.retryPlayback();
				break;
			case 11:
				activity.hideMitaoDetails();
				break;
			case 12:
				activity.startPeachAnimation();
				break;
			case 13:
				activity.showMitaoTip();
				break;
			case 16:
				activity.scheduleSessionCheck();
				break;
			case 17:
				activity.resetPopupTimer();
				break;
			case 19:
				activity.fetchRedPackCountdown(activity.roomId);
				break;
			case 20:
				activity.tickRedPackCountdown();
				break;
			case 22:
				activity.refreshData();
				break;
			case 30:
				activity.checkAutoLoginRoom();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Re-runs the stringCache check from onCreate, then refreshes the button. It can only move
	 * attentionState to 1, never back to 0.
	 */
	public void updateOwnershipState() {
		String curuid = UserInfoPrefs.getInstance(this).getString("uid");
		if (MelritiaApplication.getInstance().stringCache.containsKey(targetUserId)) {
			if (curuid.equals(MelritiaApplication.getInstance().stringCache.get(targetUserId))) {
				attentionState = 1;
			}
		}
		updateAttentionButton();
	}

	/**
	 * Plain visibility toggle used during setup. Unlike updateAttentionButton it does not
	 * re-enable the button, and unlike showControls it uses GONE rather than INVISIBLE.
	 */
	public void updateAttentionVisibility() {
		if (attentionState == 0) {
			attentionButton.setVisibility(View.VISIBLE);
		} else {
			attentionButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-enables the follow button, which the click listener in initListeners disabled before
	 * doAttention, as long as attentionState is still 0; a followed anchor hides it instead.
	 * Exceptions, such as a null button before setup, are only logged.
	 */
	public void updateAttentionButton() {
		try {
			if (attentionState == 0) {
				attentionButton.setVisibility(View.VISIBLE);
				attentionButton.setEnabled(true);
			} else {
				attentionButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Binds the top bar. Back and medal-more go to this activity's onClick, the more button
	 * toggles the more menu and arms the 3 s auto-hide when opening, and the report and share
	 * buttons are wired. The avatar opens the anchor's profile, and the horizontal medal strip
	 * gets its adapter over medalList, which showMedalList later replaces.
	 */
	public void initTopViews() {
		videoUpperLayout = (RelativeLayout) findViewById(R.id.video_upper_view);
		moreMenuLayout = (LinearLayout) findViewById(R.id.live_more_layout);
		backButton = (ImageView) findViewById(R.id.back);
		medalMoreButton = (ImageView) findViewById(R.id.medal_more);
		medalMoreButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		moreMenuLayout.setVisibility(View.GONE);
		ImageView moreButton = (ImageView) findViewById(R.id.live_more);
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (moreMenuClosed) {
					moreMenuLayout.setVisibility(View.VISIBLE);
					moreMenuClosed = false;
					scheduleHideControls();
				} else {
					moreMenuLayout.setVisibility(View.GONE);
					moreMenuClosed = true;
				}
			}
		});

		ImageView moreReportButton = (ImageView) findViewById(R.id.live_more_report);
		moreReportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scheduleHideControls();
				// The report dialog is built once and reused. Its picker and permission requests
				// go through this activity, so onActivityResult can hand the result back via
				// handleResult.
				if (liveReportDialog == null)
					liveReportDialog = new LiveReportDialog(LiveSuperBaseActivity.this, R.style.Theme_dialog_white2, targetUserId) {
						@Override
						public void startPicker(Intent chooserIntent, int code) {
							LiveSuperBaseActivity.this.startActivityForResult(chooserIntent, code);
						}

						@TargetApi(23)
						@Override
						public void requestPermissions(String[] permissions, int requestCode) {
							LiveSuperBaseActivity.this.requestPermissions(permissions, requestCode);
						}
					};
				if (!liveReportDialog.isShowing()) {
					liveReportDialog.show();
				}
			}
		});

		shareButton = (ImageView) findViewById(R.id.live_more_share);

		ImageView personalInfoAvatar = (ImageView) findViewById(R.id.personal_info_avatar);
		ImageLoader.getInstance().displayImage(avatarUrl, personalInfoAvatar, avatarImageOptions);
		personalInfoAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveSuperBaseActivity.this, UserInfoActivity.class);
				intent.putExtra("currIndex", 0);
				intent.putExtra("userId", targetUserId);
				startActivity(intent);
			}
		});
		nicknameText = (TextView) findViewById(R.id.personal_info_nickname);
		nickname = this.getIntent().getStringExtra("nikename");
		// The intent key is spelled nikename here, matching every other put and get of this extra
		// in the class.
		nicknameText.setText(nickname + " ID:" + roomId);
		TextView liveNumberText = (TextView) findViewById(R.id.personal_info_liveNumber);
		liveNumberText.setText(String.format(getString(R.string.personal_info_liveId), roomId));
		medalList = new ArrayList<DecoratePackageVo>();
		medalRecyclerView = (RecyclerView) findViewById(R.id.medal_recyclerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		medalRecyclerView.setLayoutManager(linearLayoutManager);
		medalAdapter = new RecyclerBaseAdapter<DecoratePackageVo>(this, R.layout.rv_item_medal, medalList) {

			@Override
			public void fillItem(RecyclerViewHolder holder, DecoratePackageVo vo) {
				// Status y shows the lit image; any other value, null included, shows the gray
				// one.
				if ("y".equals(vo.getStatus())) {
					holder.displayImage(R.id.imageView, vo.getLightenImg(), defaultImageOptions, ImageLoader.getInstance());
				} else {
					holder.displayImage(R.id.imageView, vo.getGrayImg(), defaultImageOptions, ImageLoader.getInstance());
				}
			}
		};
		medalAdapter.setItemClickListener(new RecyclerBaseAdapter.RecyclerItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The medal's remark appears in a popup under the tapped item.
				showRemarkPopup(view, medalList.get(position).getRemark());
			}
		});
		medalRecyclerView.setAdapter(medalAdapter);
	}

	private void initShareHelper() {
		shareHelper = new ShareManager(this, new ShareManager.ShareListener() {

			@Override
			public void wxInstallApp() {
				new WxInstallDialog(LiveSuperBaseActivity.this, R.style.Theme_dialog).show();
			}

			@Override
			public void shareSucceed() {
				Logger.debug("分享成功");
				reportShareSuccess();
			}
		});
	}

	/**
	 * The view and the popup are created once and reused. The popup is shifted left by a quarter
	 * of the anchor width, so a 120 px item gives offset -30. Remarks longer than 15 characters
	 * are split after the 14th: a 20-character remark becomes 14 characters, a newline and the
	 * last 6. A remark of exactly 15 stays on one line.
	 */
	private void showRemarkPopup(View view, final String content) {
		if (popupView == null) {
			popupView = View.inflate(getApplicationContext(), R.layout.live_popwindow_view, null);
		}
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
			Drawable drawable = getResources().getDrawable(R.drawable.transparent_bg);
			popupWindow.setBackgroundDrawable(drawable);
		}
		int offsetX = view.getWidth() / 4;
		Logger.debug(offsetX);
		popupWindow.showAsDropDown(view, -offsetX, 0);
		TextView popwindowTV = (TextView) popupView.findViewById(R.id.medal_popwindow_tv);
		String formatType = content.length() > 15 ? content.substring(0, 14) + "\n" + content.substring(14, content.length()) : content;
		popwindowTV.setText(formatType);
	}

	/**
	 * Calls setCalendarBusy(true), then reposts message 16 for another 7,200,000 ms, which is two
	 * hours.
	 */
	private void scheduleSessionCheck() {
		setCalendarBusy(true);
		handler.removeMessages(16);
		handler.sendMessageDelayed(handler.obtainMessage(16), 7200000L);
	}

	/**
	 * The loading overlay starts hidden; initListeners later shows it together with the frame
	 * animation.
	 */
	private void initLoadingViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.live_activity_progressBar_layout);
		loadingLayout.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.live_activity_mProgressBar);
	}

	/**
	 * Acts only once initCalendar has created the calendar; onSaveInstanceState calls it with the
	 * outgoing bundle.
	 */
	private void saveCalendarState(Bundle bundle) {
		if (calendarFragment != null) {
			calendarFragment.a(bundle, "DIALOG_CALDROID_SAVED_STATE");
		}
	}

	/**
	 * Reads allAnchors, so it must follow showRecommendPopup, which loads that list first and is
	 * its caller here. Each row shows the name, audience count and a live or replay badge. Tapping
	 * a row that has both a room id and a user id opens a new LiveActivity with the same extra
	 * keys onCreate reads, then calls unregisterActivity.
	 */
	public void initRecommendList() {
		recommendLayout = (LinearLayout) findViewById(R.id.lv_recommed);
		recommendLayout.setVisibility(View.VISIBLE);
		recommendRecyclerView = (RecyclerView) findViewById(R.id.recv_recommended);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recommendRecyclerView.setLayoutManager(linearLayoutManager);
		Logger.debug("xxx", allAnchors.size());
		RecyclerBaseAdapter<Anchorinfo> recvItem = new RecyclerBaseAdapter<Anchorinfo>(this, R.layout.view_recv_item, allAnchors) {
			@Override
			public void fillItem(RecyclerViewHolder viewHolder, Anchorinfo anchor) {
				viewHolder.setTextString(R.id.tv_item_recv_name, anchor.getNickName());
				// Concatenation turns the int count into a string for setTextString.
				viewHolder.setTextString(R.id.tv_item_recv_num, "" + anchor.getAudienceCount());
				if (anchor.getStatus() == 1) {
					viewHolder.setText2(R.id.tv_item_recv_state, LiveSuperBaseActivity.this.getResources().getText(R.string.live_now_live));
					viewHolder.setBackgroundColor2(R.id.tv_item_recv_state, LiveSuperBaseActivity.this.getResources().getColor(R.color.chat_item_content_gradeStage5));
				} else {
					viewHolder.setTextString(R.id.tv_item_recv_state, "精彩回放");
					viewHolder.setBackgroundColor2(R.id.tv_item_recv_state, LiveSuperBaseActivity.this.getResources().getColor(R.color.chat_item_content_gradeStage2));
				}
				viewHolder.displayImage(R.id.item_imv_recommed, anchor.getShowImg(), defaultImageOptions, ImageLoader.getInstance());
			}
		};
		recommendRecyclerView.setAdapter(recvItem);
		recvItem.setItemClickListener(new RecyclerBaseAdapter.RecyclerItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				String outRoomId = allAnchors.get(position).getRoomId();
				String anchorId = allAnchors.get(position).getUserId();
				if (StringUtils.isEmpty(outRoomId)) {
					showToast("找不到该房间");
				} else {
					if (StringUtils.isEmpty(anchorId)) {
						showToast("主播信息错误");
					} else {
						Intent intent = new Intent(LiveSuperBaseActivity.this, LiveActivity.class);
						intent.putExtra("roomId", outRoomId);
						intent.putExtra("targetId", anchorId);
						intent.putExtra("isAttention", allAnchors.get(position).getAttention());
						intent.putExtra("attentionCount", allAnchors.get(position).getAttentionCount());
						intent.putExtra("avatar", allAnchors.get(position).getIcon());
						intent.putExtra("nikename", allAnchors.get(position).getNickName());
						intent.putExtra("targetUserlevel", allAnchors.get(position).getUserLevel());
						intent.putExtra("targetAnchorlevel", allAnchors.get(position).getAnchorLevel());

						startActivity(intent);
						unregisterActivity();
					}
				}
			}
		});
	}

	/**
	 * An empty play URL shows the recommend popup instead of playing. A real one starts playback,
	 * re-arms the single retry and closes any recommend UI.
	 */
	public void playCurrentUrl() {
		if (!StringUtils.isEmpty(playUrl)) {
			videoView.setVideoPath(playUrl);
			videoView.startPlay();
			canRetryPlay = true;
			hideRecommend();
		} else {
			showRecommendPopup(videoView);
		}
	}

	/**
	 * Reached via message 9, posted 2.5 s after a player error or 8 s after a frame skip. With
	 * network and an armed retry, it disarms the flag and asks the subclass for a fresh URL.
	 * Without network it only suspends the player and leaves canRetryPlay untouched.
	 */
	public void retryPlayback() {
		if (NetworkUtil.isNetworkAvailable(LiveSuperBaseActivity.this)) {
			if (canRetryPlay) {
				canRetryPlay = false;
				Logger.debug("播放失败===重新请求播放地址");
				reloadPlayUrl();
				hideRecommend();
			}
		} else {
			videoView.suspendPlayback();
		}
	}

	/**
	 * On completion with network, the same playUrl restarts through playCurrentUrl, which also
	 * re-arms the retry. Without network the user is offered other anchors.
	 */
	public void onPlaybackComplete() {
		if (NetworkUtil.isNetworkAvailable(LiveSuperBaseActivity.this)) {
			videoView.stopPlayback();
			playCurrentUrl();
			hideRecommend();
		} else {
			showRecommendPopup(videoView);
		}
	}

	/**
	 * Both parts are optional: the dialog exists only after showRecommendPopup, and the layout
	 * only after initRecommendList.
	 */
	public void hideRecommend() {
		try {
			if (recommendDialog != null) {
				recommendDialog.dismiss();
			}
			if (recommendLayout != null) {
				recommendLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The calendar hook opens the check-in calendar dialog.
	 */
	@Override
	public void onCalendarRequested() {
		showCalendarDialog();
	}

	/**
	 * Check-in request behind RoomCalendarFragment.b(). Without uid, session or the login flag, it
	 * calls c(false) on the calendar and stops. After a reply it calls c(false) first. On status 0
	 * with a parsed record, it refreshes a visible calendar with the day sum, intimacy and the
	 * current time, reloads the records, calls a(true) and adds a system tip naming the anchor.
	 * Other statuses show the server's decr text.
	 */
	public void refreshClockStatus() {
		String uid = UserInfoPrefs.getInstance(LiveSuperBaseActivity.this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();
		if (!AppInfoUtil.bothNotEmpty(uid, sessionId)) {
			try {
				calendarFragment.c(false);
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
			return;
		}
		if (!MemberPrefs.getInstance(this).getIfUserLogin()) {
			try {
				calendarFragment.c(false);
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
			return;
		}
		ApiClient.getInstance(LiveSuperBaseActivity.this).requestRoomSession(uid, roomId, sessionId, new ResponseCallback() {

			@Override
			public void onFailure() {
				try {
					calendarFragment.c(false);
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}

			@Override
			public void onSuccess(Object... objs) {
				try {
					calendarFragment.c(false);
					String response = (String) objs[0];
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, response);
					if (result != null) {
						if (result.status == 0) {
							UserPunchRecordVo vo = (UserPunchRecordVo) JsonUtil.parseJSonObject(UserPunchRecordVo.class, response);
							if (vo != null) {
								if (calendarFragment.isVisible()) {
									calendarFragment.a(vo.getSumDay(), vo.getIntimacy(), System.currentTimeMillis());
									loadClockRecords();
								}
								calendarFragment.a(true);
								if (chatFragment != null) {
									chatFragment.addSystemTip(String.format(getString(R.string.clock_yes_hint), getIntent().getStringExtra("nikename")));
								}
							}
						} else {
							showToast(result.decr);
						}
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		});
	}

	/**
	 * Requests page 1 with up to 100 check-in records for this room. Each element of the data
	 * array is copied field by field, keys a to d into setters of the same names. The list is
	 * handed to the calendar even when it is empty or data is null. A failed request or a non-zero
	 * status leaves the calendar unchanged.
	 */
	public void loadClockRecords() {
		Page pageVo = ApiClient.getInstance(LiveSuperBaseActivity.this).buildPage(1, 100);
		String uid = UserInfoPrefs.getInstance(this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();
		ApiClient.getInstance(LiveSuperBaseActivity.this).requestRoomPageWithSession(pageVo, uid, roomId, sessionId, new ResponseCallback() {

			@Override
			public void onFailure() {
			}

			@Override
			public void onSuccess(Object... objs) {
				try {
					String response = (String) objs[0];
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, response);
					if (result != null) {
						if (result.status == 0) {
							List<com.jj.caldroidlibrary.f> extras = new ArrayList<com.jj.caldroidlibrary.f>();
							JSONObject jsonObject = new JSONObject(response);
							if (!jsonObject.isNull("data")) {
								JSONArray array = jsonObject.getJSONArray("data");
								if (array != null) {
									for (int index = 0; index < array.length(); index++) {
										com.jj.caldroidlibrary.f c = new com.jj.caldroidlibrary.f();
										JSONObject jo = array.getJSONObject(index);
										c.a(jo.getString("a"));
										c.b(jo.getString("b"));
										c.c(jo.getString("c"));
										c.d(jo.getString("d"));
										extras.add(c);
									}
								}
							}
							calendarFragment.a(extras);
						}
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		});
	}

	/**
	 * Runs 200 ms after onCreate. It wires the five tabs to onClick and sets up the follow, share
	 * and peach-details buttons, then starts the loading overlay. It ends with initFragments, so
	 * everything that needs the fragments starts from here.
	 */
	public void initListeners() {
		tabViews[0].setOnClickListener(this);
		tabViews[1].setOnClickListener(this);
		tabViews[2].setOnClickListener(this);
		tabViews[3].setOnClickListener(this);
		tabViews[4].setOnClickListener(this);
		attentionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MemberPrefs.getInstance(LiveSuperBaseActivity.this).getIfUserLogin()) {
					// Disabled before the request so a second tap cannot send another one;
					// updateAttentionButton re-enables it while attentionState is still 0.
					attentionButton.setEnabled(false);
					doAttention(1);
				} else {
					showLoginDialog();
				}
			}
		});
		progressBar.setIndeterminateDrawable(createLoadingAnimation());
		setLoadingVisible(true);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scheduleHideControls();
				// The share item list is built on first use.
				if (shareItems == null) {
					initShareItems();
				}
				if (MemberPrefs.getInstance(LiveSuperBaseActivity.this).getIfUserLogin()) {
					ShareDialog shareDlg = new ShareDialog(LiveSuperBaseActivity.this, R.style.Theme_dialog, shareItems, new ShareDialog.ShareSelectListener() {

						@Override
						public void onSelectShare(ShareItem item) {
							shareToPlatform(item.getType());
						}
					});
					shareDlg.show();
				} else {
					showLoginDialog();
				}
			}
		});
		mitaoDetailsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatFragment != null) {
					chatFragment.showGiftPanel();
				}
			}
		});
		initFragments();
	}

	/**
	 * Both red-pack views start hidden, and tapping the image opens the countdown dialog. The
	 * countdown itself is driven by onRedPackCountdown, fetchRedPackCountdown and
	 * tickRedPackCountdown.
	 */
	public void initRedPackageRain() {
		redPackageRainImage = (XCLoadingImageView) findViewById(R.id.redPackageRain_image);
		redPackageTimeText = (TextView) findViewById(R.id.redPackageRain_time);
		redPackageRainImage.setVisibility(View.GONE);
		redPackageTimeText.setVisibility(View.GONE);
		redPackageRainImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RedRainCountdownDialog(LiveSuperBaseActivity.this, R.style.Theme_dialog).show();
			}
		});
	}

	/**
	 * Sends the last chosen shareType (default 1) together with the room and anchor ids. Failures
	 * are ignored.
	 */
	public void reportShareSuccess() {
		String uid = UserInfoPrefs.getInstance(this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();
		ApiClient.getInstance(this).requestShareInfo(uid, sessionId, roomId, targetUserId, shareType, new ResponseCallback() {
			@Override
			public void onSuccess(Object... args) {
				try {
					Logger.debug("记录分享成功,shareType=", shareType);
					String response = (String) args[0];
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, response);
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	/**
	 * Countdown control from the message channel. The value cancelCountdown hides both views,
	 * stops the mask and removes the tick. Any other value takes below as seconds, restarts the 1
	 * s tick and the mask animation over below*1000 ms, and prints the time. For example, below 90
	 * gives a 90,000 ms mask and the text 01:30.
	 */
	public void onRedPackCountdown(String which, int below) {
		try {
			if ("cancelCountdown".equals(which)) {
				redPackageRainImage.cancelMaskAnim();
				redPackageRainImage.setVisibility(View.GONE);
				redPackageTimeText.setVisibility(View.GONE);
				handler.removeMessages(20);
			} else {
				redPackCountdown = below;
				redPackageRainImage.setVisibility(View.VISIBLE);
				redPackageTimeText.setVisibility(View.VISIBLE);
				handler.removeMessages(20);
				handler.sendEmptyMessageDelayed(20, 1000);
				redPackageRainImage.cancelMaskAnim();
				redPackageRainImage.setMaskAnimDuration(redPackCountdown * 1000);
				redPackageRainImage.startMaskAnim();
				updateRedPackCountdownText();
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * The array order fixes the tab indices used by tabViews, switchTab and onFaceClick. Chat,
	 * private chat and viewers are added at once, with only chat shown; act and scoreboard are
	 * added the first time switchTab shows them. commitAllowingStateLoss keeps the commit from
	 * throwing if this delayed call runs after the state was saved.
	 */
	private void initFragments() {
		chatFragment = ChatFragment.newInstance(2, roomId, targetUserId, getIntent().getStringExtra("nikename"), userLevel, anchorLevel, avatarUrl);
		act2Fragment = Act2LiveFragment.newInstance(targetUserId, roomId, anchorLevel);
		scoreboardFragment = AllScoreboard2LiveFragment.newInstance(targetUserId, roomId);
		viewerFragment = Viewer2LiveFragment.newInstance(targetUserId, roomId);
		pChatFragment = PChatFragment.newInstance(roomId, targetUserId, getIntent().getStringExtra("nikename"), userLevel, anchorLevel, avatarUrl);
		fragments = new Fragment[] { chatFragment, pChatFragment, act2Fragment, scoreboardFragment, viewerFragment };
		getSupportFragmentManager().beginTransaction().add(R.id.main_content, chatFragment).add(R.id.main_content, pChatFragment).add(R.id.main_content, viewerFragment).hide(pChatFragment).hide(viewerFragment).show(chatFragment).commitAllowingStateLoss();
		// The act show fragment has its own container and stays visible whichever tab is selected.
		getSupportFragmentManager().beginTransaction().add(R.id.live_act_showLayout, actShowFragment = ActShowFragment.newInstance(roomId, targetUserId, anchorLevel)).show(actShowFragment).commitAllowingStateLoss();
		// restoredPosition is set by onRestoreInstanceState, which the platform calls after
		// onCreate returns, so this delayed call can see the saved tab.
		if (restoredPosition != currentPosition) {
			switchTab(restoredPosition);
		}
		// From here on the receivers are registered and the timers start: room info at 2 s and
		// then every 10 minutes, the red-pack fetch at 5 s, and the auto-login check at 5 s.
		registerWxShareReceiver();
		registerHomeKeyReceiver();
		handler.sendEmptyMessageDelayed(17, 2000);
		handler.sendEmptyMessageDelayed(19, 5000);
		scheduleRoomCheck();
	}

	/**
	 * Each option set uses one placeholder for loading, empty URL and failure, caches in memory
	 * and on disk, and decodes as RGB_565. The avatar set also draws the image as a circle.
	 */
	public void initDisplayOptions() {
		defaultImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.load_default_image).showImageForEmptyUri(R.drawable.load_default_image).showImageOnFail(R.drawable.load_default_image)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		medalImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_guard_medal_2).showImageForEmptyUri(R.drawable.ic_guard_medal_2).showImageOnFail(R.drawable.ic_guard_medal_2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		guardImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_guard_medal_1).showImageForEmptyUri(R.drawable.ic_guard_medal_1).showImageOnFail(R.drawable.ic_guard_medal_1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		avatarImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user_default).showImageForEmptyUri(R.drawable.icon_user_default).showImageOnFail(R.drawable.icon_user_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
		chatTypeImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_chattype_add).showImageForEmptyUri(R.drawable.icon_chattype_add).showImageOnFail(R.drawable.icon_chattype_add)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * The tip starts hidden and first appears after five minutes (1000*60*5 = 300,000 ms). Its out
	 * animation hides it again when it ends, and a tap opens MitaoDescribeActivity.
	 */
	private void initMitaoTip() {
		mitaoTipText = (TextView) findViewById(R.id.live_mitaoPlan_tip);
		mitaoTipText.setVisibility(View.GONE);
		mitaoTipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveSuperBaseActivity.this, MitaoDescribeActivity.class);
				startActivity(intent);
			}
		});
		mitaoTipOutAnim = AnimationUtils.loadAnimation(this, R.anim.live_mitaoplan_tip_out);
		mitaoTipOutAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (mitaoTipText != null) {
					mitaoTipText.clearAnimation();
					mitaoTipText.setVisibility(View.GONE);
				}
			}
		});
		handler.removeMessages(13);
		handler.sendEmptyMessageDelayed(13, 1000 * 60 * 5);
	}

	/**
	 * Shows the tip with the out animation and reposts message 13 for another five minutes, so the
	 * tip repeats for the life of the room.
	 */
	private void showMitaoTip() {
		mitaoTipText.setVisibility(View.VISIBLE);
		mitaoTipText.startAnimation(mitaoTipOutAnim);
		handler.removeMessages(13);
		handler.sendEmptyMessageDelayed(13, 1000 * 60 * 5);
	}

	/**
	 * Binds the peach-plan panel. The details start hidden and auto-hide 10 s after opening, and
	 * the big peach and mature marker appear only for a ripe peach. The four progress bars work in
	 * percent (max 100), and seven flicker images start fade animations offset by 0 to 2000 ms.
	 */
	private void initMitaoPlanViews() {
		LayoutTransition transition = new LayoutTransition();
		transition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(this, "rotationX", 90.0F, 0.0F, 0.0F));
		((LinearLayout) findViewById(R.id.mitao_plan_llayout)).setLayoutTransition(transition);
		mitaoDetailsLayout = (LinearLayout) findViewById(R.id.mitao_plan_details_layout);
		mitaoDetailsLayout.setVisibility(View.GONE);
		matureImage = (ImageView) findViewById(R.id.mitao_plan_mature);
		matureImage.setVisibility(View.GONE);
		bigPeachImage = (ImageView) findViewById(R.id.mitao_plan_big_peach);
		bigPeachImage.setVisibility(View.GONE);
		bigPeachImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both login flags must be set. Either way the big peach is hidden before the
				// subclass shows the plan action or the login tip.
				if (MemberPrefs.getInstance(LiveSuperBaseActivity.this).getIfUserLogin() && MemberPrefs.getInstance(LiveSuperBaseActivity.this).isLogin()) {
					hideBigPeach();
					showPeachPlanAction();
				} else {
					hideBigPeach();
					showPeachLoginTip();
				}
			}
		});
		mitaoPlanImage = (ImageView) findViewById(R.id.mitao_plan_mitaoImage);
		mitaoPlanImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping toggles the details panel: opening it always arms the 10 s hide (message
				// 11), and closing cancels that timer.
				if (View.GONE == mitaoDetailsLayout.getVisibility()) {
					if ("y".equals(peachInfo.getIsRipe())) {
						matureImage.setVisibility(View.VISIBLE);
						mitaoDetailsLayout.setVisibility(View.VISIBLE);
						bigPeachImage.setVisibility(View.VISIBLE);
						scheduleHideMitaoDetails();
					} else {
						bigPeachImage.setVisibility(View.GONE);
						matureImage.setVisibility(View.GONE);
						mitaoDetailsLayout.setVisibility(View.VISIBLE);
						scheduleHideMitaoDetails();
					}
				} else {
					handler.removeMessages(11);
					mitaoDetailsLayout.setVisibility(View.GONE);
				}
			}
		});
		mitaoRankText = (TextView) findViewById(R.id.mitao_plan_rank);

		popularityHintText = (TextView) findViewById(R.id.mitao_plan_popularity_hint);
		popularityProgress = (TextProgressView) findViewById(R.id.mitao_plan_popularity_progress);
		popularityValueText = (TextView) findViewById(R.id.mitao_plan_popularity_value);

		giveGiftHintText = (TextView) findViewById(R.id.mitao_plan_giveGift_hint);
		charmProgress = (TextProgressView) findViewById(R.id.mitao_plan_charm_progress);
		charmValueText = (TextView) findViewById(R.id.mitao_plan_charm_value);

		nymphHintText = (TextView) findViewById(R.id.mitao_plan_nymph_hint);
		nymphProgress = (TextProgressView) findViewById(R.id.mitao_plan_nymph_progress);
		nymphValueText = (TextView) findViewById(R.id.mitao_plan_nymph_value);

		differenceValueText = (TextView) findViewById(R.id.mitao_plan_difference_value);
		differenceProgress = (TextProgressView) findViewById(R.id.mitao_plan_difference_proportion_progress);
		differenceProportionText = (TextView) findViewById(R.id.mitao_plan_difference_proportion_value);

		popularityHintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		popularityHintText.getPaint().setAntiAlias(true);

		giveGiftHintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		giveGiftHintText.getPaint().setAntiAlias(true);

		nymphHintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		nymphHintText.getPaint().setAntiAlias(true);

		popularityProgress.setMax(100);
		charmProgress.setMax(100);
		nymphProgress.setMax(100);
		differenceProgress.setMax(100);

		levelUpText = (TextView) findViewById(R.id.live_mitaoPlan_lv_up);
		levelUpText.setVisibility(View.GONE);
		ImageView flicker1 = (ImageView) findViewById(R.id.mitao_plan_flicker1);
		ImageView flicker2 = (ImageView) findViewById(R.id.mitao_plan_flicker2);
		ImageView flicker3 = (ImageView) findViewById(R.id.mitao_plan_flicker3);
		ImageView flicker4 = (ImageView) findViewById(R.id.mitao_plan_flicker4);
		ImageView flicker5 = (ImageView) findViewById(R.id.mitao_plan_flicker5);
		ImageView flicker6 = (ImageView) findViewById(R.id.mitao_plan_flicker6);
		ImageView flicker7 = (ImageView) findViewById(R.id.mitao_plan_flicker7);
		flicker1.startAnimation(ViewAnimations.createFadeOutAnimation(0L));
		flicker2.startAnimation(ViewAnimations.createFadeOutAnimation(500L));
		flicker3.startAnimation(ViewAnimations.createFadeOutAnimation(600L));
		flicker4.startAnimation(ViewAnimations.createFadeOutAnimation(800L));
		flicker5.startAnimation(ViewAnimations.createFadeOutAnimation(900L));
		flicker6.startAnimation(ViewAnimations.createFadeOutAnimation(1000L));
		flicker7.startAnimation(ViewAnimations.createFadeOutAnimation(2000L));
		levelUpAnim = AnimationUtils.loadAnimation(this, R.anim.live_mitao_lv_up);
		levelUpAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (levelUpText != null) {
					levelUpText.clearAnimation();
					levelUpText.setVisibility(View.GONE);
				}
			}
		});
		fiveLevelLayout = (LinearLayout) findViewById(R.id.mitao_plan_layout_5Level);
		sixLevelLayout = (LinearLayout) findViewById(R.id.mitao_plan_layout_6Level);
	}

	/**
	 * Runs once a second from message 20. For example, 2 becomes 1 and posts the next tick; 1
	 * becomes 0, shows 00:00 and hides the views without posting again.
	 */
	private void tickRedPackCountdown() {
		try {
			redPackCountdown--;
			updateRedPackCountdownText();
			if (redPackCountdown <= 0) {
				redPackageRainImage.setVisibility(View.GONE);
				redPackageTimeText.setVisibility(View.GONE);
				redPackageRainImage.cancelMaskAnim();
			} else {
				handler.sendEmptyMessageDelayed(20, 1000);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Runs 5 s after scheduleRoomCheck. It acts only for login type 6 when the application's
	 * lastUrl equals n. If at least one day has passed since the sysAuto2Room time stored in
	 * MemberPrefs, it broadcasts the auto change-info action with form set to formRoom.
	 */
	public void checkAutoLoginRoom() {
		int loginType = MemberPrefs.getInstance(LiveSuperBaseActivity.this).getLoginType();
		Logger.debug(loginType, MelritiaApplication.getInstance().lastUrl);
		if (loginType == 6 && "n".equals(MelritiaApplication.getInstance().lastUrl)) {
			String curTime = DateUtil.getCurrentDate();
			String lastTime = MemberPrefs.getInstance(LiveSuperBaseActivity.this).getSysAutoLoginLastShowTime("sysAuto2Room");
			Logger.debug(curTime, lastTime);
			if (DateUtil.daysBetween(lastTime, curTime) > 0) {
				Intent changeInfoIntent = new Intent();
				changeInfoIntent.setAction(AppInfoUtil.getAutoChangeInfoAction(LiveSuperBaseActivity.this));
				changeInfoIntent.putExtra("form", "formRoom");
				sendBroadcast(changeInfoIntent);
				Logger.debug("send==ACTION_SYS_AUTO_LOGIN_CHANGE_INFO");
			}
		}
	}

	/**
	 * Replaces any pending message 30.
	 */
	public void scheduleRoomCheck() {
		handler.removeMessages(30);
		handler.sendEmptyMessageDelayed(30, 1000 * 5);
	}

	/**
	 * Loads the video loading background once per channel. The key is the channel with its dots
	 * removed plus a fixed suffix, so a channel a.b gives abnewVideoLoadBitmapKey. On a cache miss
	 * the raw resource is decoded and stored. An OutOfMemoryError or any other failure is caught,
	 * and the method returns whatever bitmap it holds, possibly null.
	 */
	private Bitmap decodeCachedBitmap(int resId) {
		Bitmap videoLoadBitmap = null;
		String loadBitmapKey = channel.replace(".", "") + "newVideoLoadBitmapKey";
		videoLoadBitmap = MelritiaApplication.getInstance().diskCache.get(loadBitmapKey);
		if (videoLoadBitmap != null) {
			Logger.debug("有缓存的videoLoadBitmap");
		} else {
			InputStream inputStream = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inDither = false;
				options.inPreferredConfig = null;
				options.inPurgeable = true;
				options.inInputShareable = true;
				inputStream = getResources().openRawResource(resId);
				videoLoadBitmap = BitmapFactory.decodeStream(inputStream, null, options);
				MelritiaApplication.getInstance().diskCache.put(loadBitmapKey, videoLoadBitmap);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Logger.debug("内存溢出");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Logger.debug("没有缓存的videoLoadBitmap");
		}
		return videoLoadBitmap;
	}

	/**
	 * initCalendar creates the fragment only once, so repeated opens reuse it; show is skipped
	 * while it is already added.
	 */
	private void showCalendarDialog() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment prevDialog = getSupportFragmentManager().findFragmentByTag(caldroidDialogTag);
		if (prevDialog != null) {
			transaction.remove(prevDialog);
		}
		transaction.addToBackStack(null);
		initCalendar();
		if (!calendarFragment.isAdded()) {
			calendarFragment.show(getSupportFragmentManager(), caldroidDialogTag);
		}
	}

	private void setCalendarBusy(boolean busy) {
	}

	/**
	 * Arguments for the first creation. Calendar.MONTH is zero-based, so March is 2 and is stored
	 * as 3. The width is the screen width minus 100 px, and swiping and six-week rows are enabled.
	 */
	private void initCalendar() {
		if (calendarFragment == null) {
			calendarFragment = new RoomCalendarFragment();

			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			args.putInt("width", ((Integer) DisplaySize.getScreenSize(getApplicationContext()).first).intValue() - 100);
			calendarFragment.setArguments(args);
		}
	}

	/**
	 * Loads the check-in state for this room. isDialog true comes from the calendar and feeds it;
	 * false only adds a not-checked-in system tip to the chat. Status 0 reads isClock y as checked
	 * in. Status 3109 shows the server text in dialog mode and the same chat tip otherwise, and
	 * other statuses only toast in dialog mode. Without uid, session or login, nothing is sent.
	 */
	public void fetchClockInfo(final boolean isDialog) {
		String uid = UserInfoPrefs.getInstance(LiveSuperBaseActivity.this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();
		if (!AppInfoUtil.bothNotEmpty(uid, sessionId)) {
			return;
		}
		if (!MemberPrefs.getInstance(this).getIfUserLogin()) {
			return;
		}
		ApiClient.getInstance(LiveSuperBaseActivity.this).requestRoomInfoFlag(uid, roomId, sessionId, isDialog, new ResponseCallback() {
			@Override
			public void onFailure() {
				try {
					// In dialog mode, the failure path calls c(false) and b(true) on the calendar.
					if (isDialog) {
						calendarFragment.c(false);
						calendarFragment.b(true);
					}
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}

			@Override
			public void onSuccess(Object... objs) {
				try {
					if (isDialog) {
						calendarFragment.c(false);
					}
					String response = (String) objs[0];
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, response);
					if (result != null) {
						if (result.status == 0) {
							UserPunchRecordVo vo = (UserPunchRecordVo) JsonUtil.parseJSonObject(UserPunchRecordVo.class, response);
							if (vo != null) {
								boolean isClocked = "y".equals(vo.getIsClock());
								try {
									if (isDialog) {
										calendarFragment.a(vo.getSumDay(), vo.getIntimacy(), vo.getDataList());
										calendarFragment.a(isClocked);
										if (!isClocked) {
											showToast(getString(R.string.clock_no_hint));
										}
									} else {
										if (chatFragment != null && !isClocked) {
											chatFragment.addSystemTip(getString(R.string.clock_no_hint));
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (result.status == 3109) {
							try {
								if (isDialog) {
									showToast(result.decr);
								} else {
									if (chatFragment != null) {
										chatFragment.addSystemTip(getString(R.string.clock_no_hint));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (isDialog) {
								showToast(result.decr);
							}
						}
					}
					// Reached for any parsed or null result, so the flag records that a reply
					// arrived, not that it had status 0.
					clockInfoPending = false;
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		});
	}

	/**
	 * Sizes the medal strip to 30 dp per medal plus 5 dp of padding on each side, but keeps at
	 * least 100 dp of screen free. At 3 px per dp on a 1080 px screen, 4 medals need 360+30 = 390
	 * px, which fits. 30 medals would need 2730 px, so the width becomes 1080-300 = 780 px and the
	 * strip scrolls. A null list is ignored.
	 */
	public void showMedalList(List<DecoratePackageVo> medalList) {
		if (medalList != null) {
			int paddingLR = CollectionUtil.dp2px(this, 5f);

			int newWidth = CollectionUtil.dp2px(this, medalList.size() * 30) + paddingLR * 2;
			int standardWidth = CollectionUtil.dp2px(this, 100f);

			if ((screenWidth - newWidth) < standardWidth) {
				newWidth = screenWidth - standardWidth;
			}
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(newWidth, CollectionUtil.dp2px(this, 30f));
			params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.video_upper_view);
			medalRecyclerView.setLayoutParams(params1);
			medalRecyclerView.setPadding(paddingLR, 0, paddingLR, 0);
			this.medalList = medalList;
			medalAdapter.setItems(this.medalList);
		}
	}

	/**
	 * Loads the player libraries once per process, then wires the VideoView. Tapping it toggles
	 * the controls, hides the keyboard and the peach details, and asks the subclass to resume.
	 * Error, prepare and buffering events feed the retry and frame-skip timers below.
	 */
	public void initVideoPlayer() {
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		View bufferingIndicator = findViewById(R.id.buffering_indicator);
		View noNetworkView = findViewById(R.id.video_noNetwork_view);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaBufferingIndicator2(bufferingIndicator);
		videoView.setNoNetworkView(noNetworkView);
		videoView.requestFocus();
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatFragment != null) {
					chatFragment.hideSoftInput();
				}
				if (controlsVisible) {
					hideControls();
				} else {
					showControls();
				}
				hideMitaoDetails();
				resumePlayback();
			}
		});

		// 播放完成
		videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				Logger.debugWithTag("mitao_video", "video==OnCompletion==", mp.getDuration());
				onPlaybackComplete();
			}
		});
		// 播放出错
		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				Logger.debugWithTag("mitao_video", "video==OnError==", mp.getDuration(), "==what==", what, "==extra==", extra);
				// Errors are coalesced: only the latest error's retry stays pending, 2.5 s out,
				// and a prepare or buffering end before then cancels it.
				handler.removeMessages(9);
				handler.sendMessageDelayed(handler.obtainMessage(9), 2500);
				return false;
			}
		});
		// 视频加载完成
		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				Logger.debugWithTag("mitao_video", "video==OnPrepared==", mp.getDuration());
				// Measured only the first time, so lastPrepareTime stays at the first prepare and
				// later stalls are timed from it.
				if (loadDuration == 0) {
					loadDuration = System.currentTimeMillis() - requestStartTime;
					lastPrepareTime = System.currentTimeMillis();
				}
				if (handler != null) {
					handler.removeMessages(9);
				}
			}
		});

		videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			}
		});

		// 视频卡顿
		videoView.setOnBufferVideoListener(new VideoView.OnBufferVideoListener() {
			@Override
			public void onBufferingStart() {
				long bufferDuration = System.currentTimeMillis() - lastPrepareTime;
				Logger.debugWithTag("mitao_video", "bufferingStart", bufferDuration);
				// Only the very first stall, and only when it starts under 80 ms after that first
				// prepare, stops playback. Prepared at t with buffering at t+50 ms stops it; at
				// t+200 ms it does not. Every stall then counts up and arms the 6 s frame-skip
				// timer.
				if (bufferVideoCount == 0 && bufferDuration < 80) {
					videoView.stopPlayback();
					Logger.debugWithTag("mitao_video", "bufferVideoCount==0", bufferDuration);
				}
				bufferVideoCount++;
				startBufferTimer();
			}

			@Override
			public void onBufferingEnd() {
				Logger.debugWithTag("mitao_video", "bufferingEnd");
				// Ending a stall cancels both the frame skip and any pending retry.
				cancelBufferTimer();
				hideRecommend();
				if (handler != null) {
					handler.removeMessages(9);
				}
			}
		});
	}

	/**
	 * Children of the upper video layout flip in around the Y axis (90 to 0 degrees) and flip out
	 * (0 to 90 degrees), each over the transition's default duration for that change.
	 */
	public void setupLayoutTransition() {
		final LayoutTransition transition = new LayoutTransition();
		videoUpperLayout.setLayoutTransition(transition);
		ObjectAnimator anim = ObjectAnimator.ofFloat(null, "rotationY", 90f, 0f).setDuration(transition.getDuration(LayoutTransition.APPEARING));
		transition.setAnimator(LayoutTransition.APPEARING, anim);
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(null, "rotationY", 0f, 90f).setDuration(transition.getDuration(LayoutTransition.DISAPPEARING));
		transition.setAnimator(LayoutTransition.DISAPPEARING, anim1);
	}

	/**
	 * Binds the tab row (indices matching fragments), the red dots, the content containers and the
	 * follow button. It fills the loading background from decodeCachedBitmap, which needs channel
	 * to be set already.
	 */
	@Override
	public void bindBackButton() {
		actRedPointText = (TextView) findViewById(R.id.act_redPoint);
		pChatRedPointText = (TextView) findViewById(R.id.live_pChatMe_point);
		tabViews = new TextView[5];
		tabViews[0] = (TextView) findViewById(R.id.live_chat);
		tabViews[1] = (TextView) findViewById(R.id.live_pChatMe);
		tabViews[2] = (TextView) findViewById(R.id.live_act);
		tabViews[3] = (TextView) findViewById(R.id.live_scoreboard);
		tabViews[4] = (TextView) findViewById(R.id.live_viewer);
		// The viewer tab shows 0 until setViewerCount reports a number.
		tabViews[4].setText(String.format(getString(R.string.live_sViewerChild_viewer), String.valueOf(0)));
		tabViews[0].setSelected(true);
		channelTopLayout = (RelativeLayout) findViewById(R.id.layout_channel_top);
		mainContentLayout = (RelativeLayout) findViewById(R.id.main_content);
		attentionButton = (TextView) findViewById(R.id.live_attention);
		updateAttentionVisibility();

		ImageView public_video_load_bg = (ImageView) findViewById(R.id.live_video_load_bg);
		public_video_load_bg.setImageBitmap(decodeCachedBitmap(R.drawable.new_video_load_bg));
	}

	/**
	 * Fetches the room, first 5 s after initFragments. Each failed request posts another try in 30
	 * s. A status-0 reply with a positive countdown and the in-use flag y starts the same 1 s tick
	 * and mask animation as onRedPackCountdown. Otherwise the views stay as they are, although
	 * redPackCountdown still takes the server value.
	 */
	public void fetchRedPackCountdown(String roomId) {
		ApiClient.getInstance(this).requestLiveRoom(roomId, new ResponseCallback() {
			@Override
			public void onFailure() {
				handler.sendEmptyMessageDelayed(19, 30000); // 如果获取失败30s后重试一次
			}

			@Override
			public void onSuccess(Object... objs) {
				try {
					String response = (String) objs[0];
					Result result = (Result) JsonUtil.parseJSonObject(Result.class, response);
					Logger.debug(response);
					if (result != null) {
						if (result.status == 0) {
							Live live = (Live) JsonUtil.parseJSonObject(Live.class, response);
							if (live != null) {
								redPackCountdown = live.getRedPackCountdown();
								if (redPackCountdown > 0 && "y".equals(live.getRedPackCountdownInuse())) {
									handler.removeMessages(20);
									handler.sendEmptyMessageDelayed(20, 1000);
									redPackageRainImage.setVisibility(View.VISIBLE);
									redPackageTimeText.setVisibility(View.VISIBLE);
									redPackageRainImage.cancelMaskAnim();
									redPackageRainImage.setMaskAnimDuration(redPackCountdown * 1000);
									redPackageRainImage.startMaskAnim();
									updateRedPackCountdownText();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Splits the seconds into zero-padded minutes and seconds: 125 gives 02:05 and 59 gives 00:59.
	 * Minutes are not capped, so 6000 gives 100:00.
	 */
	public void updateRedPackCountdownText() {
		try {
			int min = redPackCountdown / 60;
			int sec = redPackCountdown % 60;
			String minText = min + "";
			String secText = sec + "";
			if (min < 10) {
				minText = "0" + min;
			}
			if (sec < 10) {
				secText = "0" + sec;
			}
			redPackageTimeText.setText(minText + ":" + secText);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Replaces any pending hide with a new one 3 s out, so each interaction extends the visible
	 * time.
	 */
	private void scheduleHideControls() {
		handler.removeMessages(1);
		handler.sendMessageDelayed(handler.obtainMessage(1), 3000L);
	}

	/**
	 * The peach details close 10 s after the last open.
	 */
	public void scheduleHideMitaoDetails() {
		handler.removeMessages(11);
		handler.sendEmptyMessageDelayed(11, 10000);
	}

	/**
	 * Loads the viewers, then reschedules itself every 40 s through message 2.
	 */
	public void scheduleViewerRefresh() {
		if (viewerFragment != null) {
			viewerFragment.loadViewers(false);
		}
		if (handler != null) {
			handler.removeMessages(2);
			handler.sendMessageDelayed(handler.obtainMessage(2), 40000);
		}
	}

	/**
	 * Runs 2 s after setup and then every 600,000 ms (10 minutes). It asks the subclass to refresh
	 * room info and closes any medal remark popup.
	 */
	private void resetPopupTimer() {
		refreshRoomInfo();
		handler.removeMessages(17);
		handler.sendEmptyMessageDelayed(17, 600000L);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * While a panel is open, main_content expands to the full area below the channel layout. The
	 * five tabs are disabled so they cannot switch fragments underneath, and the chat fragments
	 * are told. pChatFragment is used whenever chatFragment exists because initFragments creates
	 * both together.
	 */
	@Override
	public void onPanelShown() {
		if (isWrapContent) {
			Logger.debug("fragment2MatchParent");

			tabViews[0].setEnabled(false);
			tabViews[1].setEnabled(false);
			tabViews[2].setEnabled(false);
			tabViews[3].setEnabled(false);
			tabViews[4].setEnabled(false);
			mainContentLayout.setLayoutParams(matchParentParams);
			onMatchParentChanged();
			isWrapContent = false;
			if (chatFragment != null) {
				chatFragment.updateLayoutMode(false);
				pChatFragment.setPrivateChatHidden(false);
			}
		}
	}

	/**
	 * Undoes onPanelShown. It is reached from the back key, the home and recent-apps keys, and any
	 * caller of this callback.
	 */
	@Override
	public void onPanelsHidden() {
		if (!isWrapContent) {
			Logger.debug("fragment2WrapContent");

			tabViews[0].setEnabled(true);
			tabViews[1].setEnabled(true);
			tabViews[2].setEnabled(true);
			tabViews[3].setEnabled(true);
			tabViews[4].setEnabled(true);
			mainContentLayout.setLayoutParams(wrapContentParams);
			onWrapContentChanged();
			isWrapContent = true;
			if (chatFragment != null) {
				chatFragment.updateLayoutMode(true);
				pChatFragment.setPrivateChatHidden(true);
			}
		}
	}

	@Override
	public void onScreenTouch(MotionEvent event) {
	}

	/**
	 * Applies a server snapshot of the peach plan and resets the local gains. The image follows
	 * the level: 0 and 1 share plan1, 2 to 5 have their own, 6 shows plan7 only when the nymph is
	 * ripe and plan5 otherwise, and any other level keeps the old image. A ripe peach shows the
	 * mature marker and starts the shake loop; otherwise both stop.
	 */
	public void updatePeachPlan(PeachVo peach) {
		meiliGained = 0;
		renqiGained = 0;
		nymphGained = 0;
		Logger.debug(lastPeachLevel, peach.getLevel());
		if (peach.getLevel() > 1 && lastPeachLevel < peach.getLevel()) {
			levelUpText.setVisibility(View.VISIBLE);
			levelUpText.startAnimation(levelUpAnim);
		} else {
			levelUpText.setVisibility(View.GONE);
		}
		if (peach.getLevel() > 0) {
			lastPeachLevel = peach.getLevel();
		}
		peachInfo = peach;
		switch (peach.getLevel()) {
		case 0:
			mitaoPlanImage.setImageResource(R.drawable.ic_peach_plan1);
			break;
		case 1:
			mitaoPlanImage.setImageResource(R.drawable.ic_peach_plan1);
			break;
		case 2:
			mitaoPlanImage.setImageResource(R.drawable.ic_peach_plan2);
			break;
		case 3:
			mitaoPlanImage.setImageResource(R.drawable.ic_peach_plan3);
			break;
		case 4:
			mitaoPlanImage.setImageResource(R.drawable.ic_peach_plan4);
			break;
		case 5:
			mitaoPlanImage.setImageResource(R.drawable.ic_peach_plan5);
			break;
		case 6:
			if ("y".equals(peachInfo.getIsNymphRipe())) {
				mitaoPlanImage.setImageResource(R.drawable.ic_peach_plan7);
			} else {
				mitaoPlanImage.setImageResource(R.drawable.ic_peach_plan5);
			}
			break;
		default:
			break;
		}

		if ("y".equals(peachInfo.getIsRipe())) {
			hideMitaoDetails();
			matureImage.setVisibility(View.VISIBLE);
			startPeachAnimation();
		} else {
			matureImage.setVisibility(View.GONE);
			stopPeachAnimation();
		}

		mitaoRankText.setText(SpannableUtil.applyYellowAfterDi(String.format(getString(R.string.mitao_plan_rank), String.valueOf(peach.getRank()))));

		differenceValueText.setText(SpannableUtil.applyYellowBeforeYao(String.format(getString(R.string.mitao_plan_difference_value), String.valueOf(peach.getNextLevelExpSubstract()))));

		// Each bar is current over target, or 0 when the target is 0. For example, 30 of 120 gives
		// 0.25 and progress 25.
		float popularityProportion = peach.getLevelRenqi() == 0 ? 0.0F : (float) peach.getCurrentRenqi() / peach.getLevelRenqi();
		popularityProgress.setProgress((int) (popularityProportion * 100));
		popularityValueText.setText(String.format(getString(R.string.mitao_plan_proportion), String.valueOf(peach.getCurrentRenqi()), String.valueOf(peach.getLevelRenqi())));

		float charmdegreeProportion = peach.getLevelMeili() == 0 ? 0.0F : (float) peach.getCurrentMeili() / peach.getLevelMeili();
		charmProgress.setProgress((int) (charmdegreeProportion * 100));
		charmValueText.setText(String.format(getString(R.string.mitao_plan_proportion), String.valueOf(peach.getCurrentMeili()), String.valueOf(peach.getLevelMeili())));

		float giftProportion = peach.getLevelNymph() == 0 ? 0.0F : (float) peach.getCurrentNymph() / peach.getLevelNymph();
		nymphProgress.setProgress((int) (giftProportion * 100));
		nymphValueText.setText(String.format(getString(R.string.mitao_plan_proportion), String.valueOf(peach.getCurrentNymph()), String.valueOf(peach.getLevelNymph())));
		float proportion = peach.getLevelExp() != 0 ? (float) peach.getCurrentExp() / peach.getLevelExp() : 0.0F;
		differenceProgress.setProgress((int) (proportion * 100));
		// The experience text never shows more than the target: current 150 with target 120 reads
		// as 120 of 120.
		differenceProportionText.setText(String.format(getString(R.string.mitao_plan_proportion), peach.getCurrentExp() > peach.getLevelExp() ? String.valueOf(peach.getLevelExp()) : String.valueOf(peach.getCurrentExp()), String.valueOf(peach.getLevelExp())));
		// Levels below 6 use the five-level layout, and level 6 and above the six-level one.
		if (peachInfo.getLevel() < 6) {
			fiveLevelLayout.setVisibility(View.VISIBLE);
			sixLevelLayout.setVisibility(View.GONE);
		} else {
			fiveLevelLayout.setVisibility(View.GONE);
			sixLevelLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If buffering lasts 6 s without an end event, message 8 triggers a frame skip.
	 */
	public void startBufferTimer() {
		handler.removeMessages(8);
		handler.sendMessageDelayed(handler.obtainMessage(8), 1000 * 6);
	}

	public void cancelBufferTimer() {
		handler.removeMessages(8);
	}

	/**
	 * Skips frames, then arms a retry (message 9) 8 s out, unless a prepare or buffering end
	 * cancels it first.
	 */
	public void startFrameSkip() {
		Logger.debugWithTag("mitao_video", "开始跳帧");
		if (videoView != null) {
			videoView.skipFrame();
		}
		handler.removeMessages(9);
		handler.sendMessageDelayed(handler.obtainMessage(9), 1000 * 8);
	}

	public void hideMitaoDetails() {
		mitaoDetailsLayout.setVisibility(View.GONE);
	}

	/**
	 * Shakes the peach now and again every 60 s via message 12, until stopPeachAnimation removes
	 * the message.
	 */
	public void startPeachAnimation() {
		handler.removeMessages(12);
		handler.sendEmptyMessageDelayed(12, 1000 * 60);
		mitaoPlanImage.startAnimation(ViewAnimations.createShakeAnimation());
	}

	public void stopPeachAnimation() {
		handler.removeMessages(12);
		mitaoPlanImage.clearAnimation();
	}

	/**
	 * Called by switchTab with true for tabs 0 to 2 and false for the scoreboard and viewers.
	 */
	abstract void setBottomBarVisible(boolean visible);

	/**
	 * Shows the top controls and starts the 3 s auto-hide. The share button is hidden for every
	 * channel except the one named here. The follow button uses INVISIBLE, not GONE, so the layout
	 * keeps its place.
	 */
	public void showControls() {
		videoUpperLayout.setVisibility(View.VISIBLE);
		controlsVisible = true;
		backButton.setVisibility(View.VISIBLE);
		nicknameText.setVisibility(View.VISIBLE);
		moreMenuLayout.setVisibility(View.VISIBLE);
		if (!"com.jj.shows".equals(channel)) {
			shareButton.setVisibility(View.GONE);
		}
		attentionButton.setVisibility(attentionState == 0 ? View.VISIBLE : View.INVISIBLE);
		moreMenuClosed = true;

		handler.removeMessages(1);
		handler.sendMessageDelayed(handler.obtainMessage(1), 3000L);
	}

	/**
	 * Hides only the back button, the nickname and the more menu, after cancelling any pending
	 * hide; the upper layout and the follow button keep their state.
	 */
	public void hideControls() {
		handler.removeMessages(1);
		backButton.setVisibility(View.INVISIBLE);
		nicknameText.setVisibility(View.INVISIBLE);
		controlsVisible = false;
		moreMenuLayout.setVisibility(View.GONE);
		moreMenuClosed = true;
	}

	/**
	 * 先取正在直播的主播，没有时改取有视频的主播
	 */
	public List<Anchorinfo> filterOnlineAnchors(List<Anchorinfo> onAnchors) {
		// Prefers anchors with status 1; only when there are none does it take those whose isVideo
		// is y. For example, [status 0 with video y, status 0 with video n] returns just the
		// first. An empty input returns an empty list.
		List<Anchorinfo> modifyLists = new ArrayList<>();
		for (int i = 0; i < onAnchors.size(); i++) {
			if (onAnchors.get(i).getStatus() == 1) {
				modifyLists.add(onAnchors.get(i));
			}
		}
		if (modifyLists.size() < 1) {
			for (int i = 0; i < onAnchors.size(); i++) {
				if (onAnchors.get(i).getIsVideo().equals("y")) {
					modifyLists.add(onAnchors.get(i));
				}
			}
		}
		return modifyLists;
	}

	/**
	 * Suspends playback, takes the app's anchor list, filters it and replaces any previous dialog.
	 * The go-to-anchor action picks one filtered anchor at random and opens it the same way a
	 * recommend-list tap does. The dialog and the list are shown only while this activity is on
	 * top.
	 */
	public void showRecommendPopup(VideoView view) {
		view.suspendPlayback();
		allAnchors = MelritiaApplication.getInstance().getAllAnchorList();
		onlineAnchors = filterOnlineAnchors(allAnchors);
		if (recommendDialog != null) {
			recommendDialog.dismiss();
		}
		recommendDialog = new GoOtherAnchorDialog(this, R.style.Theme_dialog, new GoOtherAnchorDialog.OtherAnchorListener() { // 跳转到另外一个主播
			@Override
			public void onGoToAnchor() {
				if (onlineAnchors != null) {
					Random r = new Random();
					if (onlineAnchors.size() >= 1) {
						int addPosition = r.nextInt(onlineAnchors.size());
						if (addPosition >= onlineAnchors.size()) {
							addPosition--;
						}
						String outRoomId = onlineAnchors.get(addPosition).getRoomId();
						String uid = onlineAnchors.get(addPosition).getUserId();
						if (StringUtils.isEmpty(outRoomId)) {
							showToast("找不到该房间");
						} else {
							if (StringUtils.isEmpty(uid)) {
								showToast("主播信息错误");
							} else {
								Intent intent = new Intent(LiveSuperBaseActivity.this, LiveActivity.class);
								intent.putExtra("roomId", outRoomId);
								intent.putExtra("targetId", uid);
								intent.putExtra("isAttention", onlineAnchors.get(addPosition).getAttention());
								intent.putExtra("attentionCount", onlineAnchors.get(addPosition).getAttentionCount());
								intent.putExtra("avatar", onlineAnchors.get(addPosition).getIcon());
								intent.putExtra("nikename", onlineAnchors.get(addPosition).getNickName());
								intent.putExtra("targetUserlevel", onlineAnchors.get(addPosition).getUserLevel());
								intent.putExtra("targetAnchorlevel", onlineAnchors.get(addPosition).getAnchorLevel());
								startActivity(intent);
								recommendDialog.dismiss();
								unregisterActivity();
							}
						}
					}
				} else {
					Logger.debug("xxx", "usefulRecommedAnchor(recommedAnchor)=null");
				}
			}
		});
		if (MelritiaApplication.getInstance().isTopActivity(this)) {
			recommendDialog.show();
			initRecommendList();
		}
	}

	/**
	 * The share helper sees every result first; the report dialog gets only successful results,
	 * and only while it is showing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareHelper.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && liveReportDialog != null && liveReportDialog.isShowing()) {
			liveReportDialog.handleResult(data, requestCode);
		}
	}

	/**
	 * Faces go to the input of the shown tab: 0 to public chat, 1 to private chat, and any other
	 * tab to the act fragment.
	 */
	@Override
	public void onFaceClick(String faceText) { // 点击表情
		if (currentPosition == 0) { // 公聊
			if (chatFragment != null) {
				chatFragment.insertExpression(faceText);
			}
		} else if (currentPosition == 1) {
			if (pChatFragment != null) {
				pChatFragment.insertExpression(faceText);
			}
		} else {
			if (act2Fragment != null) {
				act2Fragment.insertExpression(faceText);
			}
		}
	}

	public abstract void resumePlayback();

	public abstract void doAttention(int which);

	public abstract void showLoginDialog();

	public abstract void reloadPlayUrl();

	public abstract void showNymphTip();

	public abstract void onMatchParentChanged();

	public abstract void onWrapContentChanged();

	public abstract void refreshRoomInfo();

	public abstract void refreshData();

	/**
	 * 进入房间后由子类完成界面的其余初始化
	 */
	public void onCreateCompleted() {
	}

	/**
	 * Stops the player profiling and removes the listed message codes, then every remaining
	 * callback and message. It then releases the wake lock and unregisters both receivers.
	 * WakeLock.release can throw when the lock is not held, hence the try.
	 */
	public void releaseResources() {
		IjkMediaPlayer.native_profileEnd();
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(11);
			handler.removeMessages(8);
			handler.removeMessages(9);
			handler.removeMessages(13);
			handler.removeMessages(16);
			handler.removeMessages(17);
			handler.removeMessages(18);
			handler.removeMessages(19);
			handler.removeMessages(20);
			handler.removeMessages(22);
			handler.removeCallbacksAndMessages(null);
		}

		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterHomeKeyReceiver();
		unregisterWxShareReceiver();
	}

	/**
	 * After cleanup, the current follow state is written through AnchorDao, and any share in
	 * progress and the report dialog are closed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
		saveAttentionState();
		if (shareHelper != null) {
			shareHelper.cancelShare();
		}
		if (liveReportDialog != null) {
			liveReportDialog.dismiss();
		}
	}

	/**
	 * Reads the saved tab before super restores view state; the delayed initFragments applies it.
	 */
	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		restoredPosition = savedInstanceState.getInt("position");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Stores the shown tab and, when the calendar exists, its state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", currentPosition);
		saveCalendarState(outState);
	}

	/**
	 * Both the down and the up event of the back key collapse the panels and show the act grid;
	 * the key then continues through normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onPanelsHidden();
			if (act2Fragment != null) {
				act2Fragment.setGridVisible(true);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Hides the shown fragment, adds the target on first use and shows it, then moves the
	 * selection. Going from 0 to 3 the first time, chat is hidden, the scoreboard is added and
	 * shown, and the bottom bar is hidden since 3 is not below 3. Choosing the shown tab skips the
	 * transaction but still runs the per-tab refresh. Before initFragments the null array throws,
	 * and the exception is only logged.
	 */
	public void switchTab(int targetTab) {
		try {
			currentTab = targetTab;
			if (currentPosition != currentTab) {
				FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
				trx.hide(fragments[currentPosition]);
				if (!fragments[currentTab].isAdded()) {
					trx.add(R.id.main_content, fragments[currentTab]);
				}
				trx.show(fragments[currentTab]).commitAllowingStateLoss();
			}
			tabViews[currentPosition].setSelected(false);
			tabViews[currentTab].setSelected(true);
			currentPosition = currentTab;
			if (currentPosition == 2 && act2Fragment != null) {
				act2Fragment.refreshRankCounts();
			}
			if (currentPosition == 4 && viewerFragment != null) {
				viewerFragment.loadViewers(false);
			}
			if (currentPosition == 1) {
				pChatRedPointText.setVisibility(View.GONE);
				if (pChatFragment != null) {
					pChatFragment.refreshMessageList();
				}
			}
			if (currentPosition == 0 && chatFragment != null) {
				chatFragment.refreshMessageList();
			}
			setBottomBarVisible(currentPosition < 3);
		} catch (Exception e) {
			Logger.error("LiveSuperBaseActivity==gotoFragment", e.getMessage());
		}
	}

	/**
	 * Does nothing before initLoadingViews. Hiding also clears any running animation on both
	 * views.
	 */
	public void setLoadingVisible(boolean isVisible) {
		try {
			if (loadingLayout != null) {
				loadingLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				if (!isVisible) {
					loadingLayout.clearAnimation();
					progressBar.clearAnimation();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the uid and name to chatFragment.addGiveUser.
	 */
	@Override
	public void sendToChat(String uid, String uname) {
		if (chatFragment != null) {
			chatFragment.addGiveUser(uid, uname);
		}
	}

	/**
	 * Tab buttons set currentTab. The public tab resets its private target, the private tab
	 * restores its target and logs an analytics event, and the act tab sets a channel flag. Every
	 * id except back then calls switchTab, so the medal-more button re-runs the current tab's
	 * refresh.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.live_chat:
			currentTab = 0;
			chatFragment.resetPrivateChatTarget();
			break;
		case R.id.live_scoreboard:
			currentTab = 3;
			break;
		case R.id.live_pChatMe:
			currentTab = 1;
			pChatFragment.restorePrivateTarget();
			MobclickAgent.onEvent(this, "live_pChat");
			break;
		case R.id.live_act:
			currentTab = 2;
			MemberPrefs.putChannelBoolean(this, "isShowActRedPoint", true);
			setCalendarBusy(false);
			break;
		case R.id.live_viewer:
			currentTab = 4;
			break;
		default:
			break;
		}
		if (v.getId() != R.id.back) {
			switchTab(currentTab);
		}
	}

	/**
	 * Adds the target to the private chat fragment and shows that tab.
	 */
	@Override
	public void openPrivateChat(String uid, String uname, MsgData msg) {
		if (pChatFragment != null) {
			pChatFragment.addPrivateTarget(uid, uname, msg);
		}
		currentTab = 1;
		switchTab(currentTab);
	}

	/**
	 * Builds a minimal message holding only the user's id and nickname, adds that user to both
	 * chat fragments and switches to the private tab. Nothing happens before chatFragment exists.
	 */
	@Override
	public void addGiveUser(String uid, String uname) {
		if (chatFragment != null) {
			MsgData data = new MsgData();
			data.user = new Chat2User();
			data.user.setUserId(uid);
			data.user.setNickname(uname);
			chatFragment.addChatUser(uid, uname, data);
			if (pChatFragment != null) {
				pChatFragment.addPrivateTarget(uid, uname, data);
			}
			currentTab = 1;
			switchTab(currentTab);
		}
	}

	/**
	 * Mirrors a private target picked elsewhere into the public chat fragment.
	 */
	@Override
	public void onPrivateTargetChanged(String uid, String uname, MsgData data) {
		chatFragment.addPrivateChatUser(uid, uname, data);
	}

	@Override
	public void setChatTarget(String uid, String uname) {
		pChatFragment.setPrivateTarget(uid, uname);
	}

	/**
	 * Sending a public message returns to the public tab, while clearing the chat target goes to
	 * the private tab.
	 */
	@Override
	public void onPublicMessageSent() {
		switchTab(0);
	}

	@Override
	public void clearChatTarget() {
		switchTab(1);
	}

	/**
	 * Writes the count into the viewer tab's format string.
	 */
	@Override
	public void setViewerCount(int viewerCount) {
		tabViews[4].setText(String.format(getString(R.string.live_sViewerChild_viewer), String.valueOf(viewerCount)));
	}

	public abstract void showPeachLoginTip();

	public abstract void showPeachPlanAction();

	/**
	 * Checks only matureImage, since both views are bound together in initMitaoPlanViews.
	 */
	public void hideBigPeach() {
		if (matureImage != null) {
			matureImage.setVisibility(View.GONE);
			bigPeachImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Recomputes the panel from the last snapshot plus the local gains, without a server call. A
	 * target of 0 makes the ratio 0/0, a float NaN that casts to progress 0.
	 */
	public void updateMitaoProgress() {
		int newRenqi = peachInfo.getCurrentRenqi() + renqiGained;
		int newMeili = peachInfo.getCurrentMeili() + meiliGained;
		int newNymph = peachInfo.getCurrentNymph() + nymphGained;
		float popularityProportion = (float) (peachInfo.getLevelRenqi() == 0 ? 0 : newRenqi) / peachInfo.getLevelRenqi();
		popularityProgress.setProgress((int) (popularityProportion * 100));
		popularityValueText.setText(String.format(getString(R.string.mitao_plan_proportion), String.valueOf(newRenqi), String.valueOf(peachInfo.getLevelRenqi())));

		float charmdegreeProportion = (float) (peachInfo.getLevelMeili() == 0 ? 0 : newMeili) / peachInfo.getLevelMeili();
		charmProgress.setProgress((int) (charmdegreeProportion * 100));
		charmValueText.setText(String.format(getString(R.string.mitao_plan_proportion), String.valueOf(newMeili), String.valueOf(peachInfo.getLevelMeili())));

		float giftProportion = (float) (peachInfo.getLevelNymph() == 0 ? 0 : newNymph) / peachInfo.getLevelNymph();
		nymphProgress.setProgress((int) (giftProportion * 100));
		nymphValueText.setText(String.format(getString(R.string.mitao_plan_proportion), String.valueOf(newNymph), String.valueOf(peachInfo.getLevelNymph())));

		// Remaining points below level 6: subtract the charm gain while charm is short, otherwise
		// the popularity gain while popularity is short, otherwise 0. At level 6 and above,
		// subtract the nymph gain. Negative results show as 0. For example, 50 remaining with 20
		// charm gained and charm still short shows 30.
		int diff = 0;
		if (peachInfo.getLevel() < 6) {
			if (newMeili < peachInfo.getLevelMeili()) {
				diff = peachInfo.getNextLevelExpSubstract() - meiliGained;
			} else if (newRenqi < peachInfo.getLevelRenqi()) {
				diff = peachInfo.getNextLevelExpSubstract() - renqiGained;
			}
		} else {
			diff = peachInfo.getNextLevelExpSubstract() - nymphGained;
		}
		diff = diff < 0 ? 0 : diff;
		differenceValueText.setText(SpannableUtil.applyYellowBeforeYao(String.format(getString(R.string.mitao_plan_difference_value), String.valueOf(diff))));
		// Values are capped at their targets before the experience bar is drawn. Below level 6 the
		// bar counts capped charm plus capped popularity, so 120 of 100 charm and 80 of 100
		// popularity give 100+80 = 180.
		newMeili = newMeili < peachInfo.getLevelMeili() ? newMeili : peachInfo.getLevelMeili();
		newRenqi = newRenqi < peachInfo.getLevelRenqi() ? newRenqi : peachInfo.getLevelRenqi();
		newNymph = newNymph < peachInfo.getLevelNymph() ? newNymph : peachInfo.getLevelNymph();

		if (peachInfo.getLevel() < 6) {
			newNymph = newMeili + newRenqi;
			fiveLevelLayout.setVisibility(View.VISIBLE);
			sixLevelLayout.setVisibility(View.GONE);
		} else {
			fiveLevelLayout.setVisibility(View.GONE);
			sixLevelLayout.setVisibility(View.VISIBLE);
		}
		Logger.debug("结果", newNymph, peachInfo.getLevel());
		float proportion = (float) (peachInfo.getLevelExp() == 0 ? 0 : newNymph) / peachInfo.getLevelExp();
		differenceProgress.setProgress((int) (proportion * 100));
		differenceProportionText.setText(String.format(getString(R.string.mitao_plan_proportion), String.valueOf(newNymph), String.valueOf(peachInfo.getLevelExp())));

		// Once the total reaches the level's experience while the nymph is not yet ripe, the
		// subclass shows its tip. This can fire on every update until a snapshot marks it ripe.
		if (newNymph >= peachInfo.getLevelExp() && !"y".equals(peachInfo.getIsNymphRipe())) {
			showNymphTip();
		}
	}

	/**
	 * Hands the message to the private chat fragment and lights the red dot unless that tab is
	 * shown; switchTab clears the dot when tab 1 opens.
	 */
	@Override
	public void addPrivateMessage(final MsgData data, final int msgtype, final boolean bFace, final List<Chat2Guard> lsGuard, final List<UserDecorate> lsMedal) {
		if (pChatFragment != null) {
			pChatFragment.onMessageReceived(data, msgtype, bFace, lsGuard, lsMedal);
			if (currentPosition != 1) {
				pChatRedPointText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Writes the room, anchor id, follow count and state, avatar and levels for this anchor
	 * through AnchorDao. Any failure is only printed.
	 */
	private void saveAttentionState() {
		try {
			Anchorinfo anchor = new Anchorinfo();
			anchor.setRoomId(roomId);
			anchor.setUserId(getIntent().getStringExtra("targetId"));
			anchor.setAttentionCount(attentionCount);
			anchor.setAttention(attentionState);
			anchor.setIcon(avatarUrl);
			anchor.setUserLevel(userLevel);
			anchor.setAnchorLevel(anchorLevel);
			AnchorDao anchorDao = new AnchorDao(this);
			anchorDao.saveAnchorInfo(anchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Twelve frames at 100 ms each, looping, so one cycle lasts 1.2 s. If decoding fails midway,
	 * the frames added so far are returned.
	 */
	private AnimationDrawable createLoadingAnimation() {
		AnimationDrawable mAnim = new AnimationDrawable();
		mAnim.setOneShot(false);
		Integer[] loadingDrawableIds = { R.drawable.loading_1, R.drawable.loading_2, R.drawable.loading_3, R.drawable.loading_4, R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_7, R.drawable.loading_8, R.drawable.loading_9, R.drawable.loading_10, R.drawable.loading_11, R.drawable.loading_12 };
		try {
			for (int i = 0; i < loadingDrawableIds.length; i++) {
				Bitmap bitmap = BitmapUtil.readBitmap(getResources().openRawResource(loadingDrawableIds[i]));
				BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), bitmap);
				mAnim.addFrame(bitmapDrawable, 100);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAnim;
	}

	/**
	 * Leaving full-screen input on the public tab brings hidden controls back.
	 */
	@Override
	public void onInputFocusChanged(boolean isFullScreen) {
		if (!isFullScreen && !controlsVisible && currentPosition == 0) {
			showControls();
		}
	}

	/**
	 * Registered in initFragments and removed in releaseResources.
	 */
	private void registerWxShareReceiver() {
		IntentFilter filter = new IntentFilter("com.cn.share.wx.succeed");
		registerReceiver(wxShareReceiver, filter);
	}

	private void unregisterWxShareReceiver() {
		try {
			unregisterReceiver(wxShareReceiver);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Stores the type for reportShareSuccess and builds the share content from fixed texts, the
	 * anchor nickname and URLs under the application's baseUrl. Type 5 opens WBShareActivity with
	 * the summary, title and URL; every other type goes to ShareManager.
	 */
	private void shareToPlatform(int shareType) {
		this.shareType = shareType;
		ShareContent sc = new ShareContent();
		sc.extra = "蜜桃直播";
		sc.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
		sc.imageUrl = MelritiaApplication.getInstance().baseUrl + "/imgNew/logo.png";
		sc.description = nickname + "正在直播快快来约起~~";
		sc.title = "蜜桃直播";
		sc.url = MelritiaApplication.getInstance().baseUrl + "/wapdown/index.jsp";
		// 微博分享走单独的页面
		if (this.shareType == 5) {
			Intent intent = new Intent(LiveSuperBaseActivity.this, WBShareActivity.class);
			intent.putExtra("summary", sc.description);
			intent.putExtra("title", sc.title);
			intent.putExtra("targetUrl", sc.url);
			startActivity(intent);
		} else {
			shareHelper.share(shareType, sc);
		}
	}

	/**
	 * 直播间的打卡日历：support库只显示具名的静态Fragment类，直播间是它的Activity
	 */
	public static class RoomCalendarFragment extends CaldroidFragment {
		/**
		 * Casts the host activity. The fragment must be attached to a LiveSuperBaseActivity, and
		 * its overrides use the host's calendarFragment field.
		 */
		private LiveSuperBaseActivity room() {
			return (LiveSuperBaseActivity) getActivity();
		}

		/**
		 * Calls c(true) on the host's calendar and b(false) on itself, then calls fetchClockInfo
		 * in dialog mode.
		 */
		@Override
		public void a() {
			super.a();
			room().calendarFragment.c(true);
			b(false);
			room().fetchClockInfo(true);
		}

		/**
		 * Same preparation as a(), then refreshClockStatus.
		 */
		@Override
		public void b() {
			super.b();
			room().calendarFragment.c(true);
			b(false);
			room().refreshClockStatus();
		}

		/**
		 * Reloads the check-in records through the host.
		 */
		@Override
		public void c() {
			super.c();
			room().loadClockRecords();
		}

		/**
		 * Opens ClockDescribeActivity from the host context.
		 */
		@Override
		public void d() {
			super.d();
			startActivity(new Intent(room(), ClockDescribeActivity.class));
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}
	}
}
