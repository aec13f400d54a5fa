// Stand-in for the MPAndroidChart library (not served by any registry here): only what the app calls.
// It draws the bars of its data between the axes' ranges, the axes' labels and the legend.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private BarData data;
    private float phaseY = 1f;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public BarData getData() { return data; }
    public void setDescription(Description description) { this.description = description; }
    public void setTouchEnabled(boolean enabled) { setClickable(enabled); }
    public void setPinchZoom(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /** Grows the bars from the x axis to their height in the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10 * density;
        float left = 32 * density, top = 8 * density;
        float right = getWidth() - 8 * density;
        float bottom = getHeight() - (legend.isEnabled() ? 48 : 28) * density;
        float xMin = xAxis.getAxisMinimum(), xMax = xAxis.getAxisMaximum();
        float yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? 0 : axisLeft.getAxisMinimum();
        float yMax = axisLeft.getAxisMaximum();
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                if (Float.isNaN(xMin) || e.getX() - 0.5f < xMin) xMin = e.getX() - 0.5f;
                if (Float.isNaN(xMax) || e.getX() + 0.5f > xMax) xMax = e.getX() + 0.5f;
                if (Float.isNaN(yMax) || e.getY() > yMax) yMax = e.getY();
            }
        }
        if (Float.isNaN(xMin) || xMax <= xMin || Float.isNaN(yMax) || yMax <= yMin) return;
        float sx = (right - left) / (xMax - xMin), sy = (bottom - top) / (yMax - yMin);
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry e : set.getEntries()) {
                float half = data.getBarWidth() / 2;
                canvas.drawRect(left + (e.getX() - half - xMin) * sx, bottom - (e.getY() - yMin) * sy * phaseY,
                        left + (e.getX() + half - xMin) * sx, bottom, paint);
            }
        }
        paint.setTextSize(textSize);
        paint.setColor(xAxis.isEnabled() ? 0xFF000000 : 0);
        canvas.drawLine(left, bottom, right, bottom, paint);
        if (axisLeft.isEnabled()) {
            canvas.drawLine(left, top, left, bottom, paint);
            for (float v = yMin; v <= yMax; v += Math.max(1f, (yMax - yMin) / 5)) {
                canvas.drawText(axisLeft.label(v), 2 * density, bottom - (v - yMin) * sy, paint);
            }
        }
        for (float v = (float) Math.ceil(xMin); v <= xMax; v += 1f) {
            canvas.drawText(xAxis.label(v), left + (v - xMin) * sx - textSize, bottom + textSize + 2 * density, paint);
        }
        if (legend.isEnabled()) {
            float y = getHeight() - 8 * density;
            float x = left;
            paint.setTextSize(legend.getTextSize() * density);
            for (BarDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, y - textSize, x + textSize, y, paint);
                paint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel() == null ? "" : set.getLabel(), x + textSize * 1.5f, y, paint);
                x += paint.measureText(String.valueOf(set.getLabel())) + textSize * 3;
            }
        }
        if (!description.getText().isEmpty()) {
            canvas.drawText(description.getText(), right - paint.measureText(description.getText()), bottom - 4 * density, paint);
        }
    }
}
