/*
 * Draws a count badge: a rounded pill with the count centered in it, or a small dot when the count
 * is zero and the dot is enabled. setSize and setPadding only record values and set the dirty
 * flag. The next setCount or draw then recomputes the text size from the height, and setCount runs
 * fitText to either shrink the text or replace it with an ellipsis. draw reads the shared bounds,
 * font metrics and text that those calls leave behind.
 */
package com.obbedex.services.external.hex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class BadgeDrawable extends Drawable {

    /**
     * Counts below this limit may shrink their text to fit. With the default -1, counts of zero or
     * more never take the shrink path and show an ellipsis when too wide.
     */
    private int limit = -1;

    private int count;

    private int height;

    private int width;

    private int textColor = Color.WHITE;

    private int backgroundColor = Color.RED;

    private String text;

    private int paddingX = 0;

    private int paddingY = 0;

    /**
     * Set by setSize and setPadding; cleared by whichever of setCount or draw first rebuilds the
     * metrics.
     */
    private boolean dirty = false;

    private boolean showDot = false;

    private float textSize;

    private Paint.FontMetrics fontMetrics;

    private RectF bounds = new RectF();

    private RectF dotBounds = new RectF();

    private Paint paint;

    public BadgeDrawable() {
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTypeface(Typeface.MONOSPACE);
    }

    // Below the limit the text size shrinks until the text fits; otherwise an ellipsis is shown
    private String fitText(String text, int maxWidth) {
        // Empty or null text becomes "", which draw still paints as a bare pill.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        float textWidth = paint.measureText(text);
        if (textWidth < maxWidth) {
            return text;
        }
        // Steps the size down by 0.2 until the text fits. For example, from 38 it tries 37.8, 37.6
        // and so on. The smaller size is kept in textSize until updateMetrics runs again.
        if (count < limit) {
            float size = this.textSize;
            while (size > 0.2f) {
                size -= 0.2f;
                paint.setTextSize(size);
                if (paint.measureText(text) < maxWidth) {
                    this.textSize = size;
                    fontMetrics = paint.getFontMetrics();
                    return text;
                }
            }
            // Nothing fitted down to 0.2, so the paint goes back to the unshrunk size before the
            // ellipsis is returned.
            paint.setTextSize(this.textSize);
        }
        return "…";
    }

    private void updateMetrics() {
        bounds.set(0, 0, width, height);
        // The text fills the height minus vertical padding on both sides, minus 2. For example, a
        // height of 40 with paddingY 0 gives a size of 38.
        this.textSize = height - (paddingY << 1) - 2;
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetrics();
    }

    public void setCount(int count) {
        // Metrics are also rebuilt when the count crosses between one and two digits. A size
        // shrunk for 12 is then reset when the count drops to 8, and a fresh measurement starts
        // when it rises from 8 to 12.
        if (dirty ||
                count > 9 && this.count < 10 ||
                count < 10 && this.count > 9) {
            updateMetrics();
            dirty = false;
        }
        this.count = count;
        // The available width excludes paddingX on both sides.
        text = fitText(Integer.toString(count), width - (paddingX << 1));
        invalidateSelf();
    }

    public void setShowDot(boolean showDot) {
        if (showDot != this.showDot) {
            this.showDot = showDot;
        }
    }

    public void setSize(int size) {
        if (size != height) {
            height = size;
            width = size;
            dirty = true;
        }
    }

    public void setPadding(int size) {
        if (size != paddingX) {
            paddingX = size;
            dirty = true;
        }
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn for a zero count without the dot, or before setCount has produced any
        // text.
        if ((!showDot && count == 0) || text == null) {
            return;
        }
        if (dirty) {
            updateMetrics();
            dirty = false;
        }
        paint.setColor(backgroundColor);
        if (showDot && count == 0) {
            // These are the sum of the edges, not the midpoint, so with bounds 0..40 the sum is 40
            // and the dot spans 10..30, the middle half.
            float centerX = bounds.left + bounds.right;
            float centerY = bounds.top + bounds.bottom;
            dotBounds.set(0.25f * centerX, 0.25f * centerY, 0.75f * centerX, 0.75f * centerY);
            canvas.drawRoundRect(dotBounds, width / 2.0f, height / 2.0f, paint);
        } else {
            canvas.drawRoundRect(bounds, width, height, paint);
            paint.setColor(textColor);
            float textCenterY = bounds.centerY();
            if (fontMetrics != null) {
                // Ascent is negative and descent positive, so this moves the baseline down to
                // center the glyphs. With ascent -30 and descent 8 it adds 11.5 to centerY.
                textCenterY -= (fontMetrics.ascent + fontMetrics.descent - 1) / 2;
            }
            canvas.drawText(text, bounds.centerX() - 0.5f, textCenterY, paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        // A float copy for draw; updateMetrics later overwrites it with 0,0,width,height.
        this.bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
}
