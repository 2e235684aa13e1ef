package app.render;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.game.ui.ScreenMetrics;

public final class Base {
    /**
     * Draws the drawable with its top left at the scaled position, its size scaled as the background image is.
     */
    public static void drawDrawable(Canvas canvas, Drawable drawable, int x, int y, int width, int height, ScreenMetrics metrics) {
        int left = (int) (x * metrics.scaleX);
        int top = (int) (y * metrics.scaleY);
        drawable.setBounds(left, top, left + (int) (width * metrics.imageScaleX), top + (int) (height * metrics.imageScaleY));
        drawable.draw(canvas);
    }
}
