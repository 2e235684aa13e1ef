package graphics;

import android.graphics.drawable.Drawable;

import com.game.core.GameBean;

import res.DrawableLoader;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Loads the icons' drawables; entries caches them by icon index.
 */
public final class DrawableSource {
    public GameBean game;
    public ConcurrentSkipListMap entries;

    public final Drawable load(int resId) {
        // This needs game.appContext, which MainActivity.onCreate sets on the GameBean.
        return DrawableLoader.load(this.game.appContext, resId);
    }
}
