/* Stand-in for ijkplayer-java (not served on Maven Central). */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
