/*
 * In frame 1, draws a width by height background box. When count is positive, it also draws a
 * 100-tall box shifted down by offsetY. computeFill maps a value into the 0 to count range.
 */
package app.overlay;

import android.graphics.Canvas;

import app.game.ui.SpriteLayer;
import com.game.core.GameBean;

public final class ProgressBar extends SpriteLayer {
    public int height;
    public int width;
    public int count;
    public int offsetY;

    public ProgressBar(GameBean bean) {
        super(bean);
    }

    public final void drawBar(Canvas ctx) {
        if (frame == 1) {
            drawRoundRect(ctx, originX, originY, width, height, getPaint(5));
            if (count > 0) {
                drawRoundRect(ctx, originX, originY + offsetY, width, 100, getPaint(4));
            }
        }
    }

    /**
     * Scales value from 0..height to 0..count with integer division and clamps the result. E.g.
     * value 50, count 10 and height 200 give 2. A height of 0 throws ArithmeticException.
     */
    public final int computeFill(int value) {
        int raw = value * count / height;
        if (raw < 0) {
            return 0;
        }
        if (raw > count) {
            return count;
        }
        return raw;
    }
}
