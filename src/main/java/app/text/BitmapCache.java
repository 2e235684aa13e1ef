package app.text;

import app.game.ui.GamePaint;

import java.util.Vector;

/**
 * A message's lines of text, the paint they are drawn with and the widest line's width.
 */
public final class BitmapCache {
    public Vector lines;
    public GamePaint paint;
    public float width;
}
