// Stands in for the ijkplayer interface tv.danmaku.ijk.media.player.IjkLibLoader (not available); written from its callers.
package tv.danmaku.ijk.media.player;

/**
 * The loader type IjkMediaPlayer.loadLibrariesOnce takes; the app passes null, so no member is called.
 */
public interface IjkLibLoader {
}
