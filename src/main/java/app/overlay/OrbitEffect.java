/*
 * Draws a 300 by 200 status panel with a ring of eight dots that turns around a centre taken from
 * Config.orbitParams. In frames 1 and 2, updateOrbit advances phase and recomputes the eight
 * points relative to the origin. drawOrbit then dims a boxWidth by boxHeight area and draws the
 * panel. It adds the waiting text in frame 1 or the closed text in frame 2, plus the dots. Frame 3
 * draws only a panel with other paints and the closed text.
 */
package app.overlay;

import android.graphics.Canvas;

import app.config.Config;
import app.game.ui.GamePaint;
import app.game.ui.SpriteLayer;
import com.game.core.GameBean;

public final class OrbitEffect extends SpriteLayer {
    public int boxWidth;
    public int boxHeight;
    public float phase;
    public final int[][] orbitPoints = new int[8][2];
    /**
     * A quarter of pi, so the eight points are spread evenly around a full circle.
     */
    public final float angleStep = 0.7853982F;

    public OrbitEffect(GameBean bean) {
        super(bean);
    }

    public final void drawOrbit(Canvas ctx) {
        if (frame == 1 || frame == 2) {
            drawRect(ctx, 0.0F, 0.0F, boxWidth, boxHeight, getPaint(12));
            drawRoundRect(ctx, originX, originY, 300, 200, getPaint(8));

            if (frame == 2) {
                drawText(ctx, Config.closedText, originX + Config.textOffset[0], originY + Config.textOffset[1], getPaint(9));
            } else if (frame == 1) {
                drawText(ctx, Config.waitingText, originX + Config.textOffset[0], originY + Config.textOffset[1], getPaint(9));
            }

            for (int i = 0; i < orbitPoints.length; i++) {
                float px = (float) (originX + orbitPoints[i][0]);
                float py = (float) (originY + orbitPoints[i][1]);
                GamePaint paint = getPaint(Config.paintIds[i]);
                // The dots are drawn straight on the canvas, so positions and the 10-unit radius
                // are scaled here by metrics.
                float sx = px * metrics.scaleX;
                float sy = py * metrics.scaleY;
                ctx.save();
                ctx.drawCircle(sx, sy, 10.0F * metrics.scaleX, paint);
                ctx.restore();
            }
        }

        if (frame == 3) {
            drawRoundRect(ctx, originX, originY, 300, 200, getPaint(10));
            drawText(ctx, Config.closedText, originX, originY, getPaint(11));
        }
    }

    public final void updateOrbit() {
        if (frame == 1 || frame == 2) {
            phase += 0.04F;
            for (int i = 0; i < orbitPoints.length; i++) {
                double angle = angleStep * (float) i + phase;
                // orbitParams holds centre x, centre y and radius; e.g. radius 40 at angle 0 puts
                // the point 40 right of the centre.
                orbitPoints[i][0] = Config.orbitParams[0] + (int) (Config.orbitParams[2] * Math.cos(angle));
                orbitPoints[i][1] = Config.orbitParams[1] + (int) (Config.orbitParams[2] * Math.sin(angle));
            }
        }
    }
}
