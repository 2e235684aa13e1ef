/*
 * Holds scroll and drag state for a list of peer entries, each itemSize tall, and looks entries up
 * by address.
 */
package app.overlay;

import app.game.ui.GamePaint;
import app.game.ui.SpriteLayer;
import app.net.PeerInfo;
import com.game.core.GameBean;

import java.util.concurrent.ConcurrentSkipListMap;

public final class ScrollList extends SpriteLayer {
    public ConcurrentSkipListMap entries;
    public int scrollOffset;
    public int dragOffset;
    public int maxScroll;
    public int dragStart;
    public int rawScroll;
    public int viewHeight;
    public int itemSize;
    public int viewWidth;
    public int baseX;
    public int baseY;
    public int marginX;
    public int marginY;
    public GamePaint highlightPaint;
    public GamePaint textPaint;
    public GamePaint dimPaint;
    public GamePaint linePaint;
    public GamePaint titlePaint;

    public ScrollList(GameBean bean) {
        super(bean);
    }

    /**
     * Adds the current drag distance, rawScroll minus dragStart, to the settled scrollOffset and
     * clamps it to 0..maxScroll. E.g. offset 50 with a drag from 100 to 120 gives 70, which is
     * clamped to a maxScroll of 60.
     */
    public final int getScrollOffset() {
        int offset = rawScroll - dragStart + scrollOffset;
        if (offset > maxScroll) {
            offset = maxScroll;
        } else if (offset < 0) {
            offset = 0;
        }
        return offset;
    }

    /**
     * Returns the level of the first entry whose address equals name, in key order, or -1 if none
     * match.
     */
    public final int indexOfName(String name) {
        for (Object obj : entries.values()) {
            PeerInfo info = (PeerInfo) obj;
            if (info.address.equals(name)) {
                return info.level;
            }
        }
        return -1;
    }

    /**
     * Must run again after entries or itemSize change, since getScrollOffset clamps against
     * maxScroll. Content shorter than the view gives 0.
     */
    public final void updateScrollRange() {
        int total = entries.size() * itemSize;
        maxScroll = viewHeight < total ? total - viewHeight : 0;
    }
}
