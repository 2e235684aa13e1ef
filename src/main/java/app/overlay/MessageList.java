/*
 * Lays out and draws a vertical stack of message bubbles inside a clipped view. addMessage turns
 * an entry into a MessageBubble, wrapping its text by measured character widths. It places the
 * bubble at the current contentHeight and then advances that height. setMessages rebuilds the
 * whole list, so origin and lineWidth must already be set, because each bubble's position and
 * wrapping are fixed when it is added. drawMessages paints the bubbles in ascending key order.
 */
package app.overlay;

import android.graphics.Canvas;

import app.config.Config;
import app.game.ui.GamePaint;
import app.game.ui.ScreenMetrics;
import app.game.ui.SpriteLayer;
import app.net.Entry;
import app.text.BitmapCache;
import com.game.core.GameBean;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

public final class MessageList extends SpriteLayer {
    public final GameBean bean;
    /**
     * Keyed by message key, so drawing follows ascending key order. Adding a key that already
     * exists replaces its bubble, yet contentHeight still grows.
     */
    public final ConcurrentSkipListMap entries;
    /**
     * Running y offset, relative to originY, for the next bubble; setMessages starts it at
     * Config.listOffsets[1].
     */
    public int contentHeight;
    public int viewWidth;
    public int viewHeight;
    public int lineWidth;

    public MessageList(GameBean bean) {
        super(bean);
        this.bean = bean;
        entries = new ConcurrentSkipListMap();
    }

    public final void addMessage(long key, Entry entry) {
        String name = entry.name;
        int color = entry.colour;
        String text = entry.label;
        GamePaint bgPaint = new GamePaint(color);
        ScreenMetrics screen = bean.screen;
        // first line is "name:", the text follows wrapped to the line width
        BitmapCache block = new BitmapCache();
        Vector lines = new Vector();
        block.lines = lines;
        GamePaint textPaint = new GamePaint(0, 0, 0, bean.textSize, screen.scaleX);
        block.paint = textPaint;
        MeasuredLine title = new MeasuredLine(name + ":", textPaint, screen);
        lines.add(title);
        block.width = title.width;

        // Wrap width brought into the same scaled units as the measureText results.
        float maxWidth = (float) lineWidth * screen.scaleX;
        ArrayList pieces = new ArrayList();
        int i = 0;
        while (i < text.length()) {
            int start = i;
            float acc = 0.0F;
            // Characters are taken until the running width passes maxWidth, and the overflowing
            // character starts the next piece. The first character of a piece is always taken, so
            // even a character wider than the line advances i. E.g. maxWidth 100 with characters
            // 30 wide gives pieces of 3 characters.
            while (i < text.length() && acc <= maxWidth) {
                float charW = textPaint.measureText(String.valueOf(text.charAt(i)));
                acc += charW;
                if (!(acc <= maxWidth) && i > start) {
                    break;
                }
                i++;
            }
            if (start < i) {
                pieces.add(text.substring(start, i));
            }
        }
        String[] chunks = new String[pieces.size()];
        pieces.toArray(chunks);
        for (String chunk : chunks) {
            MeasuredLine line = new MeasuredLine(chunk, (GamePaint) block.paint, screen);
            ((Vector) block.lines).add(line);
            if (line.width > block.width) {
                block.width = line.width;
            }
        }

        int baseX = originX + Config.listOffsets[0];
        MessageBubble bubble = new MessageBubble(bean);
        bubble.paint = bgPaint;
        bubble.originX = baseX;
        bubble.originY = originY + contentHeight;
        bubble.block = block;
        // Width adds 10 units of padding on each side. Height is 20, plus 10 between each pair of
        // lines, plus every line's height. E.g. a title and two lines, each 12 tall, give
        // 20+20+36=76.
        bubble.width = ((int) block.width) + 20;
        int lineCount = ((Vector) block.lines).size();
        bubble.height = 20 + (lineCount - 1) * 10;
        for (int idx = 0; idx < lineCount; idx++) {
            bubble.height += (int) ((MeasuredLine) ((Vector) bubble.block.lines).get(idx)).height;
        }
        bubble.setFrame(1);
        // Leave a 20-unit gap before the next bubble.
        contentHeight += 20 + bubble.height;
        entries.put(key, bubble);
    }

    /**
     * Only bubbles in frame 1 are drawn. Each gets an outer rounded box in its own colour, 5 units
     * larger on every side, then an inner box with paint 2. Its lines follow with 10 units above
     * each one, starting from the scrolled top.
     */
    public final void drawMessages(Canvas ctx) {
        clipRect(ctx, originX, originY, viewWidth, viewHeight);
        for (Object obj : entries.values()) {
            MessageBubble bubble = (MessageBubble) obj;
            int drawY = bubble.originY - bubble.scrollOffset;
            if (bubble.frame == 1) {
                bubble.drawRoundRect(ctx, bubble.originX - 5, drawY - 5, bubble.width + 10, bubble.height + 10, bubble.paint);
                bubble.drawRoundRect(ctx, bubble.originX, drawY, bubble.width, bubble.height, bubble.getPaint(2));
                BitmapCache block = bubble.block;
                Vector lines = (Vector) block.lines;
                int x = bubble.originX + 10;
                int y = drawY;
                for (int idx = 0; idx < lines.size(); idx++) {
                    y += 10;
                    MeasuredLine line = (MeasuredLine) lines.get(idx);
                    bubble.drawText(ctx, line.text, x, y, (GamePaint) block.paint);
                    y += (int) line.height;
                }
            }
        }
        ctx.restore();
    }

    /**
     * Takes bounds[2] and bounds[3] as the view width and height, and resets local bounds to start
     * at 0,0.
     */
    public final void setSize(int[] bounds) {
        viewWidth = bounds[2];
        viewHeight = bounds[3];
        setOrigin(bounds);
        setBounds(new int[]{0, 0, viewWidth, viewHeight});
    }

    /**
     * Discards every bubble and re-adds each entry in the map's order, restarting the stack at
     * Config.listOffsets[1]. Keys must be Long and values Entry, or the casts throw.
     */
    public final void setMessages(ConcurrentSkipListMap messages) {
        entries.clear();
        contentHeight = Config.listOffsets[1];
        for (Object obj : messages.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            addMessage((Long) entry.getKey(), (Entry) entry.getValue());
        }
    }
}
