// Stand-in for the chart library, which no reachable registry serves: the x labels with the data sets drawn
// against them, and how their values are written.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {
    private final List<String> xVals;
    protected final List<T> dataSets = new ArrayList<>();
    private boolean drawValues = true;
    private float valueTextSize = 10f;
    private Typeface valueTypeface = Typeface.DEFAULT;

    public ChartData(List<String> xVals) {
        this.xVals = xVals;
    }

    public ChartData(List<String> xVals, T dataSet) {
        this(xVals);
        dataSets.add(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /**
     * This stub keeps the flag on the data object itself, unlike the chart library, which passes
     * it on to each of its data sets.
     */
    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTypeface(Typeface valueTypeface) {
        this.valueTypeface = valueTypeface;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }
}
