/*
 * Runs a prize wheel whose items sit clockwise around the border of a square grid, with
 * currentIndex as the highlighted cell. All movement comes from one stepRunnable on a main-thread
 * Handler: each step advances currentIndex by one and reschedules itself after delay ms. In idle
 * spin the delay shortens until minDelay. In result spin, beginRound computes how many steps reach
 * the next result's cell, and step speeds up and then slows down. On arrival it records the prize,
 * notifies the callback, and either starts the next round or stops. startGame, stopGame and
 * setResults each remove the pending runnable first, so only one chain runs.
 */
package com.cn.melritia.widget.luckyMonkeyPanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.cn.melritia.entity.TreasureVo;
import com.cn.melritia.listener.GameStopCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 幸运转盘：奖品格子排成一圈，高亮框依次跑过各格。
 * startGame 开始空转；stopGame 停止空转并回调 onStart；setResults 后按结果逐个转到奖品所在格，
 * 每停一次回调 onShowPrize 和 onSuspend（已转出的奖品），全部转完回调 onStop。
 */
public class LuckyMonkeyPanelView extends View {

	/** 空转 */
	private static final int STATE_IDLE_SPIN = 1;
	/** 按结果转动 */
	private static final int STATE_RESULT_SPIN = 2;
	private static final int STATE_STOPPED = 0;

	/**
	 * Uses the main looper so that steps, invalidate calls and callbacks all run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect src = new Rect();
	private final RectF dst = new RectF();

	private List<TreasureVo> items = new ArrayList<>();
	/**
	 * One slot per item, filled asynchronously; a slot stays null until its image loads.
	 */
	private Bitmap[] bitmaps = new Bitmap[0];

	private GameStopCallBack gameStopCallBack;

	private int state = STATE_STOPPED;
	private int currentIndex = 0;
	/**
	 * Number of full extra laps before each stop; 1 by default.
	 */
	private int cycleCount = 1;
	/** 最快、最慢的跳格间隔(ms)及每格的加减量 */
	private int minDelay = 60;
	private int maxDelay = 200;
	private int delayStep = 10;
	/**
	 * The current step interval. It is reset to maxDelay at the start of each idle spin and each
	 * result round.
	 */
	private int delay = 200;

	private List<TreasureVo> results = new ArrayList<>();
	/**
	 * Number of results to play, capped at the list size.
	 */
	private int resultCount;
	/**
	 * Index of the result being spun to.
	 */
	private int resultIndex;
	/** 当前这一轮还要跳的格数 */
	private int stepsLeft;
	/**
	 * Prizes landed on in the current setResults run. Callbacks receive copies, so the host cannot
	 * alter this list.
	 */
	private final List<TreasureVo> reached = new ArrayList<>();

	private final Runnable stepRunnable = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public LuckyMonkeyPanelView(Context context) {
		super(context);
	}

	public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LuckyMonkeyPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setGameStopCallBack(GameStopCallBack gameStopCallBack) {
		this.gameStopCallBack = gameStopCallBack;
	}

	/**
	 * 设置各格的奖品，按列表顺序排在圈上，图片异步加载
	 */
	public void setItemViewImage(List<TreasureVo> prizes) {
		// The list is copied, so later changes by the caller do not affect the panel; null gives
		// an empty panel.
		items = prizes == null ? new ArrayList<TreasureVo>() : new ArrayList<>(prizes);
		bitmaps = new Bitmap[items.size()];
		// Captures this call's array. Load callbacks compare it with the current array, so an
		// image from an earlier setItemViewImage call is dropped.
		final Bitmap[] loadBitmaps = bitmaps;
		// Keeps the highlight inside the new item count.
		if (currentIndex >= items.size()) {
			currentIndex = 0;
		}
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			String url = items.get(i).getPrizeImage();
			if (url == null || url.length() == 0) {
				continue;
			}
			// Items without an image URL keep a null bitmap and show only the plain cell.
			ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadBitmaps == bitmaps && index < bitmaps.length) {
						bitmaps[index] = loadedImage;
						invalidate();
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
			});
		}
		invalidate();
	}

	public void setStartPosition(int position) {
		if (items.size() > 0) {
			// Wraps any position, including negatives, into 0..n-1. For example, n=8 and position
			// -3 give ((-3%8)+8)%8 = 5.
			currentIndex = ((position % items.size()) + items.size()) % items.size();
		} else {
			currentIndex = 0;
		}
		invalidate();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/** 每个结果停下前要转满的圈数 */
	public void setCycleCount(int cycleCount) {
		// Negative values become 0, meaning no extra laps.
		this.cycleCount = cycleCount < 0 ? 0 : cycleCount;
	}

	public void setSpeedParams(int minDelay, int maxDelay, int delayStep) {
		this.minDelay = minDelay;
		// maxDelay is raised to at least minDelay. A non-positive step becomes 1, which also keeps
		// the division in step from dividing by zero.
		this.maxDelay = Math.max(minDelay, maxDelay);
		this.delayStep = delayStep > 0 ? delayStep : 1;
	}

	/**
	 * 开始空转，直到 stopGame
	 */
	public void startGame() {
		handler.removeCallbacks(stepRunnable);
		state = STATE_IDLE_SPIN;
		// Idle spin starts slow at maxDelay and speeds up with each step.
		delay = maxDelay;
		// With no items nothing is scheduled, though state still becomes idle spin.
		if (items.size() > 0) {
			handler.postDelayed(stepRunnable, delay);
		}
	}

	/**
	 * 停止空转，回调 onStart，由宿主决定是否 setResults
	 */
	public void stopGame() {
		handler.removeCallbacks(stepRunnable);
		// The highlight stays where it stopped. The host's onStart then decides whether to call
		// setResults.
		state = STATE_STOPPED;
		if (gameStopCallBack != null) {
			gameStopCallBack.onStart();
		}
	}

	/**
	 * 依次转出前 count 个结果，停在各自的 prizePosition
	 */
	public void setResults(int count, List<TreasureVo> prizes) {
		handler.removeCallbacks(stepRunnable);
		// Unlike items, the caller's list is kept rather than copied and is read again in each
		// round.
		results = prizes == null ? new ArrayList<TreasureVo>() : prizes;
		resultCount = Math.min(count, results.size());
		resultIndex = 0;
		reached.clear();
		// With nothing to spin to, onStop fires at once with an empty list.
		if (resultCount <= 0 || items.size() == 0) {
			state = STATE_STOPPED;
			if (gameStopCallBack != null) {
				gameStopCallBack.onStop(new ArrayList<>(reached));
			}
			return;
		}
		state = STATE_RESULT_SPIN;
		beginRound();
	}

	private void beginRound() {
		int size = items.size();
		// Normalises prizePosition into 0..size-1 in the same way as setStartPosition.
		int target = ((results.get(resultIndex).getPrizePosition() % size) + size) % size;
		// Clockwise distance from the highlight. For example, size 12, current 9 and target 2 give
		// (2-9+12)%12 = 5.
		int distance = (target - currentIndex + size) % size;
		// Adds cycleCount full laps; cycleCount 1 makes that example 12+5 = 17 steps.
		stepsLeft = cycleCount * size + distance;
		// Being already on the target with cycleCount 0 gives zero steps. A full lap keeps the
		// wheel moving and still lands on the target.
		if (stepsLeft == 0) {
			stepsLeft = size;
		}
		delay = maxDelay;
		handler.postDelayed(stepRunnable, delay);
	}

	private void step() {
		int size = items.size();
		// Ignores a runnable that fires after the panel stopped or its items were emptied.
		if (size == 0 || state == STATE_STOPPED) {
			return;
		}
		currentIndex = (currentIndex + 1) % size;
		invalidate();
		if (state == STATE_IDLE_SPIN) {
			// Idle spin shortens the delay by delayStep each step down to minDelay. With the
			// defaults it goes 200, 190, and so on to 60 after 14 steps.
			delay = Math.max(minDelay, delay - delayStep);
			handler.postDelayed(stepRunnable, delay);
			return;
		}
		stepsLeft--;
		if (stepsLeft > 0) {
			// 剩余格数不足以从最快减到最慢时开始减速
			int slowSteps = (maxDelay - minDelay) / delayStep;
			// With the defaults slowSteps is (200-60)/10 = 14. A 17-step round goes 200, 190, 180
			// ms, then climbs back 10 ms per step to the 200 ms cap for the last 14 steps.
			if (stepsLeft <= slowSteps) {
				delay = Math.min(maxDelay, delay + delayStep);
			} else {
				delay = Math.max(minDelay, delay - delayStep);
			}
			handler.postDelayed(stepRunnable, delay);
			return;
		}
		// stepsLeft has reached 0, so the highlight is on the target cell.
		TreasureVo prize = results.get(resultIndex);
		reached.add(prize);
		if (gameStopCallBack != null) {
			gameStopCallBack.onShowPrize(prize);
			// onSuspend receives a copy of every prize landed on so far, including this one.
			gameStopCallBack.onSuspend(new ArrayList<>(reached));
		}
		resultIndex++;
		if (resultIndex < resultCount) {
			// The next round measures its distance from the cell where this one stopped.
			beginRound();
		} else {
			state = STATE_STOPPED;
			if (gameStopCallBack != null) {
				// onStop receives the full list once the last result lands.
				gameStopCallBack.onStop(new ArrayList<>(reached));
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the runnable stops the spin. state is left unchanged, and no onStop is sent.
		handler.removeCallbacks(stepRunnable);
		super.onDetachedFromWindow();
	}

	/**
	 * 格子沿边排成一圈：n 格用边长为 side 的方阵外圈（side 取最小的 4*(side-1) >= n）
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = items.size();
		if (n == 0) {
			return;
		}
		// For example, n=12: side 2 holds 4 cells and side 3 holds 8, so side 4 with 12 cells is
		// used. With n=10, side 4 leaves 2 border cells empty.
		int side = 2;
		while (4 * (side - 1) < n) {
			side++;
		}
		float cellW = (float) getWidth() / side;
		float cellH = (float) getHeight() / side;
		// The pad is 8% of the smaller cell side and serves both as the gap between cells and as
		// the highlight stroke width.
		float pad = Math.min(cellW, cellH) * 0.08f;
		for (int i = 0; i < n; i++) {
			int[] cell = cellOf(i, side);
			float left = cell[0] * cellW;
			float top = cell[1] * cellH;
			dst.set(left + pad, top + pad, left + cellW - pad, top + cellH - pad);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(i == currentIndex ? Color.parseColor("#FFD54F") : Color.parseColor("#EEEEEE"));
			canvas.drawRect(dst, paint);
			Bitmap bitmap = i < bitmaps.length ? bitmaps[i] : null;
			if (bitmap != null && !bitmap.isRecycled()) {
				src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				// The prize image is stretched over the cell's fill, inside the padded rectangle.
				canvas.drawBitmap(bitmap, src, dst, null);
			}
			if (i == currentIndex) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(pad);
				paint.setColor(Color.parseColor("#FF3366"));
				canvas.drawRect(dst, paint);
			}
		}
	}

	/** 第 index 格在方阵中的列、行：从左上角起顺时针 */
	private int[] cellOf(int index, int side) {
		int last = side - 1;
		// Order is the top row left to right, the right column down, the bottom row right to left,
		// then the left column up, with side-1 cells per edge. For example, side 4 and index 7
		// give 7-3-3 = 1 on the bottom row, so column 3-1 = 2 and row 3.
		if (index < last) {
			return new int[]{index, 0};
		}
		index -= last;
		if (index < last) {
			return new int[]{last, index};
		}
		index -= last;
		if (index < last) {
			return new int[]{last - index, last};
		}
		index -= last;
		return new int[]{0, last - index};
	}
}
