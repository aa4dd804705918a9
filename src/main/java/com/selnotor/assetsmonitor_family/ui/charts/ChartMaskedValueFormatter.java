/*
 * Y axis label formatter that shows each value divided by 10000, or blank labels when masking is
 * on; for example 25000 is formatted from 2.5 by toMoneyNumberString.
 */
package com.selnotor.assetsmonitor_family.ui.charts;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.selnotor.assetsmonitor_family.common.Utils;

public class ChartMaskedValueFormatter implements YAxisValueFormatter {
    boolean isMasked;

    public ChartMaskedValueFormatter(boolean isMasked) {
        this.isMasked = isMasked;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return (isMasked ? "" : Utils.toMoneyNumberString(value / 10000));
    }
}
