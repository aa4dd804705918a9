// Stand-in for the chart library, which no reachable registry serves: bars with a line drawn over them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BarData getBarData() {
        return data == null ? null : data.getBarData();
    }

    public LineData getLineData() {
        return data == null ? null : data.getLineData();
    }

    @Override
    protected LineData lineData() {
        return getLineData();
    }
}
