/*
 * Draws an arrow icon whose id depends on both the fixed kind given at construction and the
 * current frame.
 */
package app.overlay;

import android.graphics.Canvas;

import app.game.ui.SpriteLayer;
import com.game.core.GameBean;

public final class ArrowSprite extends SpriteLayer {
    /**
     * Only 0 is told apart; every nonzero value selects the second frame mapping.
     */
    public final int kind;

    public ArrowSprite(GameBean bean, int kind) {
        super(bean);
        this.kind = kind;
    }

    /**
     * Kind 0 maps frames 0 to 3 to icons 1, 2, 5 and 31, and any other kind maps frames 1, 2 and 4
     * to icons 8, 7 and 15. Unmapped frames return before drawing, so kind 1 in frame 3 shows
     * nothing.
     */
    public final void drawArrow(Canvas ctx) {
        int id;
        switch (kind) {
            case 0:
                switch (frame) {
                    case 0:
                        id = 1;
                        break;
                    case 1:
                        id = 2;
                        break;
                    case 2:
                        id = 5;
                        break;
                    case 3:
                        id = 31;
                        break;
                    default:
                        return;
                }
                drawIcon(ctx, id, originX, originY);
                return;
            default:
                switch (frame) {
                    case 1:
                        id = 8;
                        break;
                    case 2:
                        id = 7;
                        break;
                    case 4:
                        id = 15;
                        break;
                    default:
                        return;
                }
                drawIcon(ctx, id, originX, originY);
                return;
        }
    }
}
