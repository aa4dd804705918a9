// Stand-in for the chart library, which no reachable registry serves: whether a chart shows a legend (it draws none).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
