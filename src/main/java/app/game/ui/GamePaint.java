package app.game.ui;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Anti-aliased paint with reusable bounds objects.
 * <p></p>
 * {@code mode} 1 makes rects drawn with this paint centered on their position.
 */
public final class GamePaint extends Paint {
    /**
     * Read by SpriteLayer.drawRect and drawRoundRect: 1 treats the position as the center and the
     * sizes as half sizes; any other value draws from the top-left.
     */
    public int mode;
    /**
     * Scratch objects overwritten on each draw call, so they only hold the last draw's values.
     */
    public final Rect textBounds=new Rect();
    public final RectF rectBounds=new RectF();

    /**
     * Creates an anti-aliased paint with the given ARGB color.
     * @param a alpha in ARGB value
     * @param r red in ARGB value
     * @param g green in ARGB value
     * @param b blue in ARGB value
     */
    public GamePaint(int a, int r, int g, int b) {
        super();
        setAntiAlias(true);
        setARGB(a,r,g,b);
    }

    /**
     * Creates an opaque, anti-aliased text paint with the bold typeface.
     * @param r red in ARGB value
     * @param g green in ARGB value
     * @param b blue in ARGB value
     * @param size text size before scaling
     * @param scale multiplies the text size.
     */
    public GamePaint(int r, int g, int b, int size, float scale) {
        super();
        setAntiAlias(true);
        setTypeface(Typeface.DEFAULT_BOLD);
        setARGB(255, r, g, b);
        // The size is stored already scaled, e.g. size 60 with scale 1.5 gives a text size of 90.
        setTextSize(size * scale);
    }

    /**
     * Takes a packed ARGB int; the other constructors take separate components.
     */
    public GamePaint(int color) {
        super();
        setColor(color);
        setAntiAlias(true);
    }
}
