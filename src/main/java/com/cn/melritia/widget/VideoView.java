/*
 * A SurfaceView that wraps an IjkMediaPlayer for one stream address and shows optional buffering
 * and no-network views. Each openVideo releases any old player, builds a new one whose listeners
 * forward to the host's listeners, and prepares it asynchronously. Playback starts in onPrepared
 * only if startPlay has set playRequested. The surface callback attaches or detaches the current
 * player's display as the surface comes and goes, so player and surface may be created in either
 * order. Losing the network releases the player and stores in resumeOnNetwork whether to reopen
 * when the connection returns.
 */
package com.cn.melritia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cn.display.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 直播间的视频视图：包装ijk播放器，显示缓冲提示和无网络提示
 */
public class VideoView extends SurfaceView {

	/**
	 * 视频卡顿回调
	 */
	public interface OnBufferVideoListener {
		void onBufferingStart();

		void onBufferingEnd();
	}

	private String videoPath;
	private IjkMediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	/**
	 * True only between onPrepared and the next release. start is called on the player only while
	 * this holds or from onPrepared itself.
	 */
	private boolean prepared = false;
	/**
	 * 调用了startPlay，准备好后开始播放
	 */
	private boolean playRequested = false;
	/**
	 * 断网前是否在播放，联网后据此重新打开
	 */
	private boolean resumeOnNetwork = false;

	private View bufferingIndicator;
	private View noNetworkView;

	private IMediaPlayer.OnCompletionListener completionListener;
	private IMediaPlayer.OnErrorListener errorListener;
	private IMediaPlayer.OnPreparedListener preparedListener;
	private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private OnBufferVideoListener bufferVideoListener;

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The holder is remembered so that a player opened later can attach in openVideo;
				// an existing player attaches immediately.
				surfaceHolder = holder;
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The player's display is detached, but the player itself is not released and
				// keeps its state.
				surfaceHolder = null;
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(null);
				}
			}
		});
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setMediaBufferingIndicator2(View indicator) {
		bufferingIndicator = indicator;
		// Hidden right away. openVideo shows it while preparing, and buffering info events toggle
		// it.
		showView(bufferingIndicator, false);
	}

	public void setNoNetworkView(View view) {
		noNetworkView = view;
		showView(noNetworkView, false);
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
		bufferingUpdateListener = listener;
	}

	public void setOnBufferVideoListener(OnBufferVideoListener listener) {
		bufferVideoListener = listener;
	}

	/**
	 * 设置播放地址并打开
	 */
	public void setVideoPath(String path) {
		// Setting a path always reopens, replacing any current player even when the path is
		// unchanged.
		videoPath = path;
		openVideo();
	}

	/**
	 * 开始播放，未准备好时准备完成后开始
	 */
	public void startPlay() {
		playRequested = true;
		// startPlay reopens only when no player exists. If a player exists but is still preparing,
		// onPrepared sees playRequested and starts it.
		if (mediaPlayer == null && videoPath != null) {
			openVideo();
		}
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
		}
	}

	/**
	 * 停止播放并释放播放器
	 */
	public void stopPlayback() {
		// With the flag cleared, a player opened later by setVideoPath or skipFrame prepares but
		// waits for startPlay.
		playRequested = false;
		releasePlayer();
	}

	/**
	 * 暂停播放：释放播放器但保留地址，startPlay可重新打开
	 */
	public void suspendPlayback() {
		// playRequested is left as it was, so after a later reopen the stream starts on prepare if
		// playback had been requested.
		resumeOnNetwork = playRequested;
		releasePlayer();
	}

	/**
	 * 跳帧：丢掉缓冲的数据，从直播当前位置重新打开
	 */
	public void skipFrame() {
		if (videoPath == null) {
			return;
		}
		Logger.debugWithTag("mitao_video", "skipFrame");
		// Reopening discards the current player and its buffered data; playRequested decides
		// whether the new player starts once prepared.
		openVideo();
	}

	public void onNetworkConnected() {
		showView(noNetworkView, false);
		// The stream reopens only if playback was wanted when the network dropped. The flag is
		// consumed, so a repeated connect event does not reopen again.
		if (resumeOnNetwork && videoPath != null) {
			resumeOnNetwork = false;
			playRequested = true;
			openVideo();
		}
	}

	public void onNetworkDisconnected() {
		showView(noNetworkView, true);
		// Hidden here because the released player will send no BUFFERING_END to hide it.
		showView(bufferingIndicator, false);
		suspendPlayback();
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	private void openVideo() {
		// Releasing first keeps one player at a time and resets prepared.
		releasePlayer();
		if (videoPath == null) {
			return;
		}
		try {
			mediaPlayer = new IjkMediaPlayer();
			mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(IMediaPlayer mp) {
					prepared = true;
					showView(bufferingIndicator, false);
					if (preparedListener != null) {
						preparedListener.onPrepared(mp);
					}
					// The stream starts only if it was requested, so setVideoPath alone prepares
					// the stream and then waits for startPlay.
					if (playRequested) {
						mp.start();
					}
				}
			});
			mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(IMediaPlayer mp) {
					if (completionListener != null) {
						completionListener.onCompletion(mp);
					}
				}
			});
			mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mp, int what, int extra) {
					showView(bufferingIndicator, false);
					// Returns the host's result, or false when no host listener is set. The
					// indicator is hidden in either case.
					return errorListener != null && errorListener.onError(mp, what, extra);
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(IMediaPlayer mp, int percent) {
					if (bufferingUpdateListener != null) {
						bufferingUpdateListener.onBufferingUpdate(mp, percent);
					}
				}
			});
			mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(IMediaPlayer mp, int what, int extra) {
					// Only buffering start and end are acted on. Every info code, including
					// ignored ones, is reported as handled by returning true.
					if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
						showView(bufferingIndicator, true);
						if (bufferVideoListener != null) {
							bufferVideoListener.onBufferingStart();
						}
					} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
						showView(bufferingIndicator, false);
						if (bufferVideoListener != null) {
							bufferVideoListener.onBufferingEnd();
						}
					}
					return true;
				}
			});
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setDataSource(videoPath);
			// If the surface does not exist yet, surfaceCreated attaches it later.
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			// The indicator stays visible until onPrepared, an error, or BUFFERING_END hides it.
			showView(bufferingIndicator, true);
			// prepareAsync returns immediately; onPrepared arrives later through the listener set
			// above.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Logger.error(e.getMessage());
			showView(bufferingIndicator, false);
			// If the player could not even be created, mediaPlayer is null and nothing is
			// reported. Otherwise the host receives what=1, extra=0. A partly set-up player stays
			// in mediaPlayer until the next release.
			if (errorListener != null && mediaPlayer != null) {
				errorListener.onError(mediaPlayer, 1, 0);
			}
		}
	}

	private void releasePlayer() {
		prepared = false;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				// A failure in stop is only logged, so release and nulling still happen.
				Logger.error(e.getMessage());
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void showView(View view, boolean show) {
		if (view != null) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching releases the player but keeps the path and playRequested, so startPlay after
		// reattaching reopens the stream.
		releasePlayer();
	}
}
