package app.game.ui;

import app.render.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.game.core.GameBean;
import com.game.wifichat.R;

import graphics.DrawableSource;
import cache.BitmapCache;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Base for screen elements: draws icons, rects and text scaled to the screen metrics,
 * with cached drawables and paints, and holds a hit region and frame state.
 */
public abstract class SpriteLayer {
    public final DrawableSource resources;
    public final BitmapCache paints;
    public final ScreenMetrics metrics;
    public int frameIndex;
    public int frame;
    public int[] bounds;
    public int originX;
    public int originY;

    public SpriteLayer(GameBean gameBean) {
        // Empty until setBounds is called; contains reads four entries, so left, top, right and
        // bottom must be set first.
        this.bounds = new int[0];
        this.resources = gameBean.sceneCache;
        this.paints = gameBean.imageCache;
        this.metrics = gameBean.screen;
    }

    /**
     * Draws the icon with the given index at its intrinsic size.
     * @param id icon index.
     * @param x x value.
     * @param y y value.
     */
    public final void drawIcon(Canvas c, int id, int x, int y) {
        Drawable bs=getIcon(id);
        Base.drawDrawable(c,bs,x,y,bs.getIntrinsicWidth(),bs.getIntrinsicHeight(),metrics);
    }

    /**
     * Draw a rect on screen, scaled by the screen metrics.
     * @param x left of rect, or its center if the paint's mode is 1.
     * @param y top of rect, or its center if the paint's mode is 1.
     * @param rx width of rect, or half of it if the paint's mode is 1.
     * @param ry height of rect, or half of it if the paint's mode is 1.
     * @param paint paint to draw with.
     */
    public final void drawRect(Canvas c, float x, float y, float rx, float ry,  GamePaint paint) {
        // Positions and sizes are in unscaled units, e.g. x 100 with scaleX 1.5 draws at 150.
        x *= metrics.scaleX;
        y *= metrics.scaleY;
        rx *= metrics.scaleX;
        ry *= metrics.scaleY;
        // With half sizes around the center, x 50 and rx 20 span 30 to 70.
        if (paint.mode == 1) {
            c.save();
            c.drawRect(x - rx, y - ry, x + rx, y + ry, paint);
            c.restore();
        } else {
            c.save();
            c.drawRect(x, y, x + rx, y + ry, paint);
            c.restore();
        }

    }
    /**
     * Draw a round rect on screen, scaled by the screen metrics. The corner radius is
     * the metrics' radius, limited to the smaller of the scaled sizes.
     * @param x left of round rect, or its center if the paint's mode is 1.
     * @param y top of round rect, or its center if the paint's mode is 1.
     * @param rx width of round rect, or half of it if the paint's mode is 1.
     * @param ry height of round rect, or half of it if the paint's mode is 1.
     * @param paint paint to draw with.
     */
    public final void drawRoundRect(Canvas c, int x, int y, int rx, int ry, GamePaint paint) {

        final float round=metrics.cornerRadius;

        final float fx = x * metrics.scaleX;
        final float fy = y * metrics.scaleY;
        final float frx = rx * metrics.scaleX;
        final float fry = ry * metrics.scaleY;

        // Reuses the paint's RectF so no rect is allocated per draw.
        RectF rectF = paint.rectBounds;
        if (paint.mode == 1) {
            rectF.set(fx - frx, fy - fry, fx + frx, fy + fry);
        } else {
            rectF.set(fx, fy, fx + frx, fy + fry);
        }

        // The radius is capped by the smaller scaled size, e.g. sizes 200 by 30 with a corner
        // radius of 40 give 30.
        float radius;
        if (frx > fry) {
            radius = round > fry ? fry : round;
        } else {
            radius = round > frx ? frx : round;
        }
        c.save();
        c.drawRoundRect(rectF, radius, radius, paint);
        c.restore();

    }
    // Draws text at the scaled position; a missing text or paint is only logged.
    public final void drawText(Canvas c, String text, int x, int y, GamePaint paint) {
        // A null text or paint draws nothing and only the reason is logged; text is checked first,
        // so with both null only that message appears.
        if (text == null) {
            text = "drawText == null";
        } else if (paint == null) {
            text = "paint==null";
        } else {
            float fx = x * metrics.scaleX;
            float fy = y * metrics.scaleY;
            // y is the baseline, so adding half the bounds' height centers the text vertically on
            // y; integer division means a height of 25 adds 12.
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                paint.getTextBounds(text, 0, text.length(), paint.textBounds);
                fy += paint.textBounds.height() / 2;
            } else {
                // Otherwise x and y are the top-left of the text's bounds: the top is negative
                // above the baseline, so a top of -30 turns y 100 into 130.
                paint.getTextBounds(text, 0, text.length(), paint.textBounds);
                fx -= paint.textBounds.left;
                fy -= paint.textBounds.top;
            }
            c.save();
            c.drawText(text, fx, fy, paint);
            c.restore();
            return;
        }
        Log.v("TEST", text);
    }

    public final Drawable getIcon(final int index) {
        // Each icon is loaded once per index and kept in the shared scene cache; two threads that
        // miss at the same time both load, and the later put replaces the earlier one.
        ConcurrentSkipListMap<Integer, Drawable> candidate = this.resources.entries;
        Drawable fb = candidate.get(index);
        if (fb == null) {
            // Drawable resource id for each icon index.
            final int resId;
            switch (index) {
                case 1:
                    resId = R.drawable.lobby_background;
                    break;
                case 2:
                    resId = R.mipmap.chat_background;
                    break;
                case 3:
                    resId = 2131361814;
                    break;
                case 4:
                    resId = 2131361812;
                    break;
                case 5:
                    resId = 2131361819;
                    break;
                case 6:
                    resId = 2131361818;
                    break;
                case 7:
                    resId = 2131361821;
                    break;
                case 8:
                    resId = 2131361808;
                    break;
                case 9:
                    resId = R.mipmap.name_button;
                    break;
                case 10:
                    resId = R.mipmap.host_button;
                    break;
                case 11:
                    resId = R.mipmap.help_button;
                    break;
                case 12:
                    resId = R.mipmap.settings_button;
                    break;
                case 13:
                    resId = R.mipmap.refresh_button;
                    break;
                case 14:
                    resId = R.mipmap.history_button;
                    break;
                case 15:
                    resId = R.mipmap.history_label;
                    break;
                case 16:
                    resId = 2131361794;
                    break;
                case 17:
                    resId = 2131361805;
                    break;
                case 18:
                    resId = 2131361803;
                    break;
                case 19:
                    resId = 2131361800;
                    break;
                case 20:
                    resId = 2131361806;
                    break;
                case 21:
                    resId = 2131361798;
                    break;
                case 22:
                    resId = 2131361802;
                    break;
                case 23:
                    resId = 2131361796;
                    break;
                case 24:
                    resId = 2131361799;
                    break;
                case 25:
                    resId = 2131361795;
                    break;
                case 26:
                    resId = 2131361793;
                    break;
                case 27:
                    resId = 2131361801;
                    break;
                case 28:
                    resId = 2131361797;
                    break;
                case 29:
                    resId = 2131361804;
                    break;
                case 30:
                    resId = R.mipmap.send_button;
                    break;
                case 31:
                    resId = R.mipmap.chat_background_portrait;
                    break;
                // Any index outside 1 to 31 falls back to a single default resource.
                default:
                    resId = 2131296257;
            }
            fb = this.resources.load(resId);
            candidate.put(index, fb);
        }
        return fb;
    }

    public final GamePaint getPaint(final int index) {
        ConcurrentSkipListMap<Integer, GamePaint> candidate = paints.entries;
        GamePaint i = candidate.get(index);
        if (i == null) {
            // The text scale is taken from the screen's scaleX before any paint is built, so text
            // sizes follow horizontal scaling.
            this.paints.scale = paints.game.screen.scaleX;
            switch (index) {
            case 1:
                i = new GamePaint(255, 0, 0, 0);
                break;
            case 2:
                i = new GamePaint(255, 255, 255, 255);
                break;
            case 5:
                i = new GamePaint(255, 201, 201, 201);
                break;
            case 4:
                i = new GamePaint(255, 67, 67, 67);
                break;
            case 7:
                // Built as a text paint, then recolored opaque black and stroked with a width of
                // 10 scaled, e.g. scale 2 gives a 20 pixel outline.
                i = new GamePaint(255, 255, 255, 80, paints.scale);
                i.setTextAlign(Paint.Align.LEFT);
                i.setARGB(255,0,0,0);
                i.setStyle(Paint.Style.STROKE);
                i.setStrokeWidth(10*paints.scale);
                break;
            case 6:
                // Here 0 is the red component: the five-argument constructor always uses alpha
                // 255, so this text is opaque.
                i = new GamePaint(0, 210, 255, 80, paints.scale);
                i.setTextAlign(Paint.Align.LEFT);
                break;
            case 8:
                // Rects drawn with this paint are centered on their position.
                i = new GamePaint(255, 107, 165, 15);
                i.mode = 1;
                break;
            case 10:
                i = new GamePaint(255, 190, 27, 65);
                i.mode = 1;
                break;
            case 9:

                i = new GamePaint(255, 255, 255, 60, paints.scale);
                i.setTextAlign(Paint.Align.CENTER);
                break;
            case 12:
                i = new GamePaint(155, 0, 0, 0);
                break;
            case 11:
                i = new GamePaint(255, 255, 255, 60, paints.scale);
                i.setTextAlign(Paint.Align.CENTER);
                break;
            case 13:
                i = new GamePaint(0, 0, 0, 40, paints.scale);
                i.setTextAlign(Paint.Align.RIGHT);
                break;
            case 23:
                i = new GamePaint(0, 0, 0, 35, paints.scale);
                i.setTextAlign(Paint.Align.CENTER);
                break;
            case 24:
                i = new GamePaint(0, 0, 0, 35, paints.scale);
                i.setTextAlign(Paint.Align.CENTER);
                // Outline version of case 23: same size and alignment, recolored white and stroked
                // with a width of 5 scaled.
                i.setARGB(255,255,255,255);
                i.setStyle(Paint.Style.STROKE);
                i.setStrokeWidth(5*paints.scale);
                break;
            case 14:
                i = new GamePaint(255, 0, 0, 0);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                // Fading black: index 15 has alpha 255, and each later index lowers it by 30, down
                // to 45 at 22.
                i = new GamePaint(255 - (index - 15) * 30, 0, 0, 0);
                break;
            }
            // Only the listed indexes are valid: any other leaves i null, and
            // ConcurrentSkipListMap rejects a null value with NullPointerException.
            candidate.put(index, i);
        }
        return i;
    }

    /**
     * Checks whether a point lies strictly inside the hit bounds, offset by the origin.
     * @param x x position.
     * @param y y position.
     * @return true if the point is inside.
     */
    public final boolean contains(int x, int y) {
        int x1 = this.bounds[0];
        x1 += originX;
        int y1 = bounds[1];
        y1 += this.originY;
        int x2 = this.bounds[2] + this.originX;
        int y2 = this.bounds[3] + originY;
        // The comparisons are strict, so points on an edge are outside, e.g. bounds 0 to 100 with
        // origin 10 accept x from 11 to 109.
        return x > x1
                && x < x2
                && y > y1
                && y < y2;
    }

    public final void setBounds(int[]a) {
        // Copies the array, so later changes to the caller's array do not move the hit region.
        this.bounds=new int[a.length];
        for (int i = 0; i < a.length; i++) {
            this.bounds[i]=a[i];
        }
    }
    public final void setOrigin(int[]a) {
        // Needs at least two entries; only the first two are read.
        this.originX=a[0];
        this.originY=a[1];
    }
    public final void setFrame(int i) {
        // Setting a frame restarts frameIndex at 0.
        this.frameIndex=0;
        this.frame=i;
    }

    /**
     * Saves the canvas and clips it to the scaled region; the caller restores it.
     * @param x position
     * @param y position
     * @param w region width
     * @param h region height
     */
    public final void clipRect(Canvas canvas,int x, int y, int w, int h){
        float x1 = x * metrics.scaleX;
        float y1 = y * metrics.scaleY;
        canvas.save();
        // The last two arguments are right and bottom, e.g. x 10 and w 50 at scaleX 2 clip from 20
        // to 120.
        canvas.clipRect(x1,y1,(w * metrics.scaleX) + (x1), (h * metrics.scaleY) + (y1));

    }
}
