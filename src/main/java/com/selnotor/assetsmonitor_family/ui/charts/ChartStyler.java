/*
 * Applies a shared look to bar, stacked bar, combined and pie charts that already hold data from
 * ChartDataProvider. The bar-based setters hide value labels and the legend, put the x axis at the
 * bottom without grid lines, lock y scaling and double-tap zoom, set masked or plain y axis labels
 * from the asset amount mask preference, and attach a ChartMarkerView with the data's x labels.
 * Data must be set on the chart before calling, since each setter reads it and colors data set 0;
 * the chart is then refreshed and returned for chaining.
 */
package com.selnotor.assetsmonitor_family.ui.charts;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.data.DataManager;

public class ChartStyler {
    /**
     * Used only to build marker views.
     */
    private Context context;

    public ChartStyler(Context context) {
        this.context = context;
    }

    public BarChart setBarChartStyle(BarChart chart) {
        BarData data = chart.getBarData();
        data.setDrawValues(false);

        // mark negative value
        BarDataSet dataSet = (BarDataSet) data.getDataSetByIndex(0);
        // Colors depend on the current values and today's date, so this must run after the data is
        // set and again whenever it changes.
        dataSet.setColors(ChartDataProvider.getBarDataSetColors(data));

        chart.getLegend().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        chart.setScaleYEnabled(false);

        // Read on each call, so restyling picks up a changed mask preference.
        boolean isMasked = DataManager.getPreferences().getAssetAmountMask();
        chart.getAxisLeft().setValueFormatter(new ChartMaskedValueFormatter(isMasked));
        chart.getAxisRight().setValueFormatter(new ChartMaskedValueFormatter(isMasked));

        chart.setDoubleTapToZoomEnabled(false);
        // Marker labels must be the chart's own x label list so an entry's x index finds its
        // label.
        chart.setMarkerView(new ChartMarkerView(context, R.layout.component_chart_marker).setLabels(data.getXVals()));

        // notifyDataSetChanged recomputes the chart from the changed data before invalidate
        // redraws it.
        chart.notifyDataSetChanged();
        chart.invalidate();
        return chart;
    }

    public BarChart setStackedBarChartStyle(BarChart chart) {
        BarData data = chart.getBarData();
        data.setDrawValues(false);

        // one color per stack part
        BarDataSet dataSet = (BarDataSet) data.getDataSetByIndex(0);
        // The two colors are applied per stack part rather than per bar.
        dataSet.setColors(ChartDataProvider.getStackedBarDataSetColors(data));

        chart.getLegend().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        chart.setScaleYEnabled(false);

        boolean isMasked = DataManager.getPreferences().getAssetAmountMask();
        chart.getAxisLeft().setValueFormatter(new ChartMaskedValueFormatter(isMasked));
        chart.getAxisRight().setValueFormatter(new ChartMaskedValueFormatter(isMasked));

        chart.setDoubleTapToZoomEnabled(false);
        chart.setMarkerView(new ChartMarkerView(context, R.layout.component_chart_marker).setLabels(data.getXVals()));

        chart.notifyDataSetChanged();
        chart.invalidate();
        return chart;
    }

    public CombinedChart setCombinedChartStyle(CombinedChart chart) {
        // getCombinedData_* returns null with fewer than two reports, so the chart may hold no
        // data; it is then returned unstyled.
        if (chart.getData() == null) {
            return chart;
        }

        BarData data1 = chart.getBarData();
        data1.setDrawValues(false);

        // mark negative value
        BarDataSet dataSet1 = (BarDataSet) data1.getDataSetByIndex(0);
        dataSet1.setColors(ChartDataProvider.getBarDataSetColors(data1));

        LineData data2 = chart.getLineData();
        data2.setDrawValues(false);

        LineDataSet dataSet2 = (LineDataSet) data2.getDataSetByIndex(0);
        dataSet2.setColor(ChartDataProvider.getCombinedChartLineColor());

        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        chart.setScaleYEnabled(false);

        boolean isMasked = DataManager.getPreferences().getAssetAmountMask();
        chart.getAxisLeft().setValueFormatter(new ChartMaskedValueFormatter(isMasked));
        chart.getAxisRight().setValueFormatter(new ChartMaskedValueFormatter(isMasked));

        chart.setDoubleTapToZoomEnabled(false);
        // The bar and line layers share the same x labels, so the bar layer's list serves both.
        chart.setMarkerView(new ChartMarkerView(context, R.layout.component_chart_marker).setLabels(data1.getXVals()));

        chart.notifyDataSetChanged();
        chart.invalidate();
        return chart;
    }

    /**
     * Unlike the bar setters, this keeps value labels and shows them as percents:
     * setUsePercentValues makes the chart pass slice shares, and PercentFormatter renders them
     * with a percent sign.
     */
    public PieChart setPieChartStyle(PieChart chart) {
        PieData data = chart.getData();
        data.setValueTextSize(10f);
        data.setValueTypeface(Typeface.DEFAULT_BOLD);

        PieDataSet dataSet = (PieDataSet) data.getDataSet();
        dataSet.setValueFormatter(new PercentFormatter());

        // Slices take colors by position, so the largest slice of a sorted pie gets the first
        // custom color.
        dataSet.setColors(ChartDataProvider.getPieData_Colors());
        chart.getLegend().setEnabled(false);

        chart.setRotationEnabled(false);
        chart.setUsePercentValues(true);
        chart.setHoleRadius(40f);
        chart.setTransparentCircleRadius(45f);
        chart.setDescription("");

        chart.invalidate();
        return chart;
    }
}
