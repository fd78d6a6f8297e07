// Stands in for the ijkplayer class tv.danmaku.ijk.media.player.IjkMediaPlayer (not available); written from its callers.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;

/**
 * A player that decodes nothing. It keeps the usual player states and reports them as a player
 * does, always on the main thread: prepareAsync reports onPrepared (or onError when the source is
 * a local file that does not exist); start reports rendering start through onInfo. A network
 * source plays on, as a live stream does, until stopped. A local file has nothing to decode, so
 * once started it reports completion.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, COMPLETED, STOPPED, ERROR, END
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private String dataSource;
    private SurfaceHolder surfaceHolder;
    private boolean screenOnWhilePlaying;
    private boolean renderingStarted;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    /** The stand-in has no native code, so there is nothing to load (the loader is not asked). */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /** Native profiling: there is no native library to profile, so this has nothing to do. */
    public static void native_profileBegin(String libName) {
    }

    /** Ends native profiling; nothing to do, as for native_profileBegin. */
    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path) {
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    /** The surface the video would be drawn on; null detaches it. */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
        updateScreenOn();
    }

    /** Keeps the screen on through the display's surface while playing. */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        updateScreenOn();
    }

    private void updateScreenOn() {
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(screenOnWhilePlaying && state == State.STARTED);
        }
    }

    @Override
    public void prepareAsync() {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.PREPARING) {
                    return;
                }
                if (isLocal() && !new File(localPath()).exists()) {
                    reportError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    return;
                }
                state = State.PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (state != State.PREPARED && state != State.COMPLETED && state != State.STARTED) {
            throw new IllegalStateException("start in state " + state);
        }
        state = State.STARTED;
        updateScreenOn();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.STARTED) {
                    return;
                }
                if (!renderingStarted) {
                    renderingStarted = true;
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
                if (isLocal()) {
                    state = State.COMPLETED;
                    updateScreenOn();
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(IjkMediaPlayer.this);
                    }
                }
            }
        });
    }

    @Override
    public void stop() {
        if (state == State.PREPARING || state == State.PREPARED || state == State.STARTED
                || state == State.COMPLETED) {
            state = State.STOPPED;
            updateScreenOn();
        }
    }

    /** Ends the player: nothing more is reported and it cannot be used again. */
    @Override
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        state = State.END;
        updateScreenOn();
        dataSource = null;
        surfaceHolder = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public boolean isPlaying() {
        return state == State.STARTED;
    }

    /** 0: a live stream has no length, and a local file has nothing decoded. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /** Kept for the player's buffering reports; nothing is downloaded here, so none are made. */
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /** As a player does: when the error listener does not handle the error, completion follows. */
    private void reportError(int what, int extra) {
        state = State.ERROR;
        boolean handled = onErrorListener != null && onErrorListener.onError(this, what, extra);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    /** A source without a scheme, or with file:, is a local file. */
    private boolean isLocal() {
        return dataSource == null || !dataSource.contains("://") || dataSource.startsWith("file://");
    }

    private String localPath() {
        if (dataSource == null) {
            return "";
        }
        return dataSource.startsWith("file://") ? Uri.parse(dataSource).getPath() : dataSource;
    }
}
