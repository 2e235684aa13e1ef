/*
 * Holds one line of text with its pixel bounds, measured by the paint and divided by the screen
 * scale to give layout units; e.g. 60 pixels wide at scaleX 2 gives width 30.
 */
package app.overlay;

import android.graphics.Rect;

import app.game.ui.GamePaint;
import app.game.ui.ScreenMetrics;

public final class MeasuredLine {
    public final float width;
    public final String text;
    public final float height;

    public MeasuredLine(String text, GamePaint paint, ScreenMetrics screen) {
        this.text = text;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        this.height = bounds.height() / screen.scaleY;
        this.width = bounds.width() / screen.scaleX;
    }
}
