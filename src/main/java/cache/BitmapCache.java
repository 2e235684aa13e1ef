package cache;

import com.game.core.GameBean;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Paints by index, made at the scale of the screen.
 */
public final class BitmapCache {
    public ConcurrentSkipListMap entries;
    public GameBean game;
    public float scale;
}
