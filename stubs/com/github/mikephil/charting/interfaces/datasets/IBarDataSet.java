// Stand-in for the chart library, which no reachable registry serves: what a bar data set offers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {
    int getStackSize();

    List<BarEntry> getEntriesForXIndex(int xIndex);

    float getYValForXIndex(int xIndex);
}
