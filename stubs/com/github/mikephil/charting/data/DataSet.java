// Stand-in for the chart library, which no reachable registry serves: a labelled list of entries with their
// colours; the i-th colour (repeating) paints the i-th entry or stack part.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSet<T extends Entry> {
    protected final List<T> entries;
    private final String label;
    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));
    private PercentFormatter valueFormatter;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * The entries at this x index, empty when there is none.
     */
    public List<T> getEntriesForXIndex(int xIndex) {
        List<T> found = new ArrayList<>();
        for (T entry : entries) {
            if (entry.getXIndex() == xIndex) {
                found.add(entry);
            }
        }
        return found;
    }

    /**
     * The value at this x index, NaN when there is none.
     */
    public float getYValForXIndex(int xIndex) {
        List<T> found = getEntriesForXIndex(xIndex);
        return found.isEmpty() ? Float.NaN : found.get(0).getVal();
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setColor(int color) {
        this.colors = Collections.singletonList(color);
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setValueFormatter(PercentFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * Formats a value through the formatter set, or plainly without one.
     */
    public String formatValue(float value) {
        return valueFormatter == null ? String.valueOf(value) : valueFormatter.getFormattedValue(value);
    }
}
