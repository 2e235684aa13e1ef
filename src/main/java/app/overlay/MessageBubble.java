/*
 * Holds one laid-out message for MessageList: its wrapped text block, background paint, box size
 * in layout units, and a scroll offset subtracted from originY when drawn.
 */
package app.overlay;

import app.game.ui.GamePaint;
import app.game.ui.SpriteLayer;
import app.text.BitmapCache;
import com.game.core.GameBean;

public final class MessageBubble extends SpriteLayer {
    public int width;
    public int height;
    public BitmapCache block;
    public GamePaint paint;
    public int scrollOffset;

    public MessageBubble(GameBean bean) {
        super(bean);
    }
}
