/*
 * Runs a full-screen fade as a state machine on frame. State 1 starts a fade in through 4 to the
 * held opaque state 2, and state 3 starts a fade out through 5 back to 0. updateFade moves alpha
 * and the state forward from the elapsed time. drawOverlay paints a screen-sized rectangle at that
 * alpha in states 1 to 5.
 */
package app.overlay;

import android.graphics.Canvas;

import app.game.ui.GamePaint;
import app.game.ui.ScreenMetrics;
import app.game.ui.SpriteLayer;
import com.game.core.GameBean;

public final class FadeOverlay extends SpriteLayer {
    public int alpha;
    public GameBean bean;

    public FadeOverlay(GameBean bean) {
        super(bean);
        this.bean = bean;
    }

    public void drawOverlay(Canvas ctx) {
        if (frame == 1 || frame == 4 || frame == 3 || frame == 5 || frame == 2) {
            GamePaint paint = getPaint(14);
            paint.setAlpha(alpha);
            ScreenMetrics metrics = bean.screen;
            ctx.save();
            ctx.drawRect(0.0F, 0.0F, metrics.width, metrics.height, paint);
            ctx.restore();
        }
    }

    /**
     * Fading in adds ts/2 per call, e.g. ts 100 adds 50. Fading out subtracts ts/2, but only 25
     * when ts exceeds 255, which caps the step.
     */
    public void updateFade(long ts) {
        if (frame == 1) {
            alpha = 0;
            frame = 4;
        } else if (frame == 4) {
            alpha += (int) (ts / 2L);
            // Clamp at fully opaque and switch to the held state 2.
            if (alpha > 255) {
                alpha = 255;
                frame = 2;
            }
        } else if (frame == 3) {
            alpha = 255;
            frame = 5;
        } else if (frame == 5) {
            if (ts > 255L) {
                alpha -= 25;
            } else {
                alpha -= (int) (ts / 2L);
            }
            if (alpha < 0) {
                alpha = 0;
                frame = 0;
            }
        } else if (frame == 2) {
            alpha = 255;
        }
    }

    public FadeOverlay(GameBean bean, int variant) {
        super(bean);
        this.bean = bean;
    }
}
