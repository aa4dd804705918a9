// Stand-in for the chart library, which no reachable registry serves: one pie data set with a label per slice.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, dataSet);
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }

    public float getYValueSum() {
        float sum = 0;
        for (Entry entry : getDataSet().getEntries()) {
            sum += entry.getVal();
        }
        return sum;
    }
}
