/*
 * Sprite layer that holds an extra x and y position beside the inherited origin.
 */
package app.overlay;

import app.game.ui.SpriteLayer;
import com.game.core.GameBean;

public final class ScreenPoint extends SpriteLayer {
    public int posX;
    public int posY;

    public ScreenPoint(GameBean bean) {
        super(bean);
    }
}
