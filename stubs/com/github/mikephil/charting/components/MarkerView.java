// Stand-in for the chart library, which no reachable registry serves: a view, inflated from a layout, that a
// chart draws over the highlighted entry after asking it to refresh its content.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public abstract void refreshContent(Entry e, Highlight highlight);

    public abstract int getXOffset(float xpos);

    public abstract int getYOffset(float ypos);

    /**
     * Lays the marker out at its own size and draws it at (posX, posY) moved by its offsets, kept
     * inside the chart's width and height.
     */
    public void draw(Canvas canvas, float posX, float posY, int width, int height) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        float x = Math.max(0, Math.min(width - getWidth(), posX + getXOffset(posX)));
        float y = Math.max(0, Math.min(height - getHeight(), posY + getYOffset(posY)));
        canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restore();
    }
}
