// Stand-in for the chart library, which no reachable registry serves: a chart of bars and lines over x labels,
// with y labels written by the left axis's formatter. A tap highlights the entry under it and
// shows the marker view over it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private static final int Y_LABEL_COUNT = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Kept only so callers can configure it. This stub never draws a right axis, while the library
     * draws one unless it is disabled.
     */
    private final YAxis axisRight = new YAxis();
    /**
     * Both flags are stored but never read, so this stub does no Y scaling or double-tap zoom. In
     * the library they switch pinch scaling on the Y axis and zoom on double tap.
     */
    private boolean scaleYEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private Highlight highlight;

    // the plotting area and the value range of the last draw
    private float left, top, right, bottom, minY, maxY;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract BarData getBarData();

    protected LineData lineData() {
        return null;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    @Override
    public void setData(T data) {
        highlight = null;
        super.setData(data);
    }

    private int xCount() {
        return getBarData() == null ? 0 : getBarData().getXValCount();
    }

    private float slotWidth() {
        return (right - left) / Math.max(1, xCount());
    }

    private float yPos(float value) {
        return bottom - (value - minY) / (maxY - minY) * (bottom - top);
    }

    private void computeRange() {
        minY = 0;
        maxY = 0;
        for (BarEntry entry : getBarData().getDataSetByIndex(0).getEntries()) {
            float positive = 0, negative = 0;
            for (float val : entry.getVals() == null ? new float[]{entry.getVal()} : entry.getVals()) {
                if (val > 0) positive += val; else negative += val;
            }
            maxY = Math.max(maxY, positive);
            minY = Math.min(minY, negative);
        }
        if (lineData() != null) {
            for (Entry entry : lineData().getDataSetByIndex(0).getEntries()) {
                maxY = Math.max(maxY, entry.getVal());
                minY = Math.min(minY, entry.getVal());
            }
        }
        if (maxY == minY) {
            maxY = minY + 1;
        }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        BarData barData = getBarData();
        if (barData == null) {
            return;
        }
        computeRange();
        float labelHeight = 14 * density;
        left = 44 * density;
        right = getWidth() - 8 * density;
        top = (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? labelHeight : 0) + 8 * density;
        bottom = getHeight() - (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? labelHeight : 0) - 16 * density;

        // y labels through the left axis's formatter, with a grid line each
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(density);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float value = minY + (maxY - minY) * i / (Y_LABEL_COUNT - 1);
            canvas.drawLine(left, yPos(value), right, yPos(value), paint);
            canvas.drawText(axisLeft.getFormattedLabel(value), left - 4 * density, yPos(value) + 4 * density, textPaint);
        }

        // x labels, leaving out some where they would overlap
        List<String> labels = barData.getXVals();
        textPaint.setTextAlign(Paint.Align.CENTER);
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + labelHeight : top - 4 * density;
        int step = 1;
        while (step * slotWidth() < 56 * density && step < labels.size()) {
            step++;
        }
        for (int i = 0; i < labels.size(); i += step) {
            float x = left + (i + 0.5f) * slotWidth();
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, top, x, bottom, paint);
            }
            canvas.drawText(labels.get(i), x, labelY, textPaint);
        }

        // bars, each stack part in its own colour, parts below zero drawn downwards
        paint.setStyle(Paint.Style.FILL);
        BarDataSet dataSet = barData.getDataSetByIndex(0);
        int stackSize = dataSet.getStackSize();
        List<BarEntry> entries = dataSet.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float x = left + entry.getXIndex() * slotWidth();
            float[] vals = entry.getVals() == null ? new float[]{entry.getVal()} : entry.getVals();
            float positive = 0, negative = 0;
            for (int j = 0; j < vals.length; j++) {
                float from = vals[j] >= 0 ? positive : negative;
                float to = from + vals[j];
                if (vals[j] >= 0) positive = to; else negative = to;
                paint.setColor(dataSet.getColor(i * stackSize + j));
                canvas.drawRect(x + slotWidth() * 0.15f, yPos(Math.max(from, to)), x + slotWidth() * 0.85f, yPos(Math.min(from, to)), paint);
            }
        }

        // the line over the bars
        if (lineData() != null) {
            LineDataSet line = lineData().getDataSetByIndex(0);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(line.getColor(0));
            Entry previous = null;
            for (Entry entry : line.getEntries()) {
                float x = left + (entry.getXIndex() + 0.5f) * slotWidth();
                if (previous != null) {
                    canvas.drawLine(left + (previous.getXIndex() + 0.5f) * slotWidth(), yPos(previous.getVal()), x, yPos(entry.getVal()), paint);
                }
                canvas.drawCircle(x, yPos(entry.getVal()), 2 * density, paint);
                previous = entry;
            }
        }

        // the highlighted bar is outlined and its marker drawn over it
        if (highlight != null && highlight.getXIndex() < xCount()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            float x = left + highlight.getXIndex() * slotWidth();
            canvas.drawRect(x + slotWidth() * 0.1f, top, x + slotWidth() * 0.9f, bottom, paint);
            if (marker != null) {
                marker.draw(canvas, x + slotWidth() / 2, (top + bottom) / 2, getWidth(), getHeight());
            }
        }
    }

    /**
     * Only a tap is handled here: on release it highlights the entry under the finger. The library
     * also pans, drags and zooms on touch, none of which this stub does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && getBarData() != null) {
            int xIndex = (int) ((event.getX() - left) / slotWidth());
            List<BarEntry> entries = event.getX() < left ? null : getBarData().getDataSetByIndex(0).getEntriesForXIndex(xIndex);
            if (entries == null || entries.isEmpty()) {
                highlight = null;
            } else {
                highlight = new Highlight(xIndex);
                if (marker != null) {
                    marker.refreshContent(entries.get(0), highlight);
                }
            }
            invalidate();
            return performClick();
        }
        return super.onTouchEvent(event);
    }
}
