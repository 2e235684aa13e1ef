package app.game.ui;

/**
 * Screen size and the scales from the 1280x752 base coordinates and from the background image.
 */
public final class ScreenMetrics {
    public int width;
    public int height;
    public float imageScaleX;
    public float imageScaleY;
    public float scaleX;
    public float scaleY;
    public float cornerRadius;
    public float density;

    // 1 landscape, 2 portrait
    public final int getOrientation() {
        return this.width > this.height ? 1 : 2;
    }
}
