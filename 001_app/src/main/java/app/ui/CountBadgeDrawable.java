/*
 * Draws a round badge showing a signed count, optionally struck through with a red diagonal.
 * Colors and values are fixed in the constructor, and draw fits the text inside the current bounds
 * each time it runs.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.tasks.ActionUtils;

public final class CountBadgeDrawable extends Drawable {
    public final Paint textPaint;
    public final Paint circlePaint;
    public final Paint crossPaint;
    /**
     * Positive values get a leading plus, so 3 shows as "+3"; zero stays "0" and negatives keep
     * their own minus.
     */
    public final int count;
    public final boolean showCross;

    public CountBadgeDrawable(int count, int backgroundColor, boolean crossed) {
        super();
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(Color.WHITE);
        crossPaint = new Paint();
        crossPaint.setStyle(Paint.Style.FILL);
        crossPaint.setAntiAlias(true);
        crossPaint.setDither(true);
        crossPaint.setColor(Color.RED);
        this.count = count;
        invalidateSelf();
        circlePaint.setColor(backgroundColor);
        invalidateSelf();
        showCross = crossed;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // The radius is half of the shorter side, so the circle fits inside non-square bounds.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                Math.min(bounds.height(), bounds.width()) / 2, circlePaint);
        
        String text = ActionUtils.newBuilder(count > 0 ? "+" : "").append(count).toString();
        Paint paint = textPaint;
        float maxWidthPercent = 0.65f;
        float maxHeightPercent = 0.35f;
        // The text is first measured at 48 and then scaled to fill at most 65% of the width and
        // 35% of the height. For 100x100 bounds and a measured 60x34, the width limit gives 52 and
        // the height limit about 49.4, so 49.4 is used.
        float textSize = 48.0f;
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float scaleX = bounds.width() * maxWidthPercent * textSize / textBounds.width();
        float scaleY = bounds.height() * maxHeightPercent * textSize / textBounds.height();
        float finalTextSize = Math.min(scaleX, scaleY);
        paint.setTextSize(finalTextSize);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Text bounds are relative to the baseline origin, so subtracting their center from the
        // badge center gives the baseline point that centers the glyphs.
        float x = bounds.exactCenterX() - textBounds.exactCenterX();
        float y = bounds.exactCenterY() - textBounds.exactCenterY();
        canvas.drawText(text, x, y, paint);
        
        if (showCross) {
           // Runs from the top-left to the bottom-right corner of the bounds.
           canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, crossPaint);
        }
    }
    /**
     * Reused by every draw call.
     */
    public final Rect textBounds = new Rect();

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
