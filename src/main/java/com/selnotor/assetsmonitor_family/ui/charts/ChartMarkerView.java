/*
 * Popup drawn over a touched chart point, showing the x label and the formatted money value of the
 * selected entry. setLabels must be called with the chart's x labels before the first refresh,
 * because refreshContent indexes that list by the entry's x index; ChartStyler passes
 * data.getXVals() for this.
 */
package com.selnotor.assetsmonitor_family.ui.charts;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.DataManager;

import java.util.List;

public class ChartMarkerView extends MarkerView {
    private TextView tvValue;
    private TextView tvLabel;
    /**
     * Same order as the chart's x labels; null until setLabels is called.
     */
    private List<String> labels;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        tvLabel = findViewById(R.id.tvLabel);
        tvValue = findViewById(R.id.tvValue);
    }

    /**
     * Returns this so the call can be chained inside setMarkerView.
     */
    public ChartMarkerView setLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        tvLabel.setText(labels.get(e.getXIndex()));

        String valStr = "";
        // Stacked entries carry an array of parts; each is shown on its own line from the last
        // part to the first, so for {payout, income} income is on top.
        if ((e instanceof BarEntry) && ((BarEntry) e).getVals() != null) {
            BarEntry be = (BarEntry) e;
            float[] vals = be.getVals();
            for (int i = vals.length - 1; i >= 0; i--) {
                // The cast to int drops any fraction; the mask preference is passed on so
                // toMoneyString decides how to render the amount.
                valStr += (valStr.equals("") ? "" : "\n") + Utils.toMoneyString((int) vals[i], DataManager.getPreferences().getAssetAmountMask());
            }
        } else {
            valStr = Utils.toMoneyString((int) e.getVal(), DataManager.getPreferences().getAssetAmountMask());
        }
        tvValue.setText(valStr);
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will center the marker-view vertically
        return -(getHeight() / 2);
    }
}
