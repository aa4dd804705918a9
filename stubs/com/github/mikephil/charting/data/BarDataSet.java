// Stand-in for the chart library, which no reachable registry serves: bar entries; stacked when they hold
// several values.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /**
     * The number of values each bar stacks, 1 for plain bars.
     */
    public int getStackSize() {
        int size = 1;
        for (BarEntry entry : entries) {
            if (entry.getVals() != null) {
                size = Math.max(size, entry.getVals().length);
            }
        }
        return size;
    }
}
