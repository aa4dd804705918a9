// Stand-in for the chart library, which no reachable registry serves: a bar's value, or its stacked values,
// whose sum is the entry's value.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final float[] vals;

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
        this.vals = null;
    }

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        this.vals = vals;
    }

    private static float sum(float[] vals) {
        float sum = 0;
        for (float val : vals) {
            sum += val;
        }
        return sum;
    }

    /**
     * The stacked values, or null for a plain bar.
     */
    public float[] getVals() {
        return vals;
    }
}
