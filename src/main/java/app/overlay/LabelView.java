/*
 * Draws a text label at the origin: frame 1 uses paint 13, frame 2 layers the same text twice with
 * paints 7 then 6, and other frames draw nothing.
 */
package app.overlay;

import android.graphics.Canvas;

import app.game.ui.SpriteLayer;
import com.game.core.GameBean;

public final class LabelView extends SpriteLayer {
    public String label;

    public LabelView(GameBean bean) {
        super(bean);
    }

    public final void drawLabel(Canvas ctx) {
        if (frame == 1) {
            drawText(ctx, label, originX, originY, getPaint(13));
        } else if (frame == 2) {
            drawText(ctx, label, originX, originY, getPaint(7));
            drawText(ctx, label, originX, originY, getPaint(6));
        }
    }
}
