// Stands in for the ijkplayer interface tv.danmaku.ijk.media.player.IjkLibLoader (not available); written from its callers.
package tv.danmaku.ijk.media.player;

/**
 * Loads a native library by name, for callers that keep the player's libraries elsewhere.
 */
public interface IjkLibLoader {
    void loadLibrary(String libName);
}
