/*
 * Runs the overlay effects of a live room: queued gift animations, treasure chest prompts, lucky
 * reward and coin-drop banners, the guard strip with its buy and renew dialogs, guard and level-up
 * notices, and full-screen snow and red-packet effects. Most effects keep a list used as a
 * first-in-first-out queue. A public enqueue method appends to it and starts playback only when
 * the list was empty before. A matching next method later removes the head and, after 500 ms,
 * shows the new head. Timing runs through delayed Handler posts and the weakly held
 * MessageHandler, whose message codes lead to the clear, next and tick methods. onCreate builds
 * the queues, caches and sound pool, onCreateView binds the views, and onDestroy cancels messages,
 * the spawn timer and the surfaces, then empties every queue.
 */
package com.cn.melritia.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.welnetec.FPSSurfaceView;
import com.cn.welnetec.SimpleAnimationItem;
import com.cn.welnetec.callback.Callback;
import com.cn.welnetec.drawing.BitmapTarget;
import com.cn.welnetec.easing.Ease;
import com.cn.welnetec.geometry.DisplayUtils;
import com.cn.welnetec.geometry.PathPointGenerator;
import com.cn.welnetec.point.SamplePoint;
import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.RechargeActivity;
import com.cn.melritia.adapter.RecyclerBaseAdapter;
import com.cn.melritia.adapter.RecyclerViewHolder;
import com.cn.melritia.listener.ActionListener;
import com.cn.melritia.listener.DrawCallback;
import com.cn.melritia.listener.RedPacketListener;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.dialog.GuardOpenedDialog;
import com.cn.melritia.dialog.OpenChestDialog;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.GuardVo;
import com.cn.melritia.entity.JsonParseInterface;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.SysConfigVo;
import com.cn.melritia.entity.im.Chat2LuckyGift;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.Chat2UserUpGrade;
import com.cn.melritia.entity.im.Chest;
import com.cn.melritia.entity.im.forsocket.MsgData;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.AppUtils;
import com.cn.melritia.util.BitmapFileLoader;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.Reflect2LevelAnchorUtils;
import com.cn.melritia.util.SdcardFileUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.ViewAnimations;
import com.cn.melritia.util.cache.BitmapMemoryCache;
import com.cn.melritia.widget.BFestival.BFestivalBaseView;
import com.cn.melritia.widget.BFestival.BFestivalView;
import com.cn.melritia.widget.CandyView;
import com.cn.melritia.widget.FireworksView;
import com.cn.melritia.widget.GifView;
import com.cn.melritia.widget.MTMatureView;
import com.cn.melritia.widget.meteor.MeteorSurfaceView;
import com.cn.melritia.widget.snowfall.SnowRandom;
import com.cn.melritia.widget.snowfall.SnowView;
import com.cn.melritia.widget.snowfall.SnowViewVertical;
import com.cn.nineshowslibrary.custom.view.StrokeTextView;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActShowFragment extends YFragmentV4 {
    /**
     * Backing list of guardAdapter. fillGuardPlaceholders pads it with empty GuardVo entries up to
     * guardCount. updateGuardInfo replaces it with the parsed server list and hands the new list
     * to the adapter, so any other reference to the old list goes stale.
     */
    private List<GuardVo> guardList;
    private RecyclerView guardRecyclerView;
    private LinearLayoutManager guardLayoutManager;
    private RelativeLayout guardUpLayout;
    private ImageView guardUpCenterBg;
    private ImageView guardUpCenter;
    private TextView guardUpBottomDes;
    private ImageView guardUpCenterBg2;
    /**
     * The head entry is the notice on screen. Message 22, sent 7 s after showGuardUp, calls
     * nextGuardUp, which removes the head and shows the next entry or hides the layout.
     */
    private List<MsgData> msgQueue;//开通守护提示队列
    private FrameLayout chestLayout;
    private LinearLayout chestHintLayout;
    private ImageView chestExplain;
    private ImageView chestGiftImage;
    private TextView chestGiftText;
    private ImageView chestBigImage;
    private LinearLayout chestCountLayout;
    private ObjectAnimator chestHintUpAnim;
    private ObjectAnimator chestHintDownAnim;
    View guardStateView;
    private ImageView mtMatureImage;
    private FrameLayout luckyRewardLayout;
    private ImageView luckyFrameImage;
    private FrameLayout moneyDropLayout;
    private StrokeTextView moneyDropText;
    private StrokeTextView luckyNameText;
    private StrokeTextView luckyRewardText;
    private StrokeTextView luckyHint1Text;
    private StrokeTextView luckyHint2Text;
    private Animation priceRewardAnim;
    /**
     * Holds level-up messages for enqueueUpgrade. The head is on screen until message 8, sent 5 s
     * after showUserUpgrade, makes nextUpgradeMsg drop it.
     */
    private List<MsgData> guardUpQueue;//用户升级提示队列
    private ImageView upGradeBg;
    private TextView upGradeTopDes;
    private ImageView upGradeCenter;
    private TextView upGradeBottomDes;
    private RelativeLayout upGradeLayout;
    private DisplayImageOptions centerImageOptions;
    private SnowView snowView;
    private SnowViewVertical snowViewVertical;
    /**
     * Created in initSnowViews rather than onCreate, so enqueueEffect and nextEffect need
     * onCreateView to have run first.
     */
    private List<MsgData> effectQueue;//礼物特效
    private MeteorSurfaceView meteorView;
    /**
     * Built with a maximum of one stream in initSoundPool. releaseSoundPool sets it to null, and
     * playSound then skips playback.
     */
    private SoundPool soundPool;
    /**
     * Maps the keys playSound takes ("meteor", "moneygod") to the sample ids returned by
     * SoundPool.load.
     */
    private Map<String, Integer> soundIds;
    /**
     * The head is the chest on screen. nextChest either decrements the head's giftNum and shows it
     * again, or removes the head and shows the next one.
     */
    private List<Chest> chestQueue;//宝箱队列
    private Animation chestDropAnim;
    private Animation chestHintFadeAnim;
    /**
     * Surface used only by showGiftFlyImage. Its items never touch giftQueue or the group-stop
     * message, so single fly images run alongside group animations.
     */
    private FPSSurfaceView fpsSurfaceNonQueue;
    /**
     * Surface for the group animations of giftQueue's head. clearGiftGroup empties it once
     * MSG_STOP_GROUP_FRAME arrives.
     */
    private FPSSurfaceView giftFpsSurface;//下落动画画布
    /**
     * Target points for the current group animation. showGiftGroupAnim replaces them per gift, and
     * every spawn method reads them; showSequenceGifts indexes them one by one.
     */
    private List<SamplePoint> sprayPoints;
    /**
     * The head is the gift being animated. clearGiftGroup and nextGiftAnim remove it when its
     * animation ends, and onResume replays it after a stop.
     */
    private List<Gift> giftQueue;//需要显示的礼物队列
    /**
     * The application-wide disk cache, keyed by gift image URL. initGiftImages fills it ahead of
     * time so group animations find bitmaps without waiting.
     */
    private BitmapMemoryCache giftImageCache;
    /**
     * Gift id to image URL, loaded from GiftDao. It is reloaded whenever a requested id is missing
     * or has an empty URL.
     */
    private Map<String, String> giftImageUrls;
    /**
     * Start as the screen size in initGiftSurfaces. showGiftGroupAnim overwrites them with the
     * surface's measured size before each group animation.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Timer of showSequenceGifts that fires every 50 ms. It is set back to null when the points
     * run out, in showSnowGifts' last burst, and in onDestroy.
     */
    private Timer spawnTimer;
    private ImageView carouselBottom;
    private ImageView carouselTop;
    private ImageView carouselBig;
    private ImageView carouselXBig;
    private ImageView carouselFull;
    private GifView carouselGif;
    private BFestivalView bFestivalView;
    private FireworksView fireworksView;
    private CandyView candyView;
    private MTMatureView mtMatureView;
    /**
     * Created on the first showGuardStatePopup and reused later. updateGuardInfo dismisses it
     * after a successful refresh.
     */
    PopupWindow guardStatePopup;
    TextView guardStateText;
    /**
     * Remaining guard time of the current user's own slot, copied on an item click. tickGuardTime
     * lowers it by 60 once a minute while it is at least 60.
     */
    long guardTimeRemaining;
    private ActionListener roomCallback;
    private DrawCallback giftCallback;
    private RedPacketListener redPacketListener;
    /**
     * first is the screen width and second the height, as the x and y arithmetic throughout the
     * fragment uses them.
     */
    private Pair<Integer, Integer> screenSize;
    private String roomId;
    private String anchorId;
    private int anchorLevel;
    /**
     * Created in onCreate before any method that sends delayed messages. Several callbacks still
     * check it for null.
     */
    private MessageHandler handler;
    private DisplayImageOptions goldAvatarOptions;
    private DisplayImageOptions silverAvatarOptions;
    private TextView guardNameText;
    private RelativeLayout showAnimLayout;
    private RelativeLayout showAnimBtn;
    private RelativeLayout guardShowHorse;
    private RelativeLayout hideAnimBtn;
    private TextView guardAnimCount;
    private TextView guardAnimName;
    private TextView guardHideAnimCount;
    private RelativeLayout guardAllLayout;
    private RecyclerBaseAdapter<GuardVo> guardAdapter;
    /**
     * Set in onStop. onResume restarts the gift animation only when this is true and a gift is
     * queued, then clears it.
     */
    private boolean fragmentPaused = false;
    /**
     * Passed to CircleBitmapDisplayer in initImageOptions for the silver and gold avatar borders.
     */
    private final int guardSilverColor = -3282446;
    /**
     * Border color passed to CircleBitmapDisplayer for level-2 guards in the adapter.
     */
    private final int guardGoldColor = -72430;
    /**
     * Number of guard slots in the strip. It starts at 12 and is replaced by the server's "size"
     * field, and fillGuardPlaceholders pads the list up to it.
     */
    private int guardCount = 12;
    /**
     * Label shown next to the guard counts. It starts as the guard_guard string and is replaced by
     * the server's "name" field.
     */
    private String guardName = "";
    /**
     * Set when the target guard lies past the last visible item. GuardScrollListener then aligns
     * scrollTarget once scrolling goes idle.
     */
    private boolean scrollPending = false;
    private int scrollTarget = 0;
    /**
     * Inserted between guardType and priceType to build the SparseArray key in loadGuardPrices.
     * Example: guardType 1 and priceType 2 give "11002", stored under 11002.
     */
    private String guardMiddleCode = "100";
    /**
     * 数字对应的图片资源id
     */
    private int[] numberDrawables = new int[]{R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3, R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9};
    /**
     * A single instance shared by every digit view that createNumberImage builds.
     */
    private LinearLayout.LayoutParams numberLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Shared counter of the spawn methods. showSnowGifts counts it down to 0 to limit the
     * rise-and-burst rounds. showSequenceGifts counts it up as the index of the next point.
     */
    private int animCountdown = 20;
    /**
     * X of the current rising item in showSnowGifts. Its delayed burst reads the field before the
     * next launch picks a new value.
     */
    float snowX = 100.0F;
    /**
     * True while a full-view gift effect plays (carousel, fireworks, candy, mature, guard carousel
     * or avatar). checkGiftAnimMode leaves a carousel gift waiting at the head while it is set.
     */
    private boolean giftAnimBusy = false;
    private final int animDelayConst = 500;
    /**
     * The head is the banner on screen. showLuckyReward's 15-second hide calls nextLuckyReward,
     * which removes it.
     */
    private List<Chat2LuckyGift> luckyRewardQueue = new ArrayList<>();//幸运礼物队列
    /**
     * The head is the coin text on screen. The price_reward animation ends in hideMoneyDrop, which
     * advances this queue.
     */
    private List<Chat2LuckyGift> luckyMoneyQueue = new ArrayList<>();//幸运金币队列

    /**
     * Sent by whichever group-animation item finishes last. MessageHandler maps it to
     * clearGiftGroup, and onDestroy removes it.
     */
    private static final int MSG_STOP_GROUP_FRAME = 3;

    private void initSoundPool() {
        // With a maximum of one stream, a new play can stop a sound that is still playing instead
        // of mixing with it.
        soundPool = new SoundPool(1,//同时播放的流的最大数量
                AudioManager.STREAM_MUSIC,//流的类型
                0);//声音品质，0表示默认品质
        soundIds = new HashMap<>();

        // The pool loads the samples asynchronously. A play before loading finishes finds a valid
        // id but may play nothing.
        soundIds.put("meteor", soundPool.load(getActivity(), R.raw.meteor, 1));
        soundIds.put("moneygod", soundPool.load(getActivity(), R.raw.moneygod, 1));

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                Logger.log("音频池资源id为：", sampleId, "的资源装载完成");
                // Sample ids are compared with the number of registered sounds, so the final log
                // line shows when the load reports id 2.
                if (sampleId == soundIds.size()) {
                    Logger.log("加载声音池完成!");
                }
            }
        });
    }

    private void releaseSoundPool() {
        // The pool is released once and the field cleared, so later playSound calls skip playback
        // instead of using a released pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Called from showMeteor. Whether it plays depends on the "isPlayPool" setting checked in
     * playSound.
     */
    private void playMeteorSound() {
        playSound("meteor");
    }

    /**
     * Called only by playGiftCarousel for gift 258. It follows the same setting check as every
     * playSound call.
     */
    private void playMoneyGodSound() {
        playSound("moneygod");
    }

    /**
     * The three values travel as strings in the arguments Bundle. onCreate reads them back, and an
     * anchorLevel such as "S12" becomes 12 there.
     */
    public static ActShowFragment newInstance(String roomId, String anchorId, String anchorLevel) {
        ActShowFragment fragment = new ActShowFragment();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putString("anchorId", anchorId);
        args.putString("anchorLevel", anchorLevel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 流星特效，仅礼物类型为6时显示
     */
    private void showMeteor(int count, int duration, int giftType, boolean flag) {
        // Any giftType other than 6 leaves the meteor view untouched, while the group animation
        // still plays.
        if (giftType == 6) {
            try {
                playMeteorSound();
                meteorView.start(count, flag);
                meteorView.setVisibility(View.VISIBLE);
                // Cancelling the pending stop first lets the latest meteor run for its full
                // duration. Message 21 leads to stopMeteor, which hides the view.
                handler.removeMessages(21);
                handler.sendEmptyMessageDelayed(21, duration);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * 由目标点附近随机位置聚拢到目标点
     */
    private void showRainGifts(int fadeDuration, final Bitmap img, int minSize, int width, int height) {
        // Each target point gets one item. It starts off to the side at the same height and slides
        // horizontally onto its point over 1000 ms, then fades over fadeDuration.
        Random random = new Random();
        for (int i = 0; i < sprayPoints.size(); i++) {
            final SimpleAnimationItem item = new SimpleAnimationItem();
            float pointX = sprayPoints.get(i).x;
            float pointY = sprayPoints.get(i).y;
            // Points right of the screen center start 0 to 299 px further right, the others 0 to
            // 299 px further left. On a 1080 px screen a point at x 800 starts between 800 and
            // 1099.
            float startX = pointX - screenSize.first / 2 > 0.0F ? random.nextInt(300) + pointX : pointX - random.nextInt(300);
            item.bindTarget(new BitmapTarget(img).setBounds(minSize, minSize, width, height)).reset().setPosition(startX, pointY)
                    .moveTo(1000L, sprayPoints.get(i).x, sprayPoints.get(i).y).fadeTo(fadeDuration, 0.0F).addEndCallback(new Callback() {
                @Override
                public void call() {
                    giftFpsSurface.removeChild(item);
                    // Only the callback that empties the surface schedules the stop. Removing the
                    // pending message first leaves at most one MSG_STOP_GROUP_FRAME waiting, which
                    // clearGiftGroup handles after 1000 ms.
                    if (giftFpsSurface.getChildrenSize() < 1 && handler != null) {
                        handler.removeMessages(MSG_STOP_GROUP_FRAME);
                        handler.sendEmptyMessageDelayed(MSG_STOP_GROUP_FRAME, 1000L);
                    }
                }
            }).start();
            giftFpsSurface.addChild(item);
        }
    }

    /**
     * 按礼物数量选择组合图形并播放
     */
    private void showGiftGroupAnim(Bitmap bitmap, int num, int giftType) {
        // Picks a point shape and a spawn style from the gift count, starts the surface and plays
        // a meteor with it. An exception drops the queue head and goes on to the next gift, so a
        // broken gift cannot block giftQueue.
        try {
            // This value goes only into the log line below.
            float density = DisplayUtils.dpToPx(bitmap.getWidth(), getActivity());
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The measured surface size replaces the screen-size defaults used by the spawn
            // methods.
            surfaceWidth = giftFpsSurface.getWidth();
            surfaceHeight = giftFpsSurface.getHeight();
            int centerX = screenSize.first / 2;
            int dp135 = CollectionUtil.dp2px(getActivity(), 135.0F);
            CollectionUtil.dp2px(getActivity(), 75.0F);
            int minSize = CollectionUtil.dp2px(getActivity(), 26.0F);
            // Shapes by count: below 66 a rectangle of 30 points, below 99 layered hearts, below
            // 520 a pentagram, below 999 segmented points, below 9999 a four-part figure, and from
            // 9999 up three hearts at different places and sizes.
            if (num < 66) {
                sprayPoints = PathPointGenerator.rectanglePoints(screenSize.first / 4,
                        CollectionUtil.dp2px(getActivity(), 50.0F), screenSize.first * 3 / 4,
                        CollectionUtil.dp2px(getActivity(), 210.0F), 30);
            } else if (num < 99) {
                sprayPoints = PathPointGenerator.buildLayeredHeartPoints(centerX, CollectionUtil.dp2px(getActivity(), 230.0F),
                        CollectionUtil.dp2px(getActivity(), 50.0F), 0.01F, 40, 0);
            } else if (num < 520) {
                sprayPoints = PathPointGenerator.pentagramPoints(centerX, CollectionUtil.dp2px(getActivity(), 240.0F),
                        CollectionUtil.dp2px(getActivity(), 125.0F), 70);
            } else if (num < 999) {
                sprayPoints = PathPointGenerator.buildSegmentedPoints(screenSize.first / 3
                        + CollectionUtil.dp2px(getActivity(), 20.0F), dp135,
                        CollectionUtil.dp2px(getActivity(), 30.0F), 0.01F, 40);
            } else if (num < 9999) {
                sprayPoints = PathPointGenerator.buildFourPartPoints(screenSize.first / 3
                        + CollectionUtil.dp2px(getActivity(), 25.0F),
                        CollectionUtil.dp2px(getActivity(), 105.0F),
                        CollectionUtil.dp2px(getActivity(), 20.0F), 0.01F, 25,
                        CollectionUtil.dp2px(getActivity(), 40.0F));
            } else {
                sprayPoints = PathPointGenerator.heartPoints(screenSize.first / 4,
                        CollectionUtil.dp2px(getActivity(), 185.0F),
                        CollectionUtil.dp2px(getActivity(), 20.0F), 0.01F, 18, 60);
                int rightX = screenSize.first * 3 / 4;
                int rightY = CollectionUtil.dp2px(getActivity(), 155.0F);
                int rightRadius = CollectionUtil.dp2px(getActivity(), 10.0F);
                // In the top branch, points of a smaller right heart and a larger middle heart
                // join the first heart's points, so one sprayPoints list holds all three.
                sprayPoints.addAll(PathPointGenerator.heartPoints(rightX, rightY, rightRadius, 0.01F, 8, 30));
                int middleX = screenSize.first / 2;
                int middleY = CollectionUtil.dp2px(getActivity(), 80.0F);
                int middleRadius = CollectionUtil.dp2px(getActivity(), 40.0F);
                sprayPoints.addAll(PathPointGenerator.heartPoints(middleX, middleY, middleRadius, 0.01F, 36, 15));
            }
            Logger.log(width, height, density, screenSize.first, screenSize.second, sprayPoints.size());
            giftFpsSurface.start();
            // These bounds differ from the shape bounds. A count of 99 uses pentagram points with
            // the 300 ms scatter, and counts 999 to 1313 use four-part points with the
            // rise-and-burst style.
            if (num < 66) {
                showRainGifts(500, bitmap, minSize, width, height);
                showMeteor(1, 3000, giftType, true);
            } else if (num < 100) {
                showScatterGifts(300, bitmap, minSize, width, height);
                showMeteor(1, 3000, giftType, false);
            } else if (num < 520) {
                showScatterGifts(1000, bitmap, minSize, width, height);
                showMeteor(2, 3000, giftType, false);
            } else if (num < 999) {
                flyGiftUpAndPulse(bitmap, minSize, width, height);
                showMeteor(3, 3000, giftType, false);
            } else if (num < 1314) {
                // Five rise-and-burst rounds for counts 999 to 1313. Counts of 9999 and up get ten
                // rounds and end with side rain instead of fly-up.
                animCountdown = 5;
                showSnowGifts(false, bitmap, minSize, width, height);
                showMeteor(6, 8000, giftType, false);
            } else if (num < 9999) {
                // The sequence style uses animCountdown as the index of the next point, so it
                // starts from 0.
                animCountdown = 0;
                showSequenceGifts(0, bitmap, minSize, width, height);
                showMeteor(10, 8500, giftType, false);
            } else {
                animCountdown = 10;
                showSnowGifts(true, bitmap, minSize, width, height);
                showMeteor(35, 15000, giftType, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Drops the gift that failed and starts the next head, if any, so the queue keeps
            // moving.
            if (giftQueue.size() > 0) {
                giftQueue.remove(0);
            }
            if (giftQueue.size() > 0) {
                checkGiftAnimMode(giftQueue.get(0));
            }
            Logger.error("显示组数动画失败", e.getMessage());
        }
    }

    /**
     * 从底部中间飞起，再散开到各目标点
     */
    private void flyGiftUp(final Bitmap img, int minSize, int width, int height) {
        // Each item rises from the bottom center with a back-in-out ease. It then moves to its
        // target point over 1000 ms, waits 800 ms and fades out over 1000 ms. The callback that
        // empties the surface schedules the group stop.
        for (int i = 0; i < sprayPoints.size(); i++) {
            final SimpleAnimationItem item = new SimpleAnimationItem();
            item.bindTarget(new BitmapTarget(img).setBounds(minSize, minSize, width, height))
                    .reset()
                    .setPosition((float) (surfaceWidth / 2), (float) surfaceHeight)
                    .moveTo(800L, CollectionUtil.dp2px(getActivity(), 135.0F), Ease.BACK_IN_OUT)
                    .moveTo(1000L, sprayPoints.get(i).x, sprayPoints.get(i).y).delay(800L).fadeTo(1000L, 0.0F).addEndCallback(new Callback() {
                @Override
                public void call() {
                    giftFpsSurface.removeChild(item);
                    if (giftFpsSurface.getChildrenSize() < 1 && handler != null) {
                        handler.removeMessages(MSG_STOP_GROUP_FRAME);
                        handler.sendEmptyMessageDelayed(MSG_STOP_GROUP_FRAME, 1000L);
                    }
                }
            }).start();
            giftFpsSurface.addChild(item);
        }
    }

    /**
     * The name is put into the luckyGiftReward_explain1 format string. hasReward picks the larger
     * text sizes: 18 and 24 sp instead of 16 and 21 sp.
     */
    private void showLuckyRewardText(String nickName, String reward, boolean hasReward) {
        try {
            String nameString = String.format(getString(R.string.luckyGiftReward_explain1), nickName);
            luckyNameText.setText(nameString);
            luckyRewardText.setText(reward);
            if (hasReward) {
                luckyNameText.setTextSize(18.0F);
                luckyRewardText.setTextSize(24.0F);
                luckyHint1Text.setTextSize(24.0F);
                luckyHint2Text.setTextSize(24.0F);
            } else {
                luckyNameText.setTextSize(16.0F);
                luckyRewardText.setTextSize(21.0F);
                luckyHint1Text.setTextSize(21.0F);
                luckyHint2Text.setTextSize(21.0F);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }

    /**
     * 从一点向四周炸开
     *
     * @param chain  结束后是否继续下一段动画
     * @param count  数量
     * @param radius 扩散幅度
     * @param toRain 下一段是否为两侧喷射
     */
    private void showFallingGifts(boolean chain, int count, int radius, float x, boolean toRain, final Bitmap img, final int minSize, final int width, final int height) {
        // Every item starts at the same point with spin and angle derived from its index, so the
        // burst spreads in a fixed pattern scaled by radius. Items remove themselves on loop,
        // leaving the surface, or ending, and never schedule the group stop.
        for (int i = 0; i < count; i++) {
            final SimpleAnimationItem item = new SimpleAnimationItem();
            // For i = 1 and radius 5: spin is cos(6) × 5 ≈ 4.80, and angle is -45 + sin(6) × 5 ≈
            // -46.4.
            item.bindTarget(new BitmapTarget(img).setBounds(minSize, minSize, width, height))
                    .anchorCenter()
                    .setPosition(x, surfaceHeight / 2).setRecycle(false)
                    .setSpin((float) (Math.cos(i * 6) * radius))
                    .setAngle((float) (-45.0 + Math.sin(i * 6) * radius)).addLoopCallback(new Callback() {
                @Override
                public void call() {
                    giftFpsSurface.removeChild(item);
                }
            }).addOutCallback(new Callback() {
                @Override
                public void call() {
                    giftFpsSurface.removeChild(item);
                }
            }).addEndCallback(new Callback() {
                @Override
                public void call() {
                    giftFpsSurface.removeChild(item);
                }
            }).start();
            giftFpsSurface.addChild(item);
        }
        // Only a chained burst leads on, 2000 ms later, to either chained side rain or the fly-up
        // onto the points. Both next stages can schedule the stop that ends the group.
        if (chain) {
            if (toRain) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGiftRain(true, true, 0, 20, img, minSize, width, height);
                    }
                }, 2000L);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flyGiftUp(img, minSize, width, height);
                    }
                }, 2000L);
            }
        }
    }

    /**
     * 从底部升起后炸开，按 animCountdown 重复
     */
    private void showSnowGifts(final boolean toRain, final Bitmap img, final int minSize, final int width, final int height) {
        // The launch x is random in the middle half of the surface. On a 1080 px surface it lies
        // between 270 and 810.
        snowX = new SnowRandom().nextFloatBetween(surfaceWidth / 4, surfaceWidth * 3 / 4);

        final SimpleAnimationItem item = new SimpleAnimationItem();
        item.bindTarget(new BitmapTarget(img).setBounds(minSize, minSize, width, height))
                .anchorCenter().setPosition(snowX, surfaceHeight)
                .setRecycle(false).setSpin((float) Math.random() * 2.0F).setAngle((float) (-70.0 + Math.random() * 15.0)).start();
        giftFpsSurface.addChild(item);
        // Counts down the rounds. With a start of 5 this round leaves 4, and the last launch
        // brings it to 0.
        animCountdown--;
        // After 1200 ms the riser is removed and a 25-item burst appears at snowX. While rounds
        // remain, the burst is unchained and another launch follows. When the count hits 0, the
        // final burst is chained to the next stage. A start of 5 gives four plain bursts and one
        // chained burst.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int radius = (int) new SnowRandom().nextFloatBetween(4.0F, 10.0F);

                giftFpsSurface.removeChild(item);
                if (animCountdown > 0) {
                    showFallingGifts(false, 25, radius, snowX, toRain, img, minSize, width, height);
                    showSnowGifts(toRain, img, minSize, width, height);
                } else {
                    // Cancels any sequence timer that is still running, so it cannot keep adding
                    // items during the final stage.
                    if (spawnTimer != null) {
                        spawnTimer.cancel();
                        spawnTimer = null;
                    }
                    showFallingGifts(true, 25, radius, snowX, toRain, img, minSize, width, height);
                }
            }
        }, 1200L);
    }

    /**
     * 从屏幕两侧底部喷射
     *
     * @param chain 结束后是否继续聚拢动画
     * @param side  0：两侧，奇数：左侧，偶数：右侧
     * @param total 每侧数量
     */
    private void showGiftRain(final boolean chain, boolean isFlip, int side, int total, final Bitmap img, final int minSize, final int width, final int height) {
        // side 0 fires from both bottom corners, odd values only from the left, and even non-zero
        // values only from the right, with total items per side. Launch angles come from
        // randomAngle, so taller screens shoot more steeply.
        for (int i = 0; i < total; i++) {
            if (side == 0 || side % 2 != 0) {
                final SimpleAnimationItem item1 = new SimpleAnimationItem();
                item1.bindTarget(new BitmapTarget(img).setBounds(minSize, minSize, width, height))
                        .anchorCenter().setPosition(0.0F, surfaceHeight)
                        .setRecycle(false).setSpin((float) (15.0 + Math.random() * 7.0)).setAngle(randomAngle()).addOutCallback(new Callback() {
                    @Override
                    public void call() {
                        giftFpsSurface.removeChild(item1);
                        // With chain set, these items never schedule the group stop. The gather
                        // stage started below ends the group instead.
                        if (giftFpsSurface.getChildrenSize() < 1 && !chain && handler != null) {
                            handler.removeMessages(MSG_STOP_GROUP_FRAME);
                            handler.sendEmptyMessageDelayed(MSG_STOP_GROUP_FRAME, 1000L);
                        }
                    }
                }).start();
                giftFpsSurface.addChild(item1);
            }
            if (side == 0 || side % 2 == 0) {
                final SimpleAnimationItem item2 = new SimpleAnimationItem();
                item2.bindTarget(new BitmapTarget(img).setBounds(minSize, minSize, width, height))
                        .anchorCenter().setPosition(surfaceWidth, surfaceHeight)
                        .setRecycle(false).setSpin((float) (15.0 + Math.random() * 7.0)).setAngle(randomAngle()).addLoopCallback(new Callback() {
                    @Override
                    public void call() {
                        giftFpsSurface.removeChild(item2);
                        if (giftFpsSurface.getChildrenSize() < 1 && !chain && handler != null) {
                            handler.removeMessages(MSG_STOP_GROUP_FRAME);
                            handler.sendEmptyMessageDelayed(MSG_STOP_GROUP_FRAME, 1000L);
                        }
                    }
                }).start();
                giftFpsSurface.addChild(item2);
            }
        }
        // After 2000 ms the items gather from the sides onto the points with a 2000 ms fade, and
        // that gather's callbacks schedule the stop.
        if (chain) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRainGifts(2000, img, minSize, width, height);
                }
            }, 2000L);
        }
    }

    /**
     * 逐个从底部飞出到各目标点，由定时器依次触发
     */
    private void showSequenceGifts(int index, final Bitmap img, final int minSize, final int width, final int height) {
        // Each call launches a single item toward sprayPoints[index] along a curve whose sign
        // alternates with the index parity. The first call also creates the 50 ms timer that
        // launches the remaining indexes.
        final SimpleAnimationItem item = new SimpleAnimationItem();
        item.bindTarget(new BitmapTarget(img).setBounds(minSize, minSize, width, height)).reset()
                .setPosition((float) (surfaceWidth / 2 - minSize / 2), (float) surfaceHeight)
                .moveTo(800L, surfaceWidth / 2 - minSize / 2, 0.0F, index % 2 == 0 ? 120.0F : -120.0F)
                .moveTo(600L, sprayPoints.get(index).x, sprayPoints.get(index).y)
                .delay((sprayPoints.size() - index) * 60 + 1400).delay(1000L).fadeTo(1000L, 0.0F).addEndCallback(new Callback() {
            @Override
            public void call() {
                giftFpsSurface.removeChild(item);
                if (giftFpsSurface.getChildrenSize() < 1 && handler != null) {
                    handler.removeMessages(MSG_STOP_GROUP_FRAME);
                    // The sequence waits 2000 ms after its last item before clearing, unlike the
                    // 1000 ms of the other styles.
                    handler.sendEmptyMessageDelayed(MSG_STOP_GROUP_FRAME, 2000L);
                }
            }
        }).start();
        giftFpsSurface.addChild(item);
        // After this, animCountdown is the index the timer launches next. The first call, with
        // index 0, leaves it at 1.
        animCountdown++;
        if (spawnTimer == null) {
            spawnTimer = new Timer();
            // The task runs on the Timer's own thread, not the main thread. It launches one index
            // per tick until the count reaches the number of points, then cancels and clears the
            // timer.
            spawnTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (animCountdown < sprayPoints.size()) {
                        showSequenceGifts(animCountdown, img, minSize, width, height);
                    } else if (spawnTimer != null) {
                        spawnTimer.cancel();
                        spawnTimer = null;
                    }
                }
            }, 0L, 50L);
        }
    }

    /**
     * 飞到目标点后中间部分反复缩放
     */
    private void flyGiftUpAndPulse(Bitmap img, int minSize, int width, int height) {
        // Items fly up as in flyGiftUp. After 200 ms at their points they pulse seven times (60 ms
        // up, 100 ms hold, 400 ms back, 560 ms per pulse), then fade over 1000 ms.
        for (int i = 0; i < sprayPoints.size(); i++) {
            // Only indexes 8 to 97 grow to 1.5×. The rest pulse at 1.0, which keeps their size.
            float scale = i > 7 && i < 98 ? 1.5F : 1.0F;
            final SimpleAnimationItem item = new SimpleAnimationItem();
            item.bindTarget(new BitmapTarget(img).setBounds(minSize, minSize, width, height)).reset()
                    .setPosition((float) (surfaceWidth / 2), (float) surfaceHeight)
                    .moveTo(800L, CollectionUtil.dp2px(getActivity(), 135.0F), Ease.BACK_IN_OUT)
                    .moveTo(1000L, sprayPoints.get(i).x, sprayPoints.get(i).y).delay(200L)
                    .scaleTo(60L, scale, scale).delay(100L).scaleTo(400L, 1.0F, 1.0F)
                    .scaleTo(60L, scale, scale).delay(100L).scaleTo(400L, 1.0F, 1.0F)
                    .scaleTo(60L, scale, scale).delay(100L).scaleTo(400L, 1.0F, 1.0F)
                    .scaleTo(60L, scale, scale).delay(100L).scaleTo(400L, 1.0F, 1.0F)
                    .scaleTo(60L, scale, scale).delay(100L).scaleTo(400L, 1.0F, 1.0F)
                    .scaleTo(60L, scale, scale).delay(100L).scaleTo(400L, 1.0F, 1.0F)
                    .scaleTo(60L, scale, scale).delay(100L).scaleTo(400L, 1.0F, 1.0F)
                    .fadeTo(1000L, 0.0F)
                    .addEndCallback(new Callback() {
                @Override
                public void call() {
                    giftFpsSurface.removeChild(item);
                    if (giftFpsSurface.getChildrenSize() < 1 && handler != null) {
                        handler.removeMessages(MSG_STOP_GROUP_FRAME);
                        handler.sendEmptyMessageDelayed(MSG_STOP_GROUP_FRAME, 1000L);
                    }
                }
            }).start();
            giftFpsSurface.addChild(item);
        }
    }

    /**
     * Chest types (5, 8, 9 and 10) show the closed box dropping in. The drop chain ends with the
     * explain image, and a tap then leads to the open dialog. Any other type is a won prize: the
     * prize image and the open box of boxType show while the hint slides, and 2 s after that
     * nextChest advances on its own.
     */
    private void showChest(Chest chest) {
        chestLayout.setVisibility(View.VISIBLE);
        showChestCount(chest.giftNum);
        chestGiftText.setVisibility(View.GONE);
        chestGiftImage.setVisibility(View.VISIBLE);
        if (isChest(chest.giftType)) {
            setChestImages(chest.giftType, false);
            chestBigImage.startAnimation(chestDropAnim);
        } else {
            // The disk cache is checked first. A miss falls back to ImageLoader, which fills
            // chestGiftImage once the download completes.
            if (MelritiaApplication.getInstance().diskCache.get(chest.prizeImageUrl) != null) {
                chestGiftImage.setImageBitmap(MelritiaApplication.getInstance().diskCache.get(chest.prizeImageUrl));
            } else {
                ImageLoader.getInstance().displayImage(chest.prizeImageUrl, chestGiftImage);
            }
            setChestImages(chest.boxType, true);
            chestHintLayout.setVisibility(View.VISIBLE);
            chestHintDownAnim.start();
        }
    }

    /**
     * 开宝箱后扣减次数，没有剩余次数时扣减金币
     */
    private void decreaseChestCount(String uid, int giftType) {
        try {
            // Uses the count stored under the chest type. With a count left, it drops by one. Otherwise 10
            // 000 is taken from the locally stored gold, but only when at least 10 000 is there.
            // Example: count 0 and gold 25 000 leave gold 15 000. The count is written back even
            // when unchanged.
            int count = MemberPrefs.getInstance(getContext()).getBackpackTool(uid, giftType);
            if (count > 0) {
                count--;
            } else {
                long gold = getGold();
                if (gold >= 10000L) {
                    UserInfoPrefs.getInstance(getActivity()).putLong("newGold", gold - 10000L);
                }
            }
            MemberPrefs.getInstance(getContext()).setBackpackTool(uid, giftType, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从屏幕随机位置移动到各目标点
     */
    private void showScatterGifts(int delay, Bitmap img, int minSize, int width, int height) {
        // Each item starts at a random spot inside the middle 80% of the screen. On a 1080 × 1920
        // screen x lies in 108..972 and y in 192..1728. It moves to its point over 1500 ms, waits
        // delay ms, then fades.
        for (int i = 0; i < sprayPoints.size(); i++) {
            final SimpleAnimationItem item = new SimpleAnimationItem();
            float startX = new SnowRandom()
                    .nextFloatBetween(screenSize.first / 10, screenSize.first * 9 / 10);
            float startY = new SnowRandom()
                    .nextFloatBetween(screenSize.second / 10, screenSize.second * 9 / 10);
            item.bindTarget(new BitmapTarget(img).setBounds(minSize, minSize, width, height)).reset().setPosition(startX, startY)
                    .moveTo(1500L, sprayPoints.get(i).x, sprayPoints.get(i).y).delay(delay).fadeTo(1000L, 0.0F).addEndCallback(new Callback() {
                @Override
                public void call() {
                    giftFpsSurface.removeChild(item);
                    if (giftFpsSurface.getChildrenSize() < 1 && handler != null) {
                        handler.removeMessages(MSG_STOP_GROUP_FRAME);
                        handler.sendEmptyMessageDelayed(MSG_STOP_GROUP_FRAME, 1000L);
                    }
                }
            }).start();
            giftFpsSurface.addChild(item);
        }
    }

    /**
     * Shows the head of luckyRewardQueue. The reward line reads "<gold>金币" in both cases; only the
     * text size and the frame set differ.
     */
    private void showLuckyReward(Chat2LuckyGift gift) {
        try {
            // A prizeValType of 1 selects the larger text here. In showLuckyRewardAnim it also
            // selects the act_5 frames and the higher bottom padding.
            if (1 == gift.getPrizeValType()) {
                showLuckyRewardText(gift.getUserName(), gift.getPrizeGold() + "金币", true);
            } else {
                showLuckyRewardText(gift.getUserName(), gift.getPrizeGold() + "金币", false);
            }
            showLuckyRewardAnim(gift, false);
            luckyRewardLayout.setVisibility(View.VISIBLE);
            // The banner hides itself 15 s later through hideLuckyReward, which also advances the
            // queue. The queue moves on only through this post.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLuckyReward();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 15000L);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 按礼物id播放对应的帧动画
     */
    private void playGiftCarousel(String giftId) {
        // Marks a gift animation as busy, then shows the view and animation chosen by the gift id.
        // The playGiftEffect delay ends it through clearCarouselAnim. Resource-based cases cast
        // getDrawable to AnimationDrawable, so their drawables must be animation lists.
        giftAnimBusy = true;
        carouselBig.setVisibility(View.GONE);
        carouselXBig.setVisibility(View.GONE);
        carouselFull.setVisibility(View.GONE);
        if ("23".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.VISIBLE);
            carouselTop.setImageResource(R.drawable.bg_animal_ferriswheel);
            // The ferris-wheel background turns with a linear interpolator while the GIF plays
            // over it.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_center);
            animation.setInterpolator(new LinearInterpolator());
            carouselTop.startAnimation(animation);
            carouselGif.setMovieResource(R.raw.animal_motianlun);
        } else if ("1".equals(giftId)) {
            carouselBottom.setVisibility(View.VISIBLE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            carouselBottom.setImageResource(R.drawable.list_love_bg);
            carouselTop.setImageResource(R.drawable.list_love);
            AnimationDrawable drawable = (AnimationDrawable) carouselTop.getDrawable();
            ((AnimationDrawable) carouselBottom.getDrawable()).start();
            drawable.start();
        } else if ("135".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            carouselTop.setImageResource(R.drawable.list_candle_rose);
            ((AnimationDrawable) carouselTop.getDrawable()).start();
        } else if ("9".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.GONE);
            carouselGif.setVisibility(View.GONE);
            carouselBig.setVisibility(View.GONE);
            carouselXBig.setVisibility(View.VISIBLE);
            carouselFull.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselXBig.setImageDrawable(drawable);
            // One-shot frame lists stop on their last frame instead of looping until
            // clearCarouselAnim hides the view.
            drawable.setOneShot(true);
            drawable.start();
        } else if ("12".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.GONE);
            carouselGif.setVisibility(View.GONE);
            carouselBig.setVisibility(View.GONE);
            carouselXBig.setVisibility(View.VISIBLE);
            carouselFull.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselXBig.setImageDrawable(drawable);
            drawable.setOneShot(true);
            drawable.start();
        } else if ("67".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.GONE);
            carouselGif.setVisibility(View.VISIBLE);
            carouselGif.setMovieResource(R.raw.animal_egg);
        } else if ("149".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            carouselTop.setImageResource(R.drawable.list_anim_wheat);
            ((AnimationDrawable) carouselTop.getDrawable()).start();
        } else if ("151".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            carouselTop.setImageResource(R.drawable.list_anim_isle);
            ((AnimationDrawable) carouselTop.getDrawable()).start();
        } else if ("156".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.GONE);
            carouselGif.setVisibility(View.GONE);
            carouselBig.setVisibility(View.VISIBLE);
            carouselBig.setImageResource(R.drawable.list_anim_battleship);
            ((AnimationDrawable) carouselBig.getDrawable()).start();
        } else if ("158".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            carouselTop.setImageResource(R.drawable.list_anim_valentine);
            ((AnimationDrawable) carouselTop.getDrawable()).start();
        } else if ("160".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselTop.setImageDrawable(drawable);
            drawable.start();
        } else if ("161".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselTop.setImageDrawable(drawable);
            drawable.start();
        } else if ("163".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselTop.setImageDrawable(drawable);
            drawable.setOneShot(false);
            drawable.start();
        } else if ("164".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselTop.setImageDrawable(drawable);
            drawable.setOneShot(false);
            drawable.start();
        } else if ("166".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselTop.setImageDrawable(drawable);
            drawable.start();
        } else if ("167".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselTop.setImageDrawable(drawable);
            drawable.start();
        } else if ("171".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselTop.setImageDrawable(drawable);
            drawable.setOneShot(false);
            drawable.start();
        } else if ("172".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.GONE);
            carouselGif.setVisibility(View.GONE);
            carouselFull.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselFull.setImageDrawable(drawable);
            drawable.start();
        } else if ("168".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.GONE);
            carouselGif.setVisibility(View.GONE);
            carouselFull.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselFull.setImageDrawable(drawable);
            drawable.setOneShot(false);
            drawable.start();
        } else if ("176".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            carouselFull.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselTop.setImageDrawable(drawable);
            drawable.setOneShot(false);
            drawable.start();
        } else if ("182".equals(giftId)) {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.VISIBLE);
            carouselGif.setVisibility(View.GONE);
            carouselBig.setVisibility(View.GONE);
            carouselFull.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselTop.setImageDrawable(drawable);
            drawable.start();
        } else if (!"184".equals(giftId) && !"185".equals(giftId) && !"186".equals(giftId)) {
            if ("187".equals(giftId)) {
                carouselBottom.setVisibility(View.GONE);
                carouselTop.setVisibility(View.VISIBLE);
                carouselGif.setVisibility(View.GONE);
                carouselBig.setVisibility(View.GONE);
                carouselXBig.setVisibility(View.GONE);
                carouselFull.setVisibility(View.GONE);
                AnimationDrawable drawable = loadGiftFrames(giftId);
                carouselTop.setImageDrawable(drawable);
                drawable.setOneShot(false);
                drawable.start();
            } else if ("192".equals(giftId)) {
                carouselBottom.setVisibility(View.GONE);
                carouselTop.setVisibility(View.GONE);
                carouselGif.setVisibility(View.GONE);
                carouselBig.setVisibility(View.GONE);
                carouselXBig.setVisibility(View.VISIBLE);
                carouselFull.setVisibility(View.GONE);
                AnimationDrawable drawable = loadGiftFrames(giftId);
                carouselXBig.setImageDrawable(drawable);
                drawable.start();
            } else if ("195".equals(giftId)) {
                carouselBottom.setVisibility(View.GONE);
                carouselTop.setVisibility(View.GONE);
                carouselGif.setVisibility(View.GONE);
                carouselBig.setVisibility(View.GONE);
                carouselXBig.setVisibility(View.VISIBLE);
                carouselFull.setVisibility(View.GONE);
                AnimationDrawable drawable = loadGiftFrames(giftId);
                carouselXBig.setImageDrawable(drawable);
                drawable.start();
            } else if (!"198".equals(giftId) && !"197".equals(giftId) && !"196".equals(giftId)) {
                if ("208".equals(giftId)) {
                    carouselBottom.setVisibility(View.GONE);
                    carouselTop.setVisibility(View.GONE);
                    carouselGif.setVisibility(View.GONE);
                    carouselBig.setVisibility(View.GONE);
                    carouselXBig.setVisibility(View.VISIBLE);
                    carouselFull.setVisibility(View.GONE);
                    AnimationDrawable drawable = loadGiftFrames(giftId);
                    carouselXBig.setImageDrawable(drawable);
                    drawable.start();
                } else if ("253".equals(giftId)) {
                    carouselBottom.setVisibility(View.GONE);
                    carouselTop.setVisibility(View.VISIBLE);
                    carouselGif.setVisibility(View.GONE);
                    carouselBig.setVisibility(View.GONE);
                    carouselXBig.setVisibility(View.GONE);
                    carouselFull.setVisibility(View.GONE);
                    AnimationDrawable drawable = loadGiftFrames(giftId);
                    carouselTop.setImageDrawable(drawable);
                    drawable.setOneShot(true);
                    drawable.start();
                } else if ("258".equals(giftId)) {
                    carouselBottom.setVisibility(View.GONE);
                    carouselTop.setVisibility(View.GONE);
                    carouselGif.setVisibility(View.GONE);
                    carouselBig.setVisibility(View.GONE);
                    carouselXBig.setVisibility(View.VISIBLE);
                    carouselFull.setVisibility(View.GONE);
                    // This is the only carousel case that plays a sound, and only when the sound
                    // setting allows it.
                    playMoneyGodSound();
                    AnimationDrawable drawable = loadGiftFrames(giftId);
                    carouselXBig.setImageDrawable(drawable);
                    drawable.setOneShot(true);
                    drawable.start();
                } else if ("213".equals(giftId) || "221".equals(giftId) || "222".equals(giftId) || "223".equals(giftId)
                        || "224".equals(giftId) || "228".equals(giftId) || "238".equals(giftId) || "239".equals(giftId)
                        || "245".equals(giftId) || "246".equals(giftId) || "254".equals(giftId) || "255".equals(giftId)
                        || "256".equals(giftId) || "257".equals(giftId) || "259".equals(giftId) || "260".equals(giftId)
                        || "261".equals(giftId) || "271".equals(giftId) || "272".equals(giftId)) {
                    carouselBottom.setVisibility(View.GONE);
                    carouselTop.setVisibility(View.GONE);
                    carouselGif.setVisibility(View.GONE);
                    carouselBig.setVisibility(View.GONE);
                    carouselXBig.setVisibility(View.VISIBLE);
                    carouselFull.setVisibility(View.GONE);
                    AnimationDrawable drawable = loadGiftFrames(giftId);
                    carouselXBig.setImageDrawable(drawable);
                    drawable.setOneShot(true);
                    drawable.start();
                }
            } else {
                carouselBottom.setVisibility(View.GONE);
                carouselTop.setVisibility(View.GONE);
                carouselGif.setVisibility(View.GONE);
                carouselBig.setVisibility(View.GONE);
                carouselXBig.setVisibility(View.VISIBLE);
                carouselFull.setVisibility(View.GONE);
                AnimationDrawable drawable = loadGiftFrames(giftId);
                carouselXBig.setImageDrawable(drawable);
                drawable.start();
            }
        } else {
            carouselBottom.setVisibility(View.GONE);
            carouselTop.setVisibility(View.GONE);
            carouselGif.setVisibility(View.GONE);
            carouselBig.setVisibility(View.GONE);
            carouselXBig.setVisibility(View.VISIBLE);
            carouselFull.setVisibility(View.GONE);
            AnimationDrawable drawable = loadGiftFrames(giftId);
            carouselXBig.setImageDrawable(drawable);
            drawable.start();
        }
    }

    /**
     * 从本地礼物目录读取图片组成帧动画，部分礼物有额外的重复帧
     */
    private AnimationDrawable loadGiftFrames(String giftId) {
        // Builds a frame animation from the files in filesDir/gift/gift_<id>/, taken in the order
        // the listing returns them. Per-id rules set the frame times, and some ids add repeated or
        // reversed runs of earlier frames. The returned drawable may be empty if no file decodes.
        AnimationDrawable drawable = new AnimationDrawable();
        List list = SdcardFileUtils.listLogFiles(getActivity().getFilesDir() + "/gift/gift_" + giftId + "/");
        Logger.log(list.size(), giftId);
        // inJustDecodeBounds is switched back off below before any decode, so it has no effect on
        // the decodes that follow.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Ids 208, 213, 221, 271 and 272 request ARGB_8888, with alpha. All others request
        // RGB_565, which has no alpha and uses half the memory per pixel.
        if (!"208".equals(giftId) && !"213".equals(giftId) && !"221".equals(giftId) && !"271".equals(giftId) && !"272".equals(giftId)) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        // Ids outside this list decode at inSampleSize 2, half the width and height and a quarter
        // of the pixels. Listed ids keep full resolution.
        if (!"176".equals(giftId) && !"182".equals(giftId) && !"184".equals(giftId) && !"185".equals(giftId) && !"186".equals(giftId)
                && !"208".equals(giftId) && !"213".equals(giftId) && !"221".equals(giftId) && !"222".equals(giftId) && !"223".equals(giftId)
                && !"224".equals(giftId) && !"228".equals(giftId) && !"271".equals(giftId) && !"272".equals(giftId)) {
            options.inSampleSize = 2;
            Logger.log("options");
        }
        options.inJustDecodeBounds = false;
        for (int i = 0; i < list.size(); i++) {
            Logger.log(list.get(i));
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFileLoader.decodeBitmapFromFile((String) list.get(i), options);
                Logger.log("bitmap", bitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Logger.log("getImageList", e.getMessage());
            }
            if (bitmap != null) {
                // Indexes passed to getFrame count frames already in the drawable, including
                // repeats added earlier, not file positions. For 160: file 0 runs 200 ms and file
                // 1 500 ms. File 2 adds 200 ms, then six pairs of frame 1 (500 ms) and a new copy
                // of file 2 (200 ms). Files after that run 200 ms each.
                if ("160".equals(giftId)) {
                    if (i == 0) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 200);
                    } else if (i == 1) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 500);
                    } else {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 200);
                        if (i == 2) {
                            Drawable frame = drawable.getFrame(1);
                            for (int j = 0; j < 6; j++) {
                                drawable.addFrame(frame, 500);
                                drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 200);
                            }
                        }
                    }
                } else if ("161".equals(giftId)) {
                    // For 161 the last file is not a frame. It goes on carouselBottom and, 2 s
                    // later, pulses between 1.0× and 1.1× around its center every 200 ms until
                    // clearCarouselAnim clears it.
                    if (i < list.size() - 1) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 1000);
                    } else {
                        carouselBottom.setImageBitmap(bitmap);
                        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        scaleAnimation.setDuration(200L);
                        scaleAnimation.setFillAfter(false);
                        scaleAnimation.setRepeatCount(Animation.INFINITE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                carouselBottom.setVisibility(View.VISIBLE);
                                carouselBottom.startAnimation(scaleAnimation);
                            }
                        }, 2000L);
                    }
                } else if ("163".equals(giftId)) {
                    // For 163 the last frame is held 1000 ms and every other frame 500 ms.
                    if (i < list.size() - 1) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 500);
                    } else {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 1000);
                    }
                } else if ("164".equals(giftId)) {
                    // For 164 every file runs 150 ms. After the last file, frame 1 and two more
                    // copies of the last bitmap are appended, the final copy held 1000 ms.
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 150);
                    if (i == list.size() - 1) {
                        drawable.addFrame(drawable.getFrame(1), 150);
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 150);
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 1000);
                    }
                } else if ("166".equals(giftId)) {
                    // For 166 the first two files run 750 ms and the rest 250 ms. After the last
                    // file, frame 3 and the last bitmap alternate six more times.
                    if (i < 2) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 750);
                    } else {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 250);
                        if (i == list.size() - 1) {
                            Drawable frame = drawable.getFrame(3);
                            for (int j = 0; j < 6; j++) {
                                drawable.addFrame(frame, 250);
                                drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 250);
                            }
                        }
                    }
                } else if ("171".equals(giftId)) {
                    if (i < list.size() - 1) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 250);
                    } else {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 1000);
                    }
                } else if ("167".equals(giftId)) {
                    // For 167 every file runs 250 ms, and frame 5 and the last bitmap then
                    // alternate six times.
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 250);
                    if (i == list.size() - 1) {
                        Drawable frame = drawable.getFrame(5);
                        for (int j = 0; j < 6; j++) {
                            drawable.addFrame(frame, 250);
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 250);
                        }
                    }
                } else if ("172".equals(giftId)) {
                    // For 172 the first two files run 250 ms and the rest 400 ms. After the last
                    // file, frames 2 to 5 play twice more in order.
                    if (i < 2) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 250);
                    } else {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 400);
                        if (i == list.size() - 1) {
                            Drawable frame = drawable.getFrame(2);
                            Drawable frame1 = drawable.getFrame(3);
                            Drawable frame2 = drawable.getFrame(4);
                            Drawable frame3 = drawable.getFrame(5);
                            for (int j = 0; j < 2; j++) {
                                drawable.addFrame(frame, 400);
                                drawable.addFrame(frame1, 400);
                                drawable.addFrame(frame2, 400);
                                drawable.addFrame(frame3, 400);
                            }
                        }
                    }
                } else if ("168".equals(giftId)) {
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 100);
                } else if ("176".equals(giftId)) {
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 200);
                } else if ("182".equals(giftId)) {
                    // For 182 the tail repeats frames 8, 7, 8, 9 four times at 200 ms.
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 200);
                    if (i == list.size() - 1) {
                        Drawable frame = drawable.getFrame(7);
                        Drawable frame1 = drawable.getFrame(8);
                        Drawable frame2 = drawable.getFrame(9);
                        for (int j = 0; j < 4; j++) {
                            drawable.addFrame(frame1, 200);
                            drawable.addFrame(frame, 200);
                            drawable.addFrame(frame1, 200);
                            drawable.addFrame(frame2, 200);
                        }
                    }
                } else if ("184".equals(giftId)) {
                    // For 184 frames 16, 17 and 18 repeat seven more times after the last file.
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 150);
                    if (i == list.size() - 1) {
                        Drawable frame = drawable.getFrame(16);
                        Drawable frame1 = drawable.getFrame(17);
                        Drawable frame2 = drawable.getFrame(18);
                        for (int j = 0; j < 7; j++) {
                            drawable.addFrame(frame, 150);
                            drawable.addFrame(frame1, 150);
                            drawable.addFrame(frame2, 150);
                        }
                    }
                } else if ("185".equals(giftId)) {
                    // For 185 every frame runs 292 ms, and frames 11 to 13 play once more at the
                    // end.
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 292);
                    if (i == list.size() - 1) {
                        Drawable frame = drawable.getFrame(11);
                        Drawable frame1 = drawable.getFrame(12);
                        Drawable frame2 = drawable.getFrame(13);
                        drawable.addFrame(frame, 292);
                        drawable.addFrame(frame1, 292);
                        drawable.addFrame(frame2, 292);
                    }
                } else if ("186".equals(giftId)) {
                    // For 186 frames 5 to 9 repeat twice more at 292 ms after the last file.
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 292);
                    if (i == list.size() - 1) {
                        Drawable frame = drawable.getFrame(5);
                        Drawable frame1 = drawable.getFrame(6);
                        Drawable frame2 = drawable.getFrame(7);
                        Drawable frame3 = drawable.getFrame(8);
                        Drawable frame4 = drawable.getFrame(9);
                        for (int j = 0; j < 2; j++) {
                            drawable.addFrame(frame, 292);
                            drawable.addFrame(frame1, 292);
                            drawable.addFrame(frame2, 292);
                            drawable.addFrame(frame3, 292);
                            drawable.addFrame(frame4, 292);
                        }
                    }
                } else if ("187".equals(giftId)) {
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 200);
                } else if ("192".equals(giftId)) {
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 330);
                } else if ("195".equals(giftId)) {
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 300);
                } else if (!"198".equals(giftId) && !"197".equals(giftId) && !"196".equals(giftId)) {
                    // For 208 the last frame is held 7000 ms and the others run 200 ms.
                    if ("208".equals(giftId)) {
                        if (i == list.size() - 1) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 7000);
                        } else {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 200);
                        }
                    } else if ("213".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 300);
                        // For 213 the repeat comes right after file 15 rather than at the end.
                        // Frames 13, 14 and 15 play five more times, and the remaining files
                        // follow the repeat.
                        if (i == 15) {
                            Drawable frame = drawable.getFrame(13);
                            Drawable frame1 = drawable.getFrame(14);
                            Drawable frame2 = drawable.getFrame(15);
                            for (int j = 0; j < 5; j++) {
                                drawable.addFrame(frame, 300);
                                drawable.addFrame(frame1, 300);
                                drawable.addFrame(frame2, 300);
                            }
                        }
                    } else if ("221".equals(giftId)) {
                        // For 221 the last frame is held 2900 ms and the others run 400 ms.
                        if (i == list.size() - 1) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 2900);
                        } else {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 400);
                        }
                    } else if ("222".equals(giftId)) {
                        // For 222 frame 19 (350 ms) and frame 20 (700 ms) are appended after the
                        // last file.
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 350);
                        if (i == list.size() - 1) {
                            Drawable frame = drawable.getFrame(19);
                            Drawable frame1 = drawable.getFrame(20);
                            drawable.addFrame(frame, 350);
                            drawable.addFrame(frame1, 700);
                        }
                    } else if ("223".equals(giftId)) {
                        // For 223, file 11 becomes frame 11. Then frames 10, 9, 8, 7, 6 and back
                        // up 7 to 11 are appended, a back-and-forth swing. The last file is held
                        // 900 ms.
                        if (i == 11) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 300);
                            Drawable frame = drawable.getFrame(6);
                            Drawable frame1 = drawable.getFrame(7);
                            Drawable frame2 = drawable.getFrame(8);
                            Drawable frame3 = drawable.getFrame(9);
                            Drawable frame4 = drawable.getFrame(10);
                            Drawable frame5 = drawable.getFrame(11);
                            drawable.addFrame(frame4, 300);
                            drawable.addFrame(frame3, 300);
                            drawable.addFrame(frame2, 300);
                            drawable.addFrame(frame1, 300);
                            drawable.addFrame(frame, 300);
                            drawable.addFrame(frame1, 300);
                            drawable.addFrame(frame2, 300);
                            drawable.addFrame(frame3, 300);
                            drawable.addFrame(frame4, 300);
                            drawable.addFrame(frame5, 300);
                        } else if (i == list.size() - 1) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 900);
                        } else {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 300);
                        }
                    } else if ("224".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 300);
                        if (i == list.size() - 1) {
                            // For 224 frames 18 to 21 play once more, since the loop runs a single
                            // pass.
                            Drawable frame = drawable.getFrame(18);
                            Drawable frame1 = drawable.getFrame(19);
                            Drawable frame2 = drawable.getFrame(20);
                            Drawable frame3 = drawable.getFrame(21);
                            for (int j = 0; j < 1; j++) {
                                drawable.addFrame(frame, 300);
                                drawable.addFrame(frame1, 300);
                                drawable.addFrame(frame2, 300);
                                drawable.addFrame(frame3, 300);
                            }
                        }
                    } else if ("228".equals(giftId)) {
                        // For 228 file 8 becomes frame 8, followed by five more passes of frames
                        // 6, 7 and 8. The last file is held 700 ms.
                        if (i == 8) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 300);
                            Drawable frame = drawable.getFrame(6);
                            Drawable frame1 = drawable.getFrame(7);
                            Drawable frame2 = drawable.getFrame(8);
                            for (int j = 0; j < 5; j++) {
                                drawable.addFrame(frame, 300);
                                drawable.addFrame(frame1, 300);
                                drawable.addFrame(frame2, 300);
                            }
                        } else if (i == list.size() - 1) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 700);
                        } else {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 300);
                        }
                    } else if ("238".equals(giftId)) {
                        // For 238 the indexes track the growing frame count. After file 2 there
                        // are 3 + 4 = 7 frames. File 11 becomes frame 15, and frames 13 to 15
                        // repeat twice, giving 22 frames. File 18 then becomes frame 28, so frames
                        // 27 and 28 repeat twice.
                        if (i == 2) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 500);
                            Drawable frame = drawable.getFrame(1);
                            Drawable frame1 = drawable.getFrame(2);
                            for (int j = 0; j < 2; j++) {
                                drawable.addFrame(frame, 500);
                                drawable.addFrame(frame1, 500);
                            }
                        } else if (i == 11) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 500);
                            Drawable frame = drawable.getFrame(13);
                            Drawable frame1 = drawable.getFrame(14);
                            Drawable frame2 = drawable.getFrame(15);
                            for (int j = 0; j < 2; j++) {
                                drawable.addFrame(frame, 500);
                                drawable.addFrame(frame1, 500);
                                drawable.addFrame(frame2, 500);
                            }
                        } else if (i == 18) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 500);
                            Drawable frame = drawable.getFrame(27);
                            Drawable frame1 = drawable.getFrame(28);
                            for (int j = 0; j < 2; j++) {
                                drawable.addFrame(frame, 500);
                                drawable.addFrame(frame1, 500);
                            }
                        } else {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 500);
                        }
                    } else if ("12".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 250);
                    } else if ("239".equals(giftId)) {
                        // For 239 file 17 becomes frame 17, and frames 14 to 17 then play twice
                        // more.
                        if (i == 17) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 300);
                            Drawable frame = drawable.getFrame(14);
                            Drawable frame1 = drawable.getFrame(15);
                            Drawable frame2 = drawable.getFrame(16);
                            Drawable frame3 = drawable.getFrame(17);
                            for (int j = 0; j < 2; j++) {
                                drawable.addFrame(frame, 300);
                                drawable.addFrame(frame1, 300);
                                drawable.addFrame(frame2, 300);
                                drawable.addFrame(frame3, 300);
                            }
                        } else {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 300);
                        }
                    } else if ("245".equals(giftId)) {
                        // For 245 the second-to-last frame is held 1600 ms and all others run 400
                        // ms.
                        if (i == list.size() - 2) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 1600);
                        } else {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 400);
                        }
                    } else if ("9".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 300);
                    } else if ("246".equals(giftId)) {
                        // For 246 file 11 becomes frame 11, and frames 10 and 11 repeat twice,
                        // giving 16 frames. Seven more files bring the count to 23, so file 19
                        // becomes frame 23 and frames 22 and 23 repeat twice.
                        if (i == 11) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 350);
                            Drawable frame = drawable.getFrame(10);
                            Drawable frame1 = drawable.getFrame(11);
                            for (int j = 0; j < 2; j++) {
                                drawable.addFrame(frame, 350);
                                drawable.addFrame(frame1, 350);
                            }
                        } else if (i == 19) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 350);
                            Drawable frame = drawable.getFrame(22);
                            Drawable frame1 = drawable.getFrame(23);
                            for (int j = 0; j < 2; j++) {
                                drawable.addFrame(frame, 350);
                                drawable.addFrame(frame1, 350);
                            }
                        } else {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 350);
                        }
                    } else if ("253".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 80);
                    } else if ("254".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 150);
                    } else if ("255".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 200);
                    } else if ("256".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 250);
                    } else if ("257".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 350);
                    } else if ("258".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 350);
                    } else if ("259".equals(giftId)) {
                        // For 259 file 18 becomes frame 18, and frames 16, 17 and 18 then play
                        // four more times.
                        if (i == 18) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 350);
                            Drawable frame = drawable.getFrame(16);
                            Drawable frame1 = drawable.getFrame(17);
                            Drawable frame2 = drawable.getFrame(18);
                            for (int j = 0; j < 4; j++) {
                                drawable.addFrame(frame, 350);
                                drawable.addFrame(frame1, 350);
                                drawable.addFrame(frame2, 350);
                            }
                        } else {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 350);
                        }
                    } else if ("260".equals(giftId)) {
                        // For 260 file 19 becomes frame 19, and frames 18 and 19 then alternate
                        // six more times.
                        if (i == 19) {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 350);
                            Drawable frame = drawable.getFrame(18);
                            Drawable frame1 = drawable.getFrame(19);
                            for (int j = 0; j < 6; j++) {
                                drawable.addFrame(frame, 350);
                                drawable.addFrame(frame1, 350);
                            }
                        } else {
                            drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 350);
                        }
                    } else if ("261".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 350);
                    } else if ("271".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 300);
                    } else if ("272".equals(giftId)) {
                        drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 250);
                        // For 272 frames 10 to 15 repeat four times at the end, 250 ms each.
                        if (i == list.size() - 1) {
                            Drawable frame = drawable.getFrame(10);
                            Drawable frame1 = drawable.getFrame(11);
                            Drawable frame2 = drawable.getFrame(12);
                            Drawable frame3 = drawable.getFrame(13);
                            Drawable frame4 = drawable.getFrame(14);
                            Drawable frame5 = drawable.getFrame(15);
                            for (int j = 0; j < 4; j++) {
                                drawable.addFrame(frame, 250);
                                drawable.addFrame(frame1, 250);
                                drawable.addFrame(frame2, 250);
                                drawable.addFrame(frame3, 250);
                                drawable.addFrame(frame4, 250);
                                drawable.addFrame(frame5, 250);
                            }
                        }
                    }
                } else {
                    // Reached only for 198, 197 and 196. Files run 150 ms, then two passes of
                    // frames 11, 10, 9, 8, 9, 10, 11, 12 at 200 ms.
                    drawable.addFrame(new BitmapDrawable(getResources(), bitmap), 150);
                    if (i == list.size() - 1) {
                        Drawable frame = drawable.getFrame(8);
                        Drawable frame1 = drawable.getFrame(9);
                        Drawable frame2 = drawable.getFrame(10);
                        Drawable frame3 = drawable.getFrame(11);
                        Drawable frame4 = drawable.getFrame(12);
                        for (int j = 0; j < 2; j++) {
                            drawable.addFrame(frame3, 200);
                            drawable.addFrame(frame2, 200);
                            drawable.addFrame(frame1, 200);
                            drawable.addFrame(frame, 200);
                            drawable.addFrame(frame1, 200);
                            drawable.addFrame(frame2, 200);
                            drawable.addFrame(frame3, 200);
                            drawable.addFrame(frame4, 200);
                        }
                    }
                }
            }
        }
        return drawable;
    }

    private void scrollToGuard(int position) {
        // Out-of-range targets are ignored. The left arrow at the first item asks for -1, and the
        // right arrow at the end asks for one past the last item. Both do nothing.
        if (position >= 0 && position < guardAdapter.getItemCount()) {
            scrollTarget = position;
            guardRecyclerView.stopScroll();
            smoothScrollToGuard(position);
        }
    }

    /**
     * 按礼物类型选择动画方式
     */
    private void checkGiftAnimMode(Gift gift) {
        // Routes the queue head to its animation. Carousel gifts start only when no gift animation
        // is busy; a busy one leaves the gift at the head for nextGiftAnim or showAvatarAnim to
        // start later. Ids 1000000, 1000001 and 1000002 are full-view animations, and every other
        // gift becomes a group animation of its image.
        Logger.log("checkGiftAnimMode", giftQueue.size(), giftAnimBusy);
        if (AppUtils.isCarouselGift(gift.getGiftId(), gift.getNum())) {
            // A waiting carousel gift is not re-posted here. It stays at the head until a
            // finishing animation calls back into this method.
            if (!giftAnimBusy) {
                playGiftEffect(gift);
            }
        } else if ("1000000".equals(gift.getGiftId())) {
            showMtMatureAnim();
        } else if ("1000001".equals(gift.getGiftId())) {
            showGuardCarousel(true);
        } else if ("1000002".equals(gift.getGiftId())) {
            showGuardCarousel(false);
        } else {
            // A missing URL first triggers a reload from GiftDao. If the id is still missing, the
            // gift is dropped and the next head is tried, so an unknown gift never blocks the
            // queue.
            String url = giftImageUrls.get(gift.getGiftId());
            if (StringUtils.isEmpty(url)) {
                giftImageUrls = new GiftDao(getActivity()).getGiftImages();
                url = giftImageUrls.get(gift.getGiftId());
                if (StringUtils.isEmpty(url)) {
                    if (giftQueue.size() > 0) {
                        giftQueue.remove(0);
                    }
                    if (giftQueue.size() > 0) {
                        checkGiftAnimMode(giftQueue.get(0));
                    }
                    return;
                }
            }
            // A bitmap not yet in the disk cache is replaced by the icon_chattype_add drawable
            // instead of waiting for the download.
            Bitmap bitmap = giftImageCache.get(url);
            showGiftGroupAnim(bitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.icon_chattype_add)
                    : bitmap, gift.getNum(), gift.getGiftType());
        }
    }

    /**
     * Reports the prize gold to the activity's callback before showing it, so the activity learns
     * of the prize even if the view part throws and is only logged.
     */
    private void showMoneyDrop(Chat2LuckyGift gift) {
        try {
            if (giftCallback != null) {
                giftCallback.onLuckyGiftPrize(gift.getPrizeGold());
            }
            moneyDropLayout.setVisibility(View.VISIBLE);
            showMoneyDropText(gift.getPrizeGold());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Targets before the first visible item use smoothScrollToPosition directly. Visible targets
     * scroll by their child's top offset. Targets past the last visible item scroll there and set
     * scrollPending, so GuardScrollListener aligns them once the scroll settles.
     */
    private void smoothScrollToGuard(int position) {
        int firstVisible = guardLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = guardLayoutManager.findLastVisibleItemPosition();
        if (position <= firstVisible) {
            guardRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastVisible) {
            int top = guardRecyclerView.getChildAt(position - firstVisible).getTop();
            guardRecyclerView.smoothScrollBy(0, top);
        } else {
            guardRecyclerView.smoothScrollToPosition(position);
            scrollPending = true;
        }
    }

    /**
     * 初始化守护列表
     */
    private void initGuardViews(View rootView) {
        // Binds the guard strip views inside the activity's layout, not this fragment's, and sets
        // up the adapter, clicks and scroll listener. The strip starts hidden when the channel
        // flag "isShowGuard" is false, and updateGuardInfo sets that flag later.
        guardName = getString(R.string.guard_guard);
        guardAllLayout = (RelativeLayout) rootView.findViewById(R.id.guard_all_layout);
        if (!MemberPrefs.getChannelBoolean(getActivity(), "isShowGuard")) {
            guardAllLayout.setVisibility(View.GONE);
        }
        ImageView leftArrow = (ImageView) rootView.findViewById(R.id.guard_left_arrow);
        ImageView rightArrow = (ImageView) rootView.findViewById(R.id.guard_right_arrow);
        guardRecyclerView = (RecyclerView) rootView.findViewById(R.id.guard_recyclerView);
        showAnimBtn = (RelativeLayout) rootView.findViewById(R.id.show_anim_btn);
        showAnimLayout = (RelativeLayout) rootView.findViewById(R.id.show_anim_layout);
        guardShowHorse = (RelativeLayout) rootView.findViewById(R.id.guard_anim_show_horse);
        hideAnimBtn = (RelativeLayout) rootView.findViewById(R.id.hide_anim_btn);
        guardAnimCount = (TextView) rootView.findViewById(R.id.guard_anim_count);
        guardAnimName = (TextView) rootView.findViewById(R.id.guard_anim_name);
        guardHideAnimCount = (TextView) rootView.findViewById(R.id.guard_hide_anim_count);
        guardNameText = (TextView) rootView.findViewById(R.id.guard_hideName);
        guardLayoutManager = new LinearLayoutManager(getActivity());
        guardLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        guardRecyclerView.setLayoutManager(guardLayoutManager);
        showAnimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the panel also refreshes the list with error toasts enabled and loads
                // prices if the application has none stored yet.
                Logger.log("racoon", new Object[]{"已经点击"});
                showGuardContent();
                updateGuardInfo(true);
                loadGuardPrices();
            }
        });
        hideAnimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideGuardContent();
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(21)
            public void onClick(View view) {
                scrollToGuard(guardLayoutManager.findFirstVisibleItemPosition() - 1);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToGuard(guardLayoutManager.findLastVisibleItemPosition() + 1);
            }
        });
        guardList = new ArrayList<>();
        fillGuardPlaceholders();
        guardRecyclerView.setHasFixedSize(true);
        // Every slot is bound through fillItem. Entries with an empty user id are placeholders: no
        // name, hidden badge and the default avatar.
        guardRecyclerView.setAdapter(guardAdapter = new RecyclerBaseAdapter<GuardVo>(getActivity(), R.layout.rv_item_guard, guardList) {
            @Override
            public void fillItem(RecyclerViewHolder holder, GuardVo vo) {
                if (StringUtils.isEmpty(vo.getUserId())) {
                    holder.setTextString(R.id.guard_rView_item_name, "");
                    holder.findView(R.id.guard_rView_item_guard).setVisibility(View.INVISIBLE);
                    holder.setImageRes(R.id.guard_rView_item_avatar, R.drawable.defaultwatch);
                } else {
                    holder.findView(R.id.guard_rView_item_guard).setVisibility(View.VISIBLE);
                    holder.setTextString(R.id.guard_rView_item_name, vo.getNickname());
                    // Level-2 guards get a badge by sortIndex (1 to 4, any other index the
                    // gold_one badge) and a gold-bordered avatar. Every other level gets the
                    // silver badge and border.
                    if (vo.getLevel() == 2) {
                        switch (vo.getSortIndex()) {
                            case 1:
                                holder.setImageRes(R.id.guard_rView_item_guard, R.drawable.ic_guard_1);
                                break;
                            case 2:
                                holder.setImageRes(R.id.guard_rView_item_guard, R.drawable.ic_guard_2);
                                break;
                            case 3:
                                holder.setImageRes(R.id.guard_rView_item_guard, R.drawable.ic_guard_3);
                                break;
                            case 4:
                                holder.setImageRes(R.id.guard_rView_item_guard, R.drawable.ic_guard_4);
                                break;
                            default:
                                holder.setImageRes(R.id.guard_rView_item_guard, R.drawable.gold_one);
                                break;
                        }
                        holder.displayImage(R.id.guard_rView_item_avatar, vo.getAvatar(), goldAvatarOptions,
                                ImageLoader.getInstance());
                    } else {
                        holder.setImageRes(R.id.guard_rView_item_guard, R.drawable.silver_one);
                        holder.displayImage(R.id.guard_rView_item_avatar, vo.getAvatar(), silverAvatarOptions,
                                ImageLoader.getInstance());
                    }
                }
            }
        });
        guardAdapter.setItemClickListener(new RecyclerBaseAdapter.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Both login checks must pass, otherwise the activity is asked to log in. The
                // user's own slot opens the dialog and a popup with its remaining time. Another
                // user's slot goes to onUserClick, and an empty slot opens the dialog with no
                // guard so the user can buy one.
                if (MemberPrefs.getInstance(getActivity()).isLogin() && MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
                    String userId = guardList.get(position).getUserId();
                    if (!StringUtils.isEmpty(userId)) {
                        if (userId.equals(UserInfoPrefs.getInstance(getActivity()).getString("uid"))) {
                            new GuardOpenedDialog(getActivity(), R.style.Theme_dialog,
                                    guardList.get(position), new GuardOpenedDialog.GuardOpenedListener() {
                                @Override
                                public void onConfirm(int guardType, int priceType, int count, int price) {
                                    buyGuard(guardType, priceType, count, price);
                                }
                            }).show();
                            // The remaining time is copied before the popup reads it, and
                            // tickGuardTime keeps lowering this copy each minute.
                            guardTimeRemaining = guardList.get(position).getTimeRemainingLong();
                            showGuardStatePopup(itemView);
                        } else if (giftCallback != null) {
                            giftCallback.onUserClick(userId, guardList.get(position).getNickname(),
                                    2, guardList.get(position).getUserLevel());
                        }
                    } else {
                        new GuardOpenedDialog(getActivity(), R.style.Theme_dialog, null,
                                new GuardOpenedDialog.GuardOpenedListener() {
                            @Override
                            public void onConfirm(int guardType, int priceType, int count, int price) {
                                buyGuard(guardType, priceType, count, price);
                            }
                        }).show();
                    }
                } else {
                    roomCallback.requestLogin();
                }
            }
        });
        guardRecyclerView.addOnScrollListener(new GuardScrollListener());
        // Until the first successful updateGuardInfo, the counts read "0" out of the default
        // guardCount of 12.
        if (guardAnimCount != null) {
            guardAnimCount.setText(String.format(getActivity().getString(R.string.guardCount), "0", "" + guardCount));
            guardHideAnimCount.setText(String.format(getActivity().getString(R.string.guardCount), "0", "" + guardCount));
            guardAnimName.setText(guardName);
            guardNameText.setText(guardName);
        }
    }

    private void playSound(String key) {
        // The key must be registered in soundIds. An unknown key gives a null Integer that fails
        // when unboxed.
        if (MemberPrefs.getInstance(getContext()).isEnabled("isPlayPool") && soundPool != null) {
            soundPool.play(soundIds.get(key), 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    /**
     * Clearing the animation after changing visibility stops any running view animation, whichever
     * way the flag goes.
     */
    private void setMtMatureImageVisible(boolean visible) {
        mtMatureImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        mtMatureImage.clearAnimation();
    }

    /**
     * Builds one digit view for showChestCount with the shared layout params. It returns null if
     * creating the view throws.
     */
    private ImageView createNumberImage(int resId) {
        ImageView view = null;
        try {
            view = new ImageView(getActivity());
            view.setImageResource(resId);
            view.setLayoutParams(numberLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 初始化宝箱
     */
    private void initChestViews(View rootView) {
        // Binds the chest views and builds the animation chain, which needs screenSize from
        // onCreate. For chests: drop-in (tap disabled), hint slides up, hint fades, tap enabled
        // and explain shown. For prizes: hint slides (tap disabled), tap enabled, and 2 s later
        // the layout hides and nextChest runs.
        chestLayout = (FrameLayout) rootView.findViewById(R.id.chest_all_layout);
        chestHintLayout = (LinearLayout) rootView.findViewById(R.id.chest_hint_layout);
        chestExplain = (ImageView) rootView.findViewById(R.id.chest_explain);
        chestGiftImage = (ImageView) rootView.findViewById(R.id.chest_gift_image);
        chestGiftText = (TextView) rootView.findViewById(R.id.chest_gift_text);
        chestBigImage = (ImageView) rootView.findViewById(R.id.chest_big_image);
        chestCountLayout = (LinearLayout) rootView.findViewById(R.id.chest_count);
        chestLayout.setVisibility(View.GONE);
        chestExplain.setVisibility(View.GONE);
        chestBigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap hides the chest. Only a chest-type head goes on to the config request and
                // the open dialog; a prize head is not advanced here.
                chestLayout.setVisibility(View.GONE);
                chestHintLayout.setVisibility(View.INVISIBLE);
                Logger.log(chestQueue.size());
                if (chestQueue.size() > 0) {
                    Chest chest = chestQueue.get(0);
                    if (isChest(chest.giftType)) {
                        chestExplain.setVisibility(View.GONE);
                        checkSysConfig(chest.giftType);
                    }
                }
            }
        });
        // The closed box slides from half the screen height. It depends on screenSize, which
        // onCreate sets before onCreateView runs.
        chestDropAnim = ViewAnimations.createSlideDownAnimation((float) (screenSize.second / 2));
        chestDropAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                chestHintLayout.setVisibility(View.VISIBLE);
                chestHintUpAnim.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                chestBigImage.setEnabled(false);
            }
        });
        // Both hint animators move between half the screen height minus 50 dp and 70 dp. Which one
        // goes up and which down is decided inside ViewAnimations.
        chestHintUpAnim = ViewAnimations.createMoveYAnimator(chestHintLayout, screenSize.second / 2 - CollectionUtil.dp2px(getActivity(), 50.0F),
                CollectionUtil.dp2px(getActivity(), 70.0F));
        chestHintUpAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                chestHintLayout.startAnimation(chestHintFadeAnim);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        chestHintDownAnim = ViewAnimations.createMoveYAnimatorAlt(chestHintLayout, screenSize.second / 2 - CollectionUtil.dp2px(getActivity(), 50.0F),
                CollectionUtil.dp2px(getActivity(), 70.0F));
        chestHintDownAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                chestBigImage.setEnabled(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chestLayout.setVisibility(View.GONE);
                        chestHintLayout.setVisibility(View.INVISIBLE);
                        nextChest();
                    }
                }, 2000L);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                chestBigImage.setEnabled(false);
            }
        });
        chestHintFadeAnim = ViewAnimations.createFadeAnimation();
        chestHintFadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                chestBigImage.setEnabled(true);
                chestHintLayout.setVisibility(View.INVISIBLE);
                chestExplain.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // The chest queue is created only here, so enqueueChest needs onCreateView to have run
        // first.
        chestQueue = new ArrayList<>();
    }

    /**
     * 用数字图片显示宝箱个数（最多三位）
     */
    private void showChestCount(int count) {
        // Digits come from numberDrawables. 125 gives 1, 2, 5, and 7 gives a single 7. Previous
        // digits are removed first so counts do not pile up between chests.
        chestCountLayout.removeAllViews();
        if (count > 99) {
            int hundreds = numberDrawables[count / 100];
            int tens = numberDrawables[count % 100 / 10];
            int units = numberDrawables[count % 100 % 10];
            chestCountLayout.addView(createNumberImage(hundreds));
            chestCountLayout.addView(createNumberImage(tens));
            chestCountLayout.addView(createNumberImage(units));
        } else if (count > 9) {
            int tens = numberDrawables[count / 10];
            int units = numberDrawables[count % 10];
            chestCountLayout.addView(createNumberImage(tens));
            chestCountLayout.addView(createNumberImage(units));
        } else {
            int units = numberDrawables[count];
            chestCountLayout.addView(createNumberImage(units));
        }
    }

    /**
     * 初始化礼物画布
     */
    private void initGiftSurfaces(View rootView) {
        // Binds both surfaces. The size fields start at the screen size until showGiftGroupAnim
        // measures the real surface.
        giftFpsSurface = (FPSSurfaceView) rootView.findViewById(R.id.gift_fps_surface);
        fpsSurfaceNonQueue = (FPSSurfaceView) rootView.findViewById(R.id.gift_fps_surface2NonQueue);
        surfaceWidth = screenSize.first;
        surfaceHeight = screenSize.second;
    }

    /**
     * 获取系统配置后弹出开宝箱对话框
     */
    private void checkSysConfig(final int giftType) {
        // The open dialog is shown whether the config request fails or succeeds. Only a status-0
        // reply updates the stored "chest is free" flag that openChest reads.
        ApiClient.getInstance(getContext()).requestOpenBoxConfig(new ResponseCallback() {
            @Override
            public void onFailure() {
                showOpenChestDialog(giftType);
            }

            @Override
            public void onSuccess(Object... values) {
                String data = (String) values[0];
                // The same reply body is parsed twice: once as Result for the status and once as
                // SysConfigVo for the flag.
                Result result = (Result) JsonUtil.parseJSonObject(Result.class, data);
                if (result != null && result.status == 0) {
                    try {
                        SysConfigVo vo = (SysConfigVo) JsonUtil.parseJSonObject(SysConfigVo.class, data);
                        if (vo != null) {
                            MemberPrefs.getInstance(getActivity()).setChestIsFree(vo.isFlag());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showOpenChestDialog(giftType);
            }
        });
    }

    /**
     * 初始化旋转木马
     */
    private void initCarouselViews(View rootView) {
        // Binds the carousel views and the three custom effect views. Their finish listeners call
        // nextGiftAnim, which is how fireworks, candy and festival gifts advance, since
        // playGiftEffect posts no clear for them.
        carouselBottom = (ImageView) rootView.findViewById(R.id.gift_carousel_imageBottom);
        carouselTop = (ImageView) rootView.findViewById(R.id.gift_carousel_imageTop);
        carouselBig = (ImageView) rootView.findViewById(R.id.gift_carousel_imageBig);
        carouselXBig = (ImageView) rootView.findViewById(R.id.gift_carousel_xBig);
        carouselFull = (ImageView) rootView.findViewById(R.id.gift_carousel_match_parent);
        carouselGif = (GifView) rootView.findViewById(R.id.gift_carousel_gif);
        bFestivalView = (BFestivalView) rootView.findViewById(R.id.gift_BFestival);
        bFestivalView.setOnBFestivalListener(new BFestivalBaseView.OnBFestivalListener() {
            @Override
            public void onFinish() {
                nextGiftAnim();
            }
        });
        fireworksView = (FireworksView) rootView.findViewById(R.id.gift_fireworks);
        fireworksView.setOnFireworksViewListener(new FireworksView.OnFireworksViewListener() {
            @Override
            public void onFinish() {
                nextGiftAnim();
            }
        });
        candyView = (CandyView) rootView.findViewById(R.id.gift_candyView);
        candyView.setOnBFestivalListener(new BFestivalBaseView.OnBFestivalListener() {
            @Override
            public void onFinish() {
                nextGiftAnim();
            }
        });
    }

    /**
     * Confirm opens the chest through openChest, which advances the queue when the request ends.
     * Cancel removes the whole head even if giftNum is above 1, then shows the next chest.
     */
    private void showOpenChestDialog(final int giftType) {
        try {
            new OpenChestDialog(getActivity(), R.style.Theme_dialog,
                    new OpenChestDialog.ChestListener() {
                @Override
                public void onConfirm() {
                    openChest(giftType);
                }

                @Override
                public void onCancel() {
                    if (chestQueue.size() > 0) {
                        chestQueue.remove(0);
                    }
                    if (chestQueue.size() > 0) {
                        showChest(chestQueue.get(0));
                    }
                }
            }).show();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * When the mature animation finishes, its overlay image is hidden and the gift queue advances.
     */
    private void initMtMatureView(View rootView) {
        mtMatureView = (MTMatureView) rootView.findViewById(R.id.gift_MTMature);
        mtMatureView.setVisibility(View.GONE);
        mtMatureView.setOnBFestivalListener(new BFestivalBaseView.OnBFestivalListener() {
            @Override
            public void onFinish() {
                setMtMatureImageVisible(false);
                nextGiftAnim();
            }
        });
        mtMatureImage = (ImageView) rootView.findViewById(R.id.gift_MTMature_composeImage1);
    }

    /**
     * Sends the tool-use request with the stored session and token. Every reply, success, error
     * status or failure, ends in nextChest. On success the local count or gold is lowered only
     * when the stored flag says chests are not free.
     */
    private void openChest(final int giftType) {
        showProgress(true);
        final String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        String token = MemberPrefs.getInstance(getActivity()).getToken();
        String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();
        ApiClient.getInstance(getActivity()).requestUseTool(uid, roomId, sessionId, token, giftType, new ResponseCallback() {
            @Override
            public void onFailure() {
                showProgress(false);
                nextChest();
            }

            @Override
            public void onSuccess(Object... values) {
                showProgress(false);
                Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                // A reply that does not parse as Result shows the failure toast. Other non-zero
                // statuses show the server's decr text.
                if (result == null) {
                    showToast(R.string.chest_open_fail);
                } else if (result.status == 0) {
                    try {
                        showToast(R.string.chest_open_succeed);
                        if (!MemberPrefs.getInstance(getActivity()).isChestFree()) {
                            decreaseChestCount(uid, giftType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(result.decr);
                }
                nextChest();
            }
        });
    }

    /**
     * Binds the lucky reward banner and coin-drop views used by the two lucky queues.
     */
    private void initLuckyRewardViews(View rootView) {
        luckyRewardLayout = (FrameLayout) rootView.findViewById(R.id.luckyGiftReward_AnimLayout);
        luckyNameText = (StrokeTextView) rootView.findViewById(R.id.luckyGiftReward_explainName);
        luckyRewardText = (StrokeTextView) rootView.findViewById(R.id.luckyGiftReward_explainReward);
        luckyHint1Text = (StrokeTextView) rootView.findViewById(R.id.luckyGiftReward_explainHint1);
        luckyHint2Text = (StrokeTextView) rootView.findViewById(R.id.luckyGiftReward_explainHint2);
        luckyFrameImage = (ImageView) rootView.findViewById(R.id.luckyGiftReward_frameImage);
        moneyDropLayout = (FrameLayout) rootView.findViewById(R.id.luckyGiftReward_moneyDropLayout);
        moneyDropText = (StrokeTextView) rootView.findViewById(R.id.luckyGiftReward_moneyDropTextView);
    }

    /**
     * Binds both snow views and creates effectQueue, so playEffect and nextEffect depend on this
     * running first.
     */
    private void initSnowViews(View rootView) {
        snowView = (SnowView) rootView.findViewById(R.id.snowfall_SnowView);
        snowViewVertical = (SnowViewVertical) rootView.findViewById(R.id.snowfall_SnowViewVertical);
        effectQueue = new ArrayList<>();
    }

    /**
     * 是否为宝箱类型（铜、银、金、钻石）
     */
    private boolean isChest(int giftType) {
        return giftType == 5 || giftType == 9 || giftType == 8 || giftType == 10;
    }

    /**
     * 初始化图片资源参数
     */
    private void initImageOptions() {
        // Three image option sets with the same placeholders, caching and RGB_565 decoding. Gold
        // and silver add a 3.0-wide circular border in their color for guard avatars.
        // centerImageOptions crops to a plain circle for the notice avatars.
        goldAvatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user_default).showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer(guardGoldColor, 3.0F)).build();
        silverAvatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user_default).showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer(guardSilverColor, 3.0F)).build();
        centerImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user_default).showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    /**
     * 同一宝箱还有剩余个数时再次显示
     */
    private void showChestAgain(final int giftType) {
        // Shows the open box for 2 s with the tap disabled, then the closed box with the tap
        // enabled, so the next chest of the same type can be opened. The getActivity check skips
        // the update once the fragment is detached.
        chestLayout.setVisibility(View.VISIBLE);
        chestHintLayout.setVisibility(View.INVISIBLE);
        chestBigImage.setVisibility(View.VISIBLE);
        setChestImages(giftType, true);
        chestBigImage.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    chestBigImage.setEnabled(true);
                    setChestImages(giftType, false);
                }
            }
        }, 2000L);
    }

    /**
     * Binds the meteor surface used by showMeteor and stopMeteor.
     */
    private void initMeteorView(View rootView) {
        meteorView = (MeteorSurfaceView) rootView.findViewById(R.id.meteorView);
    }

    /**
     * Plays the hide animation. Its start hides the hide button and shows the collapsed views, and
     * its end hides the panel and shows the open button again.
     */
    private void hideGuardContent() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.translate_guard_content_hide);
        showAnimLayout.startAnimation(animation);
        // The listener is attached after startAnimation. It still receives the callbacks, because
        // the animation only runs on the next frame.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showAnimLayout.setVisibility(View.GONE);
                showAnimBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                hideAnimBtn.setVisibility(View.GONE);
                guardShowHorse.setVisibility(View.VISIBLE);
                guardNameText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The opposite of hideGuardContent: the panel becomes visible first so the slide-in can be
     * seen, and the hide button appears only at the end.
     */
    private void showGuardContent() {
        showAnimLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_guard_content);
        showAnimLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                guardNameText.setVisibility(View.VISIBLE);
                guardShowHorse.setVisibility(View.GONE);
                hideAnimBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                showAnimBtn.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 守护不足名额时用空位补齐
     */
    private void fillGuardPlaceholders() {
        // Pads to guardCount, so 3 guards with a count of 12 add 9 empty slots. A list that is
        // already long enough is left as it is.
        for (int size = guardList.size(); size < guardCount; size++) {
            guardList.add(new GuardVo());
        }
    }

    /**
     * 每分钟扣减守护剩余时间
     */
    private void tickGuardTime() {
        // Each entry with at least 60 left loses 60, so values below 60 stop there: 130 becomes
        // 70, then 10, then stays 10. The open popup is refreshed, and message 7 is rescheduled so
        // the tick repeats every minute once updateGuardInfo has started it.
        try {
            for (GuardVo vo : guardList) {
                long timeRemaining = vo.getTimeRemainingLong();
                if (timeRemaining >= 60) {
                    vo.setTimeRemainingLong(timeRemaining - 60);
                }
            }
            if (guardTimeRemaining >= 60) {
                guardTimeRemaining -= (long) 60;
            }
            if (guardStateText != null && guardStatePopup != null && guardStatePopup.isShowing()) {
                guardStateText.setText("有效期:" + DateUtil.formatRemainingTime(guardTimeRemaining));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rescheduling outside the try keeps the minute tick alive even if one update throws.
        handler.removeMessages(7);
        handler.sendEmptyMessageDelayed(7, 60000L);
    }

    /**
     * A chest-type head with giftNum above 1 stays at the head with giftNum lowered by one and is
     * shown again. Anything else is removed and the next chest shown. A head with giftNum 3 is
     * therefore offered three times.
     */
    private void nextChest() {
        try {
            if (getActivity() != null && chestQueue.size() > 0) {
                Chest chest = chestQueue.get(0);
                int giftNum = chest.giftNum;
                if (giftNum > 1 && isChest(chest.giftType)) {
                    chestQueue.get(0).giftNum = giftNum - 1;
                    showChestAgain(chest.giftType);
                } else {
                    chestQueue.remove(0);
                    if (chestQueue.size() > 0) {
                        showChest(chestQueue.get(0));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Reads the locally stored gold that decreaseChestCount checks and writes back.
     */
    private long getGold() {
        return UserInfoPrefs.getInstance(getActivity()).getLong("newGold");
    }

    /**
     * 初始化图片缓存参数，并预加载礼物图片
     */
    private void initGiftImages() {
        // Creates the gift lists and downloads every gift image not yet in the disk cache. Each
        // download stores its bitmap under its own URL, so later group animations find it in the
        // cache.
        sprayPoints = new ArrayList<>();
        giftQueue = new ArrayList<>();
        giftImageCache = MelritiaApplication.getInstance().diskCache;
        giftImageUrls = new GiftDao(getActivity()).getGiftImages();
        for (Map.Entry<String, String> entry : giftImageUrls.entrySet()) {
            String.valueOf(entry.getKey());
            final String url = String.valueOf(entry.getValue());
            if (!StringUtils.isEmpty(url) && giftImageCache.get(url) == null) {
                ImageLoader.getInstance().loadImage(url,
                        new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The cache field is read again in case it was cleared while the download
                        // was running.
                        if (giftImageCache == null) {
                            giftImageCache = MelritiaApplication.getInstance().diskCache;
                        }
                        giftImageCache.put(url, loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }
    }

    /**
     * 清除组合动画并播放下一个礼物
     */
    private void clearGiftGroup() {
        // Runs on MSG_STOP_GROUP_FRAME. It drops the finished gift, empties the surface and starts
        // the next head.
        if (giftQueue.size() > 0) {
            giftQueue.remove(0);
        }
        Logger.log("removeGiftGroupAnim====删除前个数=====", giftFpsSurface.getChildrenSize());
        // Removing by index while the list shrinks skips children, so the outer loop repeats the
        // passes until the count reaches 0.
        while (giftFpsSurface.getChildrenSize() > 0) {
            for (int i = 0; i < giftFpsSurface.getChildrenSize(); i++) {
                giftFpsSurface.removeChildAt(i);
            }
        }
        Logger.log("removeGiftGroupAnim====删除后个数=====" + giftFpsSurface.getChildrenSize());
        if (giftQueue.size() > 0) {
            checkGiftAnimMode(giftQueue.get(0));
        }
    }

    /**
     * Removes the finished gift. If more are waiting, giftAnimBusy stays true through the 500 ms
     * gap and is cleared just before the next head starts, so a carousel gift arriving in the gap
     * cannot start out of turn.
     */
    private void nextGiftAnim() {
        if (giftQueue.size() > 0) {
            giftQueue.remove(0);
        }
        if (giftQueue.size() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    giftAnimBusy = false;
                    try {
                        checkGiftAnimMode(giftQueue.get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500L);
        } else {
            giftAnimBusy = false;
        }
    }

    /**
     * Drops the shown reward and, after 500 ms, shows the next one. An empty queue simply leaves
     * the banner hidden.
     */
    private void nextLuckyReward() {
        try {
            if (luckyRewardQueue.size() > 0) {
                luckyRewardQueue.remove(0);
            }
            if (luckyRewardQueue.size() > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showLuckyReward(luckyRewardQueue.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500L);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Called when the coin text animation ends. Hiding comes before advancing, so the next coin
     * drop starts from a hidden layout.
     */
    private void hideMoneyDrop() {
        try {
            moneyDropText.setVisibility(View.GONE);
            moneyDropLayout.setVisibility(View.GONE);
            nextMoneyDrop();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Drops the shown coin drop and shows the next after 500 ms. Each show runs the shared
     * price_reward animation again.
     */
    private void nextMoneyDrop() {
        try {
            if (luckyMoneyQueue.size() > 0) {
                luckyMoneyQueue.remove(0);
            }
            if (luckyMoneyQueue.size() > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showMoneyDrop(luckyMoneyQueue.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500L);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Runs on message 21 after the meteor duration. Errors are only logged.
     */
    private void stopMeteor() {
        try {
            meteorView.stop();
            meteorView.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Stops and hides the meteor and both snow views when the fragment is destroyed.
     */
    private void releaseEffects() {
        try {
            meteorView.stop();
            snowViewVertical.stop();
            snowView.stop();
            meteorView.setVisibility(View.GONE);
            snowViewVertical.setVisibility(View.GONE);
            snowView.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 守护价格信息为空时加载
     */
    public void loadGuardPrices() {
        // Only when no guard prices are stored application-wide. The reply list is stored in a
        // SparseArray keyed by guardType, guardMiddleCode and priceType, for example 11002 for
        // type 1 and price type 2.
        if (MelritiaApplication.getInstance().guardInfos.size() <= 0) {
            ApiClient.getInstance(getContext()).requestIdleApi(new ResponseCallback() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess(Object... values) {
                    List<JsonParseInterface> list = JsonUtil.parseJSonList(GuardVo.class, (String) values[0], "list");
                    if (list != null) {
                        try {
                            SparseArray array = new SparseArray<>();
                            for (GuardVo vo : (List<GuardVo>) (List) list) {
                                array.put(Integer.parseInt(vo.getGuardType() + guardMiddleCode
                                        + vo.getPriceType()), vo);
                            }
                            MelritiaApplication.getInstance().guardInfos = array;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 开通守护
     *
     * @param price 成功后从本地金币中扣减的数量
     */
    public void buyGuard(int guardType, int priceType, int count, final int price) {
        // Sends the purchase for this anchor and room. Status 0 lowers local gold, refreshes the
        // strip, starts TimerUpdateService with the car-info extra and broadcasts the guard update
        // action. Status 3089 opens RechargeActivity with the current gold, and other statuses
        // toast decr.
        showProgress(true);
        String uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        String sessionId = MemberPrefs.getInstance(getActivity()).getSessionId();
        ApiClient.getInstance(getActivity()).requestBuyGuard(uid, anchorId, roomId, sessionId, guardType, priceType, count,
                new ResponseCallback() {
            @Override
            public void onFailure() {
                showProgress(false);
            }

            @Override
            public void onSuccess(Object... values) {
                showProgress(false);
                Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                if (result == null) {
                    showToast(R.string.guardPay_fail);
                } else if (result.status == 0) {
                    try {
                        showToast(R.string.guardPay_succeed);
                        long gold = UserInfoPrefs.getInstance(getContext()).getLong("newGold");
                        // Gold is lowered only when it covers the price. Gold 500 with price 800
                        // stays 500 instead of going negative.
                        long newGold = gold >= price ? gold - price : gold;
                        UserInfoPrefs.getInstance(getContext()).putLong("newGold", newGold);
                        updateGuardInfo(false);
                        Intent intent = new Intent(getActivity(), TimerUpdateService.class);
                        intent.putExtra("com.cn.get.car.info", true);
                        getActivity().startService(intent);
                        Intent intent2 = new Intent();
                        intent2.setAction(AppUtils.getGuardUpdateAction(getActivity()));
                        getActivity().sendBroadcast(intent2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.status == 3089) {
                    Intent intent = new Intent(getContext(), RechargeActivity.class);
                    intent.putExtra("gold", UserInfoPrefs.getInstance(getContext()).getLong("newGold"));
                    intent.putExtra("showToast", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    getContext().startActivity(intent);
                } else {
                    showToast(result.decr);
                }
            }
        });
    }

    /**
     * 设置宝箱图片
     *
     * @param giftType  宝箱类型
     * @param isOpenBox 是否打开宝箱
     */
    public void setChestImages(int giftType, boolean isOpenBox) {
        // Open boxes change only the big image: types 8, 9 and 10 pick their own, and 5 or any
        // other type keeps the copper one. Closed boxes also set the explain and small images, and
        // unknown types fall back to copper.
        int boxImage = R.drawable.ic_chest_open_copper;
        if (isOpenBox) {
            switch (giftType) {
                case 8:
                    boxImage = R.drawable.ic_chest_open_silver;
                    break;
                case 9:
                    boxImage = R.drawable.ic_chest_open_gold;
                    break;
                case 10:
                    boxImage = R.drawable.ic_chest_open_diamond;
                    break;
                default:
                    break;
            }
        } else {
            int explainImage;
            switch (giftType) {
                case 5:
                    explainImage = R.drawable.ic_chest_explain_copper;
                    boxImage = R.drawable.ic_chest_close_copper;
                    break;
                case 8:
                    boxImage = R.drawable.ic_chest_close_silver;
                    explainImage = R.drawable.ic_chest_explain_silver;
                    break;
                case 9:
                    boxImage = R.drawable.ic_chest_close_gold;
                    explainImage = R.drawable.ic_chest_explain_gold;
                    break;
                case 10:
                    boxImage = R.drawable.ic_chest_close_diamond;
                    explainImage = R.drawable.ic_chest_explain_diamond;
                    break;
                default:
                    explainImage = R.drawable.ic_chest_explain_copper;
                    boxImage = R.drawable.ic_chest_close_copper;
                    break;
            }
            chestExplain.setImageResource(explainImage);
            chestGiftImage.setImageResource(boxImage);
        }
        chestBigImage.setImageResource(boxImage);
    }

    /**
     * A null gift is ignored. The gift starts at once only if the queue was empty; otherwise it
     * waits for clearGiftGroup, nextGiftAnim or a finish listener to reach it.
     */
    public void showGiftAnim(Gift gift) {
        Logger.log("showGiftAnim==gift", giftQueue.size(), giftAnimBusy);
        if (gift != null) {
            giftQueue.add(gift);
            if (giftQueue.size() < 2) {
                checkGiftAnimMode(gift);
            }
        }
    }

    /**
     * Starts the banner only when no other reward was queued. The 15-second hide chain shows the
     * rest.
     */
    public void enqueueLuckyReward(Chat2LuckyGift gift) {
        if (gift != null) {
            luckyRewardQueue.add(gift);
            if (luckyRewardQueue.size() < 2) {
                showLuckyReward(gift);
            }
        }
    }

    /**
     * Decodes the files of one act folder into frames and, unless isLoop is set, shows them on the
     * banner frame. isLoop picks act_6 at 300 ms. Otherwise act_4 is used, or act_5 for
     * prizeValType 1, at 200 ms and looping.
     */
    public void showLuckyRewardAnim(Chat2LuckyGift gift, boolean isLoop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        AnimationDrawable drawable = new AnimationDrawable();
        String actName;
        if (isLoop) {
            actName = "/act/act_6/";
        } else {
            drawable.setOneShot(false);
            actName = "/act/act_4/";
            if (1 == gift.getPrizeValType()) {
                actName = "/act/act_5/";
            }
        }
        List<String> filePathList = SdcardFileUtils.listLogFiles(getActivity().getFilesDir() + actName);
        Logger.log(filePathList.size(), "AnimationDrawable===showLuckyGiftRewardAnim");
        for (int i = 0; i < filePathList.size(); i++) {
            try {
                Bitmap src = BitmapFileLoader.decodeBitmapFromFile(filePathList.get(i), options);
                if (src != null) {
                    if (isLoop) {
                        drawable.addFrame(new BitmapDrawable(src), 300);
                    } else {
                        drawable.addFrame(new BitmapDrawable(src), 200);
                    }
                }
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
                Logger.log("showLuckyGiftRewardAnim", o.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The higher bottom padding (215 dp instead of 85 dp) goes with the prizeValType 1 frames.
        if (!isLoop) {
            luckyFrameImage.setVisibility(View.VISIBLE);
            if (1 == gift.getPrizeValType()) {
                luckyRewardLayout.setPadding(0, 0, 0, CollectionUtil.dp2px(getContext(), 215.0F));
            } else {
                luckyRewardLayout.setPadding(0, 0, 0, CollectionUtil.dp2px(getContext(), 85.0F));
            }
            luckyFrameImage.setImageDrawable(drawable);
            drawable.start();
        }
    }

    /**
     * The chest is copied field by field because nextChest lowers giftNum on the queued object.
     * The sender's object therefore keeps its count. A null chest is ignored.
     */
    public void enqueueChest(Chest chest) {
        if (chest != null) {
            Chest copy = new Chest();
            copy.giftId = chest.giftId;
            copy.giftType = chest.giftType;
            copy.giftNum = chest.giftNum;
            copy.userId = chest.userId;
            copy.userLevel = chest.userLevel;
            copy.nickname = chest.nickname;
            copy.boxImageUrl = chest.boxImageUrl;
            copy.prizeImageUrl = chest.prizeImageUrl;
            copy.boxType = chest.boxType;
            copy.msg = chest.msg;
            chestQueue.add(copy);
            Logger.log(chestQueue.size());
            if (chestQueue.size() < 2) {
                showChest(copy);
            }
        }
    }

    /**
     * Starts the notice only when the queue was empty. msgQueue comes from onCreate, and a null
     * entry would be queued.
     */
    public void enqueueMsg(MsgData data) {
        msgQueue.add(data);
        if (msgQueue.size() < 2) {
            showGuardUpMsg(data);
        }
    }

    /**
     * 显示守护提示
     *
     * @param msgData
     * @param upUrl   头像
     * @param upName  名称
     */
    public void showGuardUp(MsgData msgData, String upUrl, String upName) {
        // Fills the notice with the user's avatar and name and turns the outer ring 270° over 7 s.
        // effectLevel 1 to 3 picks the center animation, and any other level keeps the drawable
        // that was there. Message 22 is sent after 7 s to advance the queue.
        guardUpLayout.setVisibility(View.VISIBLE);
        guardUpBottomDes.setText(String.format(getContext().getString(R.string.guardUp_topDes), upName));

        ImageLoader.getInstance().displayImage(upUrl, guardUpCenter, centerImageOptions);

        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 270.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(7000L);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        guardUpCenterBg2.setAnimation(rotateAnimation);
        rotateAnimation.start();
        switch (msgData.effectLevel) {
            case 1:
                guardUpCenterBg.setImageResource(R.drawable.guard_team_up_animation_lv1);
                ((AnimationDrawable) guardUpCenterBg.getDrawable()).start();
                break;
            case 2:
                guardUpCenterBg.setImageResource(R.drawable.guard_team_up_animation_lv2);
                ((AnimationDrawable) guardUpCenterBg.getDrawable()).start();
                break;
            case 3:
                guardUpCenterBg.setImageResource(R.drawable.guard_team_up_animation_lv3);
                ((AnimationDrawable) guardUpCenterBg.getDrawable()).start();
                break;
            default:
                break;
        }

        // This message is not removed first, so each call schedules its own advance.
        handler.sendEmptyMessageDelayed(22, 7000L);
    }

    /**
     * 显示用户升级提示
     *
     * @param sUrl     头像
     * @param uName    名称
     * @param nowLevel 等级
     * @param isAnchor 是否是主播
     */
    public void showUserUpgrade(String sUrl, String uName, int nowLevel, boolean isAnchor) {
        // Shows the level-up banner. Anchor upgrades build "升级到 S<level> 啦" from the anchor icon
        // text; user upgrades color part of the formatted rank line. Message 8 is sent 5 s later
        // even if building the text throws.
        try {
            upGradeLayout.setVisibility(View.VISIBLE);
            upGradeBg.setImageResource(R.drawable.user_upgrade_animation);
            ImageLoader.getInstance().displayImage(sUrl, upGradeCenter, centerImageOptions);

            upGradeTopDes.setText(String.format(getContext().getString(R.string.userUpGrade_topDes), uName));

            ((AnimationDrawable) upGradeBg.getDrawable()).start();
            if (isAnchor) {
                upGradeBottomDes.setText("");
                upGradeBottomDes.append("升级到");
                upGradeBottomDes.append(Reflect2LevelAnchorUtils.getSmiledText(getContext(), "S" + nowLevel));
                upGradeBottomDes.append("啦");
            } else {
                String upLv = String.format(getContext().getString(R.string.userUpGrade_bottomDes), chineseRankName(nowLevel));
                SpannableStringBuilder style = new SpannableStringBuilder(upLv);
                // Colors from the fourth character up to the first "啦" in the formatted text.
                style.setSpan(new ForegroundColorSpan(Color.YELLOW), 3, upLv.indexOf("啦"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);  //设置指定位置颜色
                upGradeBottomDes.setText(style);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        handler.sendEmptyMessageDelayed(8, 5000L);
    }

    /**
     * Loads the room's guard list. Failure retries 40 s later through message 6. Status 0 stores
     * size and name, shows the strip, replaces and pads the list and starts the minute tick.
     * Status 7000 hides the strip and stores the channel flag as false. Other statuses toast only
     * when isShowErrorMessage is true.
     */
    public void updateGuardInfo(final boolean isShowErrorMessage) {
        Logger.log("updateGuardInfo");
        String userId = UserInfoPrefs.getInstance(getActivity()).getString("uid");

        ApiClient.getInstance(getActivity()).requestRoomWithPesudo(userId, roomId, isShowErrorMessage, new ResponseCallback() {

            @Override
            public void onFailure() {
                if (handler != null) {
                    handler.removeMessages(6);
                    handler.sendEmptyMessageDelayed(6, 40000L);
                }
            }

            @Override
            public void onSuccess(Object... values) {
                String data = (String) values[0];
                Result result = (Result) JsonUtil.parseJSonObject(Result.class, data);
                if (result == null) {
                    Logger.log("守护数据查询结果为空");
                } else if (result.status == 0) {
                    try {
                        guardCount = new JSONObject(data).getInt("size");
                        guardName = new JSONObject(data).getString("name");
                        MemberPrefs.putChannelBoolean(getActivity(), "isShowGuard", true);
                        if (giftCallback != null) {
                            giftCallback.onGuardLoaded();
                        }
                        if (guardAllLayout != null) {
                            guardAllLayout.setVisibility(View.VISIBLE);
                        }
                        if (guardStatePopup != null) {
                            guardStatePopup.dismiss();
                        }
                        List list = JsonUtil.parseJSonList(GuardVo.class, data, "list");
                        if (list != null) {
                            if (guardAnimCount != null) {
                                Logger.log("守护个数", list.size());
                                // The counts show current guards out of slots: 4 guards with a
                                // size of 12 read "4" and "12".
                                guardAnimCount.setText(String.format(getActivity().getString(R.string.guardCount), "" + list.size(), "" + guardCount));
                                guardHideAnimCount.setText(String.format(getActivity().getString(R.string.guardCount), "" + list.size(), "" + guardCount));
                                guardAnimName.setText(guardName);
                                guardNameText.setText(guardName);
                            }
                            guardList = list;
                            fillGuardPlaceholders();
                            guardAdapter.setItems(guardList);
                            // Restarting message 7 here keeps a single tick chain, even when the
                            // list is refreshed repeatedly.
                            handler.removeMessages(7);
                            handler.sendEmptyMessageDelayed(7, 60000L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (7000 == result.status) {
                    try {
                        if (guardAllLayout != null) {
                            guardAllLayout.setVisibility(View.GONE);
                        }
                        MemberPrefs.putChannelBoolean(getActivity(), "isShowGuard", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isShowErrorMessage) {
                    showToast(result.decr);
                }
            }
        });
    }

    /**
     * Removes the shown notice. It shows the next after 500 ms or hides the layout when none
     * remain.
     */
    public void nextGuardUp() {
        if (msgQueue.size() > 0) {
            msgQueue.remove(0);
        }
        if (msgQueue.size() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgData nextData = msgQueue.get(0);
                        showGuardUpMsg(nextData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500L);
        } else {
            setGuardUpVisible(false);
        }
    }

    /**
     * The animation is created once and reused. Its end runs hideMoneyDrop, so the text duration
     * sets how fast the coin queue drains.
     */
    public void showMoneyDropText(int money) {
        try {
            moneyDropText.setVisibility(View.VISIBLE);
            moneyDropText.setText("+" + money + "金币");
            if (priceRewardAnim == null) {
                priceRewardAnim = AnimationUtils.loadAnimation(getContext(), R.anim.price_reward);
                priceRewardAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideMoneyDrop();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
            moneyDropText.startAnimation(priceRewardAnim);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 在守护头像上方弹出剩余有效期
     */
    public void showGuardStatePopup(View view) {
        // The popup view and window are created once and reused. The text is refreshed and the
        // popup placed 88 dp left of and 26 dp above the clicked item's top-left corner.
        if (guardStateView == null) {
            guardStateView = View.inflate(getActivity(), R.layout.guard_state_popview, null);
        }
        guardStateText = (TextView) guardStateView.findViewById(R.id.guard_state_tv);
        guardStateText.setText("有效期:" + DateUtil.formatRemainingTime(guardTimeRemaining));
        if (guardStatePopup == null) {
            // The popup is focusable, and the transparent background lets it be dismissed by
            // touches outside it.
            guardStatePopup = new PopupWindow(guardStateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            Drawable drawable = getResources().getDrawable(R.drawable.transparent_bg);
            guardStatePopup.setBackgroundDrawable(drawable);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        guardStatePopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - CollectionUtil.dp2px(getContext(), 88.0F),
                location[1] - CollectionUtil.dp2px(getContext(), 26.0F));
    }

    /**
     * Flies a single gift image independently of giftQueue. A gift with no image URL, even after a
     * GiftDao reload, shows nothing. A missing bitmap falls back to icon_chattype_add.
     */
    public void showGiftFlyImage(Gift gift) {
        String giftId = gift.getGiftId();
        String url = giftImageUrls.get(giftId);
        if (StringUtils.isEmpty(url)) {
            giftImageUrls = new GiftDao(getActivity()).getGiftImages();
            url = giftImageUrls.get(giftId);
            if (StringUtils.isEmpty(url)) {
                return;
            }
        }
        Bitmap image = giftImageCache.get(url);
        if (image == null) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chattype_add);
        }
        int giftSize = CollectionUtil.dp2px(getActivity(), 26.0F);
        int width1 = image.getWidth();
        int height1 = image.getHeight();
        // Starts 50 px in from either edge and 45 dp above the bottom. It ends between 125 and 175
        // dp from the top, kept one image width from the sides. The curve bends one way or the
        // other by the parity of the start x.
        float startX = new SnowRandom().nextFloatBetween(50.0F, surfaceWidth - 50);
        float startY = screenSize.second - CollectionUtil.dp2px(getActivity(), 45.0F);
        float endX = new SnowRandom().nextFloatBetween(giftSize, surfaceWidth - giftSize);
        float endY = new SnowRandom()
                .nextFloatBetween(CollectionUtil.dp2px(getActivity(), 125.0F),
                CollectionUtil.dp2px(getActivity(), 175.0F));
        final SimpleAnimationItem item = new SimpleAnimationItem();
        item.bindTarget(new BitmapTarget(image).setBounds(giftSize, giftSize, width1, height1))
                .reset()
                .setPosition(startX, startY)
                .moveTo(1000L, endX, endY, ((int) startX) % 2 == 0 ? 60.0F : -60.0F, Ease.BACK_IN_OUT)
                .fadeTo(1000L, 0.0F)
                .addEndCallback(new Callback() {
                    @Override
                    public void call() {
                        fpsSurfaceNonQueue.removeChild(item);
                    }
                })
                .start();
        fpsSurfaceNonQueue.addChild(item);
        // Every call starts the surface, so this path needs no separate start.
        fpsSurfaceNonQueue.start();
    }

    /**
     * 幸运金币队列
     */
    public void enqueueLuckyMoney(Chat2LuckyGift gift) {
        if (gift != null) {
            // Starts the coin drop at once only when nothing was queued before this gift.
            luckyMoneyQueue.add(gift);
            if (luckyMoneyQueue.size() < 2) {
                showMoneyDrop(gift);
            }
        }
    }

    /**
     * Unpacks the recipient's avatar and nickname. An exception here skips the notice without
     * advancing msgQueue.
     */
    public void showGuardUpMsg(MsgData msgData) {
        try {
            Chat2User chat2User = msgData.getTo();
            showGuardUp(msgData, chat2User.getAvatar(), chat2User.getNickname());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hiding also clears any view animation left on the layout.
     */
    public void setGuardUpVisible(boolean isVisible) {
        if (isVisible) {
            guardUpLayout.setVisibility(View.VISIBLE);
        } else {
            guardUpLayout.setVisibility(View.GONE);
            guardUpLayout.clearAnimation();
        }
    }

    /**
     * 按屏幕高度取随机发射角度
     */
    public float randomAngle() {
        // The base angle falls as the screen gets taller, and each range is 15° wide. For a height
        // of 1920 the angle lies in [-75, -60). Heights above 1920 use [-95, -80).
        float t = 0f;
        int dpi = screenSize.second;
        if (dpi <= 720) {
            t = (float) (-45.0 + Math.random() * 15.0);
        } else if (dpi <= 960) {
            t = (float) (-55.0 + Math.random() * 15.0);
        } else if (dpi <= 1280) {
            t = (float) (-65.0 + Math.random() * 15.0);
        } else if (dpi <= 1920) {
            t = (float) (-75.0 + Math.random() * 15.0);
        } else {
            t = (float) (-95.0 + Math.random() * 15.0);
        }
        return t;
    }

    /**
     * Levels 1 to 35 map to fixed rank names, for example 11 to "勋爵". Levels above 35 give an
     * empty string.
     */
    public String chineseRankName(int roomLv) {
        String rankName = "";
        String[] chineseRankName = new String[]{"一富", "二富", "三富", "四富", "五富", "六富", "七富", "八富", "九富", "十富", "勋爵", "男爵", "子爵", "伯爵", "侯爵", "公爵", "郡公", "国公", "王爵", "藩王", "郡王", "亲王", "王储", "国王", "皇帝", "大帝", "圣皇", "天君", "天尊", " 神", "上神", "神皇", "诸神", "神尊", "创世"};
        if (roomLv <= 35) {
            rankName = chineseRankName[roomLv - 1];
        }
        return rankName;
    }

    /**
     * Binds the guard notice views that showGuardUp fills.
     */
    public void initGuardUpViews(View rootView) {
        guardUpLayout = (RelativeLayout) rootView.findViewById(R.id.guardUp_rv);
        guardUpCenterBg = (ImageView) rootView.findViewById(R.id.guardUp_imv_center_bg);
        guardUpCenter = (ImageView) rootView.findViewById(R.id.guardUp_imv_center);
        guardUpBottomDes = (TextView) rootView.findViewById(R.id.guardUp_tv_bottomDes);
        guardUpCenterBg2 = (ImageView) rootView.findViewById(R.id.guardUp_imv_center_bg2);
    }

    /**
     * 播放礼物特效，按礼物id决定特效时长
     */
    public void playGiftEffect(Gift gift) {
        // Picks how long a carousel gift stays up, then plays it. Ids 187, 9 and 271 keep the
        // starting 6000 ms, and unlisted ids use 5000 ms. Ids 138 and 175 instead play fireworks
        // or candy views, which advance the queue through their finish listeners.
        int duration = 6000;
        String giftId = gift.getGiftId();
        if ("67".equals(giftId)) {
            duration = 1900;
        } else if ("187".equals(giftId)) {
        } else if ("208".equals(giftId)) {
            duration = 10000;
        } else if ("213".equals(giftId)) {
            duration = 10500;
        } else if ("221".equals(giftId)) {
            duration = 12500;
        } else if ("222".equals(giftId)) {
            duration = 8400;
        } else if ("223".equals(giftId)) {
            duration = 10500;
        } else if ("224".equals(giftId)) {
            duration = 8400;
        } else if ("228".equals(giftId)) {
            duration = 10000;
        } else if ("238".equals(giftId)) {
            duration = 17000;
        } else if ("239".equals(giftId)) {
            duration = 8400;
        } else if ("192".equals(giftId)) {
            duration = 6930;
        } else if ("195".equals(giftId)) {
            duration = 5400;
        } else if ("9".equals(giftId)) {
        } else if ("245".equals(giftId)) {
            duration = 10000;
        } else if ("246".equals(giftId)) {
            duration = 9800;
        } else if ("253".equals(giftId)) {
            duration = 1520;
        } else if ("254".equals(giftId)) {
            duration = 3000;
        } else if ("255".equals(giftId)) {
            duration = 4000;
        } else if ("256".equals(giftId)) {
            duration = 5000;
        } else if ("257".equals(giftId)) {
            duration = 7000;
        } else if ("258".equals(giftId)) {
            duration = 7000;
        } else if ("259".equals(giftId)) {
            duration = 10850;
        } else if ("260".equals(giftId)) {
            duration = 11200;
        } else if ("261".equals(giftId)) {
            duration = 6650;
        } else if ("271".equals(giftId)) {
        } else if ("272".equals(giftId)) {
            duration = 10500;
        } else if ("198".equals(giftId)) {
            duration = 5150;
        } else if ("197".equals(giftId)) {
            duration = 5150;
        } else if ("196".equals(giftId)) {
            duration = 5150;
        } else {
            duration = 5000;
        }

        if ("138".equals(giftId)) {
            giftAnimBusy = true;
            fireworksView.setVisibility(View.VISIBLE);
            fireworksView.start();
        } else if ("175".equals(giftId)) {
            giftAnimBusy = true;
            candyView.setVisibility(View.VISIBLE);
            // Candy amount grows with the gift count: 9999 and up gives 200 and 8, 1314 and up
            // gives 100 and 5, and smaller counts give 60 and 3.
            if (gift.getNum() >= 9999) {
                candyView.setCount(200, 8);
            } else if (gift.getNum() >= 1314) {
                candyView.setCount(100, 5);
            } else {
                candyView.setCount(60, 3);
            }
            candyView.start();
        } else {
            try {
                // An out-of-memory error while building frames is caught here, so the clear below
                // still runs and the queue keeps moving.
                playGiftCarousel(giftId);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            }

            // The clear runs after the chosen duration whatever the frames do. It hides every
            // carousel view and calls nextGiftAnim.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearCarouselAnim();
                }
            }, duration);
        }
    }

    /**
     * Reads the new level and the anchor flag from the message and passes them on. Exceptions are
     * only printed and do not advance guardUpQueue.
     */
    public void showUserUpgradeMsg(MsgData msgData) {
        try {
            Chat2UserUpGrade chat2UserUpGrade = msgData.getChat2Content().getChat2UserUpGrade();
            Chat2User chat2User = msgData.getTo();
            showUserUpgrade(chat2User.getAvatar(), chat2User.getNickname(), chat2UserUpGrade.getNowLevel(), chat2UserUpGrade.isAnchorUpgrade());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 守护旋转木马动画
     */
    public void showGuardCarousel(boolean isBigAnim) {
        // Plays the act_2 frames, or act_3 when isBigAnim is false, on the full-size view at 200
        // ms per frame, looping. The carousel is cleared after 3600 ms. Decoding uses RGB_565 at
        // inSampleSize 2.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(false);

        String actName = "/act/act_2/";//播放动画目录
        if (!isBigAnim) {
            actName = "/act/act_3/";
        }

        List<String> filePathList = SdcardFileUtils.listLogFiles(getActivity().getFilesDir() + actName);
        Logger.log(filePathList.size(), "AnimationDrawable===showGuardCarouselAnim");
        for (int i = 0; i < filePathList.size(); i++) {
            try {
                Bitmap src = BitmapFileLoader.decodeBitmapFromFile(filePathList.get(i), options);
                if (src != null) {
                    animationDrawable.addFrame(new BitmapDrawable(getResources(), src), 200);
                }
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
                Logger.log("showGuardCarouselAnim", o.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        carouselBottom.setVisibility(View.GONE);
        carouselTop.setVisibility(View.GONE);
        carouselGif.setVisibility(View.GONE);
        carouselFull.setVisibility(View.VISIBLE);
        carouselFull.setImageDrawable(animationDrawable);
        try {
            animationDrawable.setOneShot(false);
            animationDrawable.start();
            // The busy flag is set only after start succeeds. A caught out-of-memory error leaves
            // it as it was, and the clear still comes later.
            giftAnimBusy = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clearCarouselAnim();
            }
        }, 1200 * 3);
    }

    public void refresh() {
    }

    /**
     * Binds the level-up banner views that showUserUpgrade fills.
     */
    public void initUpgradeViews(View rootView) {
        upGradeLayout = (RelativeLayout) rootView.findViewById(R.id.upGrade_rv);
        upGradeBg = (ImageView) rootView.findViewById(R.id.upGrade_imv_center_bg);
        upGradeTopDes = (TextView) rootView.findViewById(R.id.upGrade_tv_topDes);
        upGradeCenter = (ImageView) rootView.findViewById(R.id.upGrade_imv_center);
        upGradeBottomDes = (TextView) rootView.findViewById(R.id.upGrade_tv_bottmDes);
    }

    /**
     * Starts the banner only when the queue was empty. guardUpQueue comes from onCreate.
     */
    public void enqueueUpgrade(MsgData msgData) {
        guardUpQueue.add(msgData);
        if (guardUpQueue.size() < 2) {
            showUserUpgradeMsg(msgData);
        }
    }

    /**
     * Hiding also clears animations on both the layout and its background.
     */
    public void setUpgradeVisible(boolean isVisible) {
        if (isVisible) {
            upGradeLayout.setVisibility(View.VISIBLE);
        } else {
            upGradeLayout.setVisibility(View.GONE);
            upGradeLayout.clearAnimation();
            upGradeBg.clearAnimation();
        }
    }

    /**
     * Loops the act_1/1 frames at 83 ms on the overlay image and starts the mature view. An empty
     * act_1/2 folder makes it call finish at once. The finish listener set in initMtMatureView
     * hides the overlay and advances the gift queue.
     */
    public void showMtMatureAnim() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(false);

        List<String> filePathList = SdcardFileUtils.listLogFiles(getActivity().getFilesDir() + "/act/act_1/1/");
        Logger.log(filePathList.size(), "AnimationDrawable===showMTMatureAnim");
        for (int i = 0; i < filePathList.size(); i++) {
            try {
                Bitmap src = BitmapFileLoader.decodeBitmapFromFile(filePathList.get(i), options);
                if (src != null) {
                    animationDrawable.addFrame(new BitmapDrawable(src), 83);
                }
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
                Logger.log("showMTMatureAnim", o.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        carouselBottom.setVisibility(View.GONE);
        carouselTop.setVisibility(View.GONE);
        carouselGif.setVisibility(View.GONE);
        mtMatureImage.setVisibility(View.VISIBLE);
        mtMatureImage.setImageDrawable(animationDrawable);
        animationDrawable.start();
        giftAnimBusy = true;
        mtMatureView.setVisibility(View.VISIBLE);
        mtMatureView.start();
        if (SdcardFileUtils.listLogFiles(getActivity().getFilesDir() + "/act/act_1/2/").size() < 1) {
            mtMatureView.finish();
        }
    }

    /**
     * A null message is ignored. Playback starts only when no effect was queued.
     */
    public void enqueueEffect(MsgData msgData) {
        if (msgData != null) {
            effectQueue.add(msgData);
            if (effectQueue.size() < 2) {
                playEffect(msgData);
            }
        }
    }

    /**
     * Plays the act_7 frames once on the extra-large view at 200 ms per frame. giftBusy records
     * whether another gift animation was already running when it started.
     */
    public void showAvatarAnim() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(true);
        List<String> filePathList = SdcardFileUtils.listLogFiles(getActivity().getFilesDir() + "/act/act_7/");
        Logger.log(filePathList.size(), "AnimationDrawable===showAvatarAnim");
        for (int i = 0; i < filePathList.size(); i++) {
            try {
                Bitmap src = BitmapFileLoader.decodeBitmapFromFile(filePathList.get(i), options);
                if (src != null) {
                    animationDrawable.addFrame(new BitmapDrawable(getResources(), src), 200);
                }
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
                Logger.log("showAvatarAnim", o.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        carouselBottom.setVisibility(View.GONE);
        carouselTop.setVisibility(View.GONE);
        carouselGif.setVisibility(View.GONE);
        carouselBig.setVisibility(View.GONE);
        carouselXBig.setVisibility(View.VISIBLE);
        carouselFull.setVisibility(View.GONE);
        carouselXBig.setImageDrawable(animationDrawable);
        final boolean giftBusy = giftAnimBusy;
        try {
            animationDrawable.setOneShot(true);
            animationDrawable.start();
            giftAnimBusy = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // When no gift animation was playing at the start, the view is hidden after 4000 ms,
        // giftAnimBusy is released and a waiting carousel gift starts. Otherwise the playing
        // gift's own clear hides it. The gift queue is not advanced here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (giftBusy) {
                    return;
                }
                carouselXBig.setVisibility(View.GONE);
                giftAnimBusy = false;
                if (giftQueue.size() > 0 && AppUtils.isCarouselGift(giftQueue.get(0).getGiftId(), giftQueue.get(0).getNum())) {
                    checkGiftAnimMode(giftQueue.get(0));
                }
            }
        }, 4000L);
    }

    /**
     * 按消息类型播放全屏特效（雪花、红包等）
     */
    public void playEffect(MsgData msgData) {
        // Chooses a full-screen effect from the message type. If reading the type or successCount
        // throws, the type stays 9995 and successCount becomes 1. Effects ending with break get
        // the 10-second end timer below. effectsId 6 and 7 hand their work elsewhere, advance at
        // once and return.
        int type = 9995;
        int successCount;
        try {
            type = msgData.getType();
            successCount = msgData.getChat2Content().getSuccessCount();
        } catch (Exception e) {
            e.printStackTrace();
            successCount = 1;
        }
        try {
            switch (type) {
                case 28: {
                    int peachType = msgData.getChat2Content().peachType;
                    if (peachType == 1) {
                        // Case 28 picks by peachType: 1 uses the vertical view, 2 snow style 4, 3
                        // or 4 style 5, any other value style 6.
                        snowViewVertical.startSnow(1);
                        snowViewVertical.setEnabled(true);
                    } else if (peachType == 2) {
                        snowView.startSnow(4);
                    } else if (peachType != 3 && peachType != 4) {
                        snowView.startSnow(6);
                    } else {
                        snowView.startSnow(5);
                    }
                    snowView.setVisibility(View.VISIBLE);
                    break;
                }
                case 9991:
                    // Case 9991 maps equatorType 1, 2 and 3 to styles 11, 10 and 9, and other
                    // values to 12.
                    switch (msgData.getChat2Content().equatorType) {
                        case 1:
                            snowView.startSnow(11);
                            break;
                        case 2:
                            snowView.startSnow(10);
                            break;
                        case 3:
                            snowView.startSnow(9);
                            break;
                        default:
                            snowView.startSnow(12);
                            break;
                    }
                    snowView.setVisibility(View.VISIBLE);
                    break;
                case 9992: {
                    int effectsId = msgData.effectsId;
                    if (effectsId == 1) {
                        snowView.startSnow(8);
                        snowView.setVisibility(View.VISIBLE);
                        break;
                    }
                    if (effectsId == 2) {
                        snowView.startSnow(7);
                        snowView.setVisibility(View.VISIBLE);
                        break;
                    }
                    if (effectsId == 3) {
                        snowView.startSnow(13);
                        snowView.setVisibility(View.VISIBLE);
                        break;
                    }
                    if (effectsId == 5) {
                        snowViewVertical.startSnow(1);
                        snowViewVertical.setEnabled(true);
                        snowView.setVisibility(View.VISIBLE);
                        break;
                    }
                    // effectsId 6 moves the message into the guard notice queue. The effect queue
                    // then advances at once, without the 10-second timer.
                    if (effectsId == 6) {
                        enqueueMsg(msgData);
                        nextEffect();
                        return;
                    }
                    if (effectsId == 7) {
                        showAvatarAnim();
                        nextEffect();
                        return;
                    }
                    snowView.startSnow(7);
                    snowView.setVisibility(View.VISIBLE);
                    break;
                }
                case 9995:
                    // More than one success shows style 3, otherwise style 2.
                    if (successCount > 1) {
                        snowView.startSnow(3);
                    } else {
                        snowView.startSnow(2);
                    }
                    snowView.setVisibility(View.VISIBLE);
                    break;
                default:
                    snowViewVertical.startSnow(0);
                    snowViewVertical.setEnabled(true);
                    snowViewVertical.setVisibility(View.VISIBLE);
                    // Other types rain red packets. A tap on the default-type view disables it and
                    // cancels the 10-second end. After a random 500 to 2000 ms, message 11 opens
                    // the packet.
                    snowViewVertical.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (snowViewVertical.isDefaultType()) {
                                float delay = new SnowRandom().nextFloatBetween(500.0F, 2000.0F);
                                snowViewVertical.setEnabled(false);
                                Logger.log(delay, "毫秒后显示红包");
                                handler.removeMessages(10);
                                handler.removeMessages(11);
                                handler.sendEmptyMessageDelayed(11, (int) delay);
                            }
                        }
                    });
                    break;
            }
            // Every other effect ends through message 10 after 10 s unless a red-packet tap replaces it.
            // Any earlier pending end is cancelled first.
            handler.removeMessages(10);
            handler.sendEmptyMessageDelayed(10, 10000L);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Clears animations and hides every carousel view, including the GIF, before advancing. This
     * is the common end of both carousel and guard-carousel playback.
     */
    public void clearCarouselAnim() {
        carouselBottom.clearAnimation();
        carouselTop.clearAnimation();
        carouselBig.clearAnimation();
        carouselXBig.clearAnimation();
        carouselFull.clearAnimation();
        carouselBottom.setVisibility(View.GONE);
        carouselTop.setVisibility(View.GONE);
        carouselBig.setVisibility(View.GONE);
        carouselXBig.setVisibility(View.GONE);
        carouselGif.setVisibility(View.GONE);
        carouselFull.setVisibility(View.GONE);

        nextGiftAnim();
    }

    /**
     * 隐藏幸运礼物中奖动画
     */
    public void hideLuckyReward() {
        try {
            luckyRewardLayout.clearAnimation();
            luckyFrameImage.clearAnimation();
            luckyRewardLayout.setVisibility(View.GONE);
            luckyFrameImage.setVisibility(View.GONE);
            nextLuckyReward();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Removes the shown level-up. It shows the next after 500 ms or hides the banner when the
     * queue is empty.
     */
    public void nextUpgradeMsg() {
        if (guardUpQueue.size() > 0) {
            guardUpQueue.remove(0);
        }
        if (guardUpQueue.size() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgData nextData = guardUpQueue.get(0);
                        showUserUpgradeMsg(nextData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500L);
        } else {
            setUpgradeVisible(false);
        }
    }

    /**
     * Stops and hides both snow views, removes the finished message, and plays the next after 500
     * ms. It runs on message 10, on sendRedPacket, and right after effectsId 6 and 7.
     */
    public void nextEffect() {
        snowViewVertical.setVisibility(View.GONE);
        snowView.setVisibility(View.GONE);
        snowViewVertical.stop();
        snowView.stop();
        if (effectQueue.size() > 0) {
            effectQueue.remove(0);
        }
        if (effectQueue.size() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playEffect(effectQueue.get(0));
                }
            }, 500L);
        }
    }

    /**
     * Runs on message 11. It opens the packet of the head message, using gift 173's image URL,
     * then advances the queue and enables taps again. The head must still be the red-packet
     * message at this point.
     */
    public void sendRedPacket() {
        try {
            if (redPacketListener != null) {
                String redPacketsId = effectQueue.get(0).getChat2Content().getRedPacketsId();
                redPacketListener.openRedPacket(getString(R.string.newYear_redPackets_name), giftImageUrls.get("173"), redPacketsId);
            }
            nextEffect();
            snowViewVertical.setEnabled(true);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * The host activity must implement ActionListener, DrawCallback and RedPacketListener. If any
     * is missing, a ClassCastException naming the activity is thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            roomCallback = (ActionListener) activity;
            giftCallback = (DrawCallback) activity;
            redPacketListener = (RedPacketListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "未实现回调接口");
        }
    }

    /**
     * Reads the arguments and strips "s" and "v" from the anchor level, so "S12" or "v3" parse as
     * 12 or 3, and an empty value gives 0. Then it creates the handler, screen size, image
     * options, gift caches, notice queues and sound pool in that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        roomId = args.getString("roomId");
        anchorId = args.getString("anchorId");
        String anchorL = args.getString("anchorLevel");
        if (StringUtils.isEmpty(anchorL)) {
            anchorLevel = 0;
        } else {
            anchorLevel = Integer.parseInt(anchorL.toLowerCase().replace("s", "").replace("v", ""));
        }

        handler = new MessageHandler(this);

        screenSize = DisplaySize.getScreenSize(getActivity());
        initImageOptions();
        initGiftImages();

        guardUpQueue = new ArrayList<>();
        msgQueue = new ArrayList<>();

        initSoundPool();
    }

    /**
     * Binds all overlay views. The chest animations use screenSize from onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_act_show, container, false);

        initChestViews(rootView);
        initGiftSurfaces(rootView);
        initCarouselViews(rootView);//初始化旋转木马
        initMtMatureView(rootView);
        // the guard strip is in the room's video area (activity_live), beneath the chat and the peach panel
        initGuardViews(getActivity().findViewById(R.id.layout_channel_video));
        initLuckyRewardViews(rootView);
        initUpgradeViews(rootView);
        initGuardUpViews(rootView);
        initSnowViews(rootView);
        initMeteorView(rootView);

        return rootView;
    }

    /**
     * Cancels every pending handler message (the final call removes all of them), the spawn timer
     * and the gift surface. Then it empties every queue so no late callback finds old work, and
     * frees the sound pool and effect views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy");
        if (handler != null) {
            handler.removeMessages(MSG_STOP_GROUP_FRAME);
            handler.removeMessages(5);
            handler.removeMessages(6);
            handler.removeMessages(11);
            handler.removeMessages(10);
            handler.removeMessages(30);
            handler.removeMessages(21);
            handler.removeCallbacksAndMessages(null);
        }

        if (spawnTimer != null) {
            spawnTimer.cancel();
            spawnTimer = null;
        }
        if (giftFpsSurface != null) {
            giftFpsSurface.stop();
            giftFpsSurface.clearChildren();
        }

        if (giftQueue != null) {
            giftQueue.clear();
        }
        if (chestQueue != null) {
            chestQueue.clear();
        }
        if (luckyRewardQueue != null) {
            luckyRewardQueue.clear();
        }
        if (luckyMoneyQueue != null) {
            luckyMoneyQueue.clear();
        }
        if (guardUpQueue != null) {
            guardUpQueue.clear();
        }
        if (msgQueue != null) {
            msgQueue.clear();
        }
        if (effectQueue != null) {
            effectQueue.clear();
        }

        releaseSoundPool();
        releaseEffects();
    }

    /**
     * After a stop with gifts still queued, a surface that still has items resumes ticking. An
     * empty surface replays the queue head from the start.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            int size = giftQueue.size();
            if (fragmentPaused && size > 0) {
                Logger.log("mFpsSurfaceView==onResume", size);
                fragmentPaused = false;
                if (giftFpsSurface.getChildrenSize() > 0) {
                    Logger.log("mFpsSurfaceView==onResume==tickStart");
                    giftFpsSurface.start();
                } else {
                    Logger.log("mFpsSurfaceView==onResume==checkGiftAnimMode");
                    checkGiftAnimMode(giftQueue.get(0));
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stopping both surfaces halts their ticking while the fragment is not visible. fragmentPaused
     * tells onResume to restart them.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.log("onStop");
        try {
            fragmentPaused = true;
            if (fpsSurfaceNonQueue != null) {
                fpsSurfaceNonQueue.stop();
            }
            if (giftFpsSurface != null) {
                giftFpsSurface.stop();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * The first guard fetch runs without error toasts. Success starts the minute tick, and failure
     * starts the 40-second retry.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateGuardInfo(false);
    }

    /**
     * 滚动停止后把目标守护对齐
     */
    class GuardScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Runs once per pending scroll. When the list settles, the target's offset from the
            // first visible item picks its child, and the list scrolls by that child's top.
            // Targets still off screen are left alone.
            if (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollPending = false;
                int pos = scrollTarget - guardLayoutManager.findFirstVisibleItemPosition();
                if (pos >= 0 && pos < guardRecyclerView.getChildCount()) {
                    int top = guardRecyclerView.getChildAt(pos).getTop();
                    guardRecyclerView.smoothScrollBy(0, top);
                }
            }
        }
    }

    /**
     * Static, and holds the fragment only through a WeakReference, so queued delayed messages do
     * not keep a destroyed fragment in memory. Each message code maps to one fragment method;
     * unknown codes are ignored.
     */
    static class MessageHandler extends Handler {

        private WeakReference<ActShowFragment> outerClass;

        public MessageHandler(ActShowFragment outer) {
            outerClass = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the fragment has been collected, the reference is empty and the message is
            // dropped.
            ActShowFragment showFragment = outerClass.get();
            if (showFragment != null) {
                switch (msg.what) {
                    case MSG_STOP_GROUP_FRAME:
                        showFragment.clearGiftGroup();
                        break;
                    case 6:
                        showFragment.updateGuardInfo(false);
                        break;
                    case 7:
                        showFragment.tickGuardTime();
                        break;
                    case 8:
                        showFragment.nextUpgradeMsg();
                        break;
                    case 10:
                        showFragment.nextEffect();
                        break;
                    case 11:
                        showFragment.sendRedPacket();
                        break;
                    case 21:
                        showFragment.stopMeteor();
                        break;
                    case 22:
                        showFragment.nextGuardUp();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
