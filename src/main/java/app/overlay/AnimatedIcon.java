/*
 * Draws one icon picked by the inherited frame value, with a short fade-in. For the first five
 * draws after reset, the icon is drawn at alpha 125, and after that at full alpha. In frame 4 a
 * 230 by 100 rounded box is drawn instead of an icon. fadeFrames counts those draws for both
 * drawing paths. reset sets it back so the fade plays again.
 */
package app.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.game.ui.GamePaint;
import app.game.ui.SpriteLayer;
import app.render.Base;
import com.game.core.GameBean;

public final class AnimatedIcon extends SpriteLayer {
    public boolean active;
    /**
     * Counts fade-in draws from 0 up to 5, then stays at 5 until reset sets it to 0.
     */
    public int fadeFrames;
    public GamePaint paint;
    public String label;

    public AnimatedIcon(GameBean bean) {
        super(bean);
    }

    /**
     * Maps frame to an icon id, e.g. frame 3 draws icon 9 and frame 10 draws icon 11. Frame 4
     * fills a rounded box with this paint instead, and any other frame, including 0, draws
     * nothing.
     */
    public final void drawStateIcon(Canvas ctx) {
        switch (frame) {
            case 1:
                drawFrame(ctx, 4);
                return;
            case 2:
                drawFrame(ctx, 6);
                return;
            case 3:
                drawFrame(ctx, 9);
                return;
            case 4:
                if (fadeFrames < 5) {
                    fadeFrames++;
                    paint.setAlpha(125);
                } else {
                    paint.setAlpha(255);
                }
                drawRoundRect(ctx, originX, originY, 230, 100, paint);
                return;
            case 5:
                drawFrame(ctx, 10);
                return;
            case 6:
                drawFrame(ctx, 12);
                return;
            case 7:
                drawFrame(ctx, 13);
                return;
            case 8:
                drawFrame(ctx, 14);
                return;
            case 9:
                drawFrame(ctx, 30);
                return;
            case 10:
                drawFrame(ctx, 11);
                return;
            default:
        }
    }

    /**
     * While fading, the drawable's alpha is lowered just for this draw and put back to 255
     * afterwards, so later draws of it are opaque. After five draws the plain drawIcon path is
     * used.
     */
    public final void drawFrame(Canvas ctx, int id) {
        if (fadeFrames < 5) {
            fadeFrames++;
            // fade in: the first frames are drawn half transparent
            Drawable drawable = getIcon(id);
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            drawable.setAlpha(125);
            Base.drawDrawable(ctx, drawable, originX, originY, intrinsicWidth, intrinsicHeight, metrics);
            drawable.setAlpha(255);
        } else {
            drawIcon(ctx, id, originX, originY);
        }
        if (label != null) {
            // Centres the label using bounds[2] and bounds[3] as width and height, e.g. width 200
            // and height 80 place it at originX+100, originY+40.
            drawText(ctx, label, originX + bounds[2] / 2, originY + bounds[3] / 2, getPaint(23));
        }
    }

    /**
     * Marks the icon active and restarts the five-draw fade-in.
     */
    public final void reset() {
        active = true;
        fadeFrames = 0;
    }
}
