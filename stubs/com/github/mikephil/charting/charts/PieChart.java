// Stand-in for the chart library, which no reachable registry serves: slices in the data set's colours, each
// with its x label over its value (as a percentage when asked) written by the data set's formatter,
// and the centre text in the hole.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private String centerText = "";
    private boolean usePercentValues;
    /**
     * Only stored: this stub handles no touches, so the pie never turns, unlike the library, where
     * this lets the user spin the pie by dragging.
     */
    private boolean rotationEnabled = true;
    private float holeRadius = 50f;
    /**
     * Only stored: this stub never draws the translucent ring that the library draws around the
     * hole at this percentage of the radius.
     */
    private float transparentCircleRadius = 55f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    /**
     * @param holeRadius the hole's radius in percent of the pie's
     */
    public void setHoleRadius(float holeRadius) {
        this.holeRadius = holeRadius;
    }

    public void setTransparentCircleRadius(float transparentCircleRadius) {
        this.transparentCircleRadius = transparentCircleRadius;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet dataSet = data.getDataSet();
        List<Entry> entries = dataSet.getEntries();
        float sum = data.getYValueSum();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - 8 * density;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.FILL);
        float angle = 270;
        for (int i = 0; sum > 0 && i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / sum * 360;
            paint.setColor(dataSet.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100, paint);

        textPaint.setTextAlign(Paint.Align.CENTER);
        if (data.isDrawValues()) {
            Paint valuePaint = new Paint(textPaint);
            valuePaint.setTextSize(data.getValueTextSize() * density);
            valuePaint.setTypeface(data.getValueTypeface());
            float labelRadius = radius * (1 + holeRadius / 100) / 2;
            angle = 270;
            for (int i = 0; sum > 0 && i < entries.size(); i++) {
                float value = entries.get(i).getVal();
                float sweep = value / sum * 360;
                double middle = Math.toRadians(angle + sweep / 2);
                if (value > 0) {
                    float x = cx + (float) Math.cos(middle) * labelRadius, y = cy + (float) Math.sin(middle) * labelRadius;
                    canvas.drawText(data.getXVals().get(entries.get(i).getXIndex()), x, y, valuePaint);
                    canvas.drawText(dataSet.formatValue(usePercentValues ? value / sum * 100 : value),
                            x, y + valuePaint.getFontSpacing(), valuePaint);
                }
                angle += sweep;
            }
        }
        canvas.drawText(centerText, cx, cy + 4 * density, textPaint);
    }
}
