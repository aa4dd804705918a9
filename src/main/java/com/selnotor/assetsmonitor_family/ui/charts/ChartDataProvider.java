/*
 * Turns the stored month and annual reports and the active assets into MPAndroidChart data
 * objects, and supplies the color lists used to paint them. Each builder fills a list of y entries
 * and a parallel list of x labels, where an entry's x index is its label's position, so the two
 * lists must keep the same length and order. The delta builders pair each change bar with a
 * weighted running average drawn as a line, computed by the two private averaging helpers. The
 * color helpers return one color per bar, stack part or slice, in the order the chart walks its
 * entries.
 */
package com.selnotor.assetsmonitor_family.ui.charts;

import android.graphics.Color;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.AnnualReport;
import com.selnotor.assetsmonitor_family.data.Asset;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.MonthReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static builders; no state is kept between calls, and each call reads fresh from
 * DataManager.
 */
public class ChartDataProvider {

    /**
     * One bar per month report, in list order; entry i is labeled with getDateInMonth of report i.
     */
    public static BarData getBarData_TotalAssetValue() {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        List<MonthReport> monthReports = DataManager.getMonthReports();
        for (int i = 0; i < monthReports.size(); i++) {
            MonthReport mr = monthReports.get(i);
            yVals.add(new BarEntry(mr.getTotalAssetsAmount(), i));
            xVals.add(mr.getDateInMonth());
        }

        BarDataSet dataSet = new BarDataSet(yVals, "Total Assets Value");
        BarData data = new BarData(xVals, dataSet);

        return data;
    }
    /**
     * Skips the first month report and shifts x indexes down by one, so with three reports the
     * bars for reports 1 and 2 sit at x 0 and 1. Each bar is stacked as payout then income, so
     * stack part 0 is payout and part 1 is income.
     */
    public static BarData getBarData_IncomePayout() {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        List<MonthReport> monthReports = DataManager.getMonthReports();
        for (int i = 1; i < monthReports.size(); i++) {
            MonthReport mr = monthReports.get(i);
            yVals.add(new BarEntry(new float[]{mr.getPayout(), mr.getIncome()}, i - 1));
            xVals.add(mr.getDateInMonth());
        }

        BarDataSet dataSet = new BarDataSet(yVals, "Total Assets Value");
        BarData data = new BarData(xVals, dataSet);

        return data;
    }
    /**
     * Annual counterpart of the monthly total: one bar per annual report, labeled by its year.
     */
    public static BarData getBarData_TotalAssetValueAnnual() {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        List<AnnualReport> annualReports = DataManager.getAnnualReports();
        for (int i = 0; i < annualReports.size(); i++) {
            AnnualReport mr = annualReports.get(i);
            yVals.add(new BarEntry(mr.getTotalAssetsAmount(), i));
            xVals.add(mr.getYear());
        }

        BarDataSet dataSet = new BarDataSet(yVals, "Total Assets Value");
        BarData data = new BarData(xVals, dataSet);

        return data;
    }
    /**
     * Annual counterpart of the income and payout builder, also skipping the first report and
     * shifting x indexes down by one.
     */
    public static BarData getBarData_IncomePayoutAnnual() {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        List<AnnualReport> annualReports = DataManager.getAnnualReports();
        for (int i = 1; i < annualReports.size(); i++) {
            AnnualReport mr = annualReports.get(i);
            yVals.add(new BarEntry(new float[]{mr.getPayout(), mr.getIncome()}, i - 1));
            xVals.add(mr.getYear());
        }

        BarDataSet dataSet = new BarDataSet(yVals, "Total Assets Value");
        BarData data = new BarData(xVals, dataSet);

        return data;
    }

    /**
     * Weighted average of up to 20 consecutive deltas ending at report end, the newest weighted
     * 100 and each older one 5 less. It stops early when it runs out of earlier reports, so the
     * divisor covers only the weights used. Example: end 2 gives (100 × delta(1→2) + 95 ×
     * delta(0→1)) / 195, truncated toward zero by long division. end must be at least 1 so that
     * w_sum is not zero; callers pass i + 1.
     */
    private static long calcAverageWithWeight(List<MonthReport> monthReports, int end) {
        final int L = 20;
        int[] weights = new int[] {100, 95, 90, 85, 80, 75, 70, 65, 60, 55, 50, 45, 40, 35, 30, 25, 20, 15, 10, 5};
        long sum = 0;
        long w_sum = 0;
        MonthReport mr1;
        MonthReport mr2;
        int index;
        for (int j = 0; j < L; j++) {
            index = end - j;
            // index - 1 < 0 means report index has no predecessor, so no further delta exists.
            if (index - 1 < 0) {
                break;
            }
            mr1 = monthReports.get(index - 1);
            mr2 = monthReports.get(index);
            // Change of report index over the report before it, scaled by the weight for its age
            // j.
            sum += (mr2.getTotalAssetsAmount() - mr1.getTotalAssetsAmount()) * weights[j]; // delta
            w_sum += weights[j];
        }

        return sum / w_sum;
    }
    /**
     * Same scheme over at most 5 annual deltas, weights 100 down to 20 in steps of 20; end 1 uses
     * only delta(0→1) with weight 100, so the result equals that delta.
     */
    private static long calcAverageWithWeightAnnual(List<AnnualReport> annualReports, int end) {
        final int L = 5;
        int[] weights = new int[] {100, 80, 60, 40, 20};
        long sum = 0;
        long w_sum = 0;
        AnnualReport mr1;
        AnnualReport mr2;
        int index;
        for (int j = 0; j < L; j++) {
            index = end - j;
            if (index - 1 < 0) {
                break;
            }
            mr1 = annualReports.get(index - 1);
            mr2 = annualReports.get(index);
            sum += (mr2.getTotalAssetsAmount() - mr1.getTotalAssetsAmount()) * weights[j]; // delta
            w_sum += weights[j];
        }

        return sum / w_sum;
    }
    /**
     * One bar per consecutive pair of month reports showing the change, plus a line point at the
     * same x giving the weighted average change up to that pair. Labels come from the later report
     * of each pair, so three reports give two points labeled with reports 1 and 2.
     */
    public static CombinedData getCombinedData_TotalAssetValueDelta() {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<Entry> yVals2 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        long delta;
        long avg;
        MonthReport mr1, mr2;

        List<MonthReport> monthReports = DataManager.getMonthReports();
        // Runs size - 1 times; with fewer than two reports nothing is added.
        for (int i = 0; i < monthReports.size() - 1; i++) {
            mr1 = monthReports.get(i);
            mr2 = monthReports.get(i + 1);

            delta = mr2.getTotalAssetsAmount() - mr1.getTotalAssetsAmount();
            avg = calcAverageWithWeight(monthReports, i + 1);

            yVals1.add(new BarEntry(delta, i));
            yVals2.add(new Entry(avg, i));
            xVals.add(mr2.getDateInMonth());
        }
        // Returns null rather than empty data when there is no pair; setCombinedChartStyle checks
        // for this.
        if (xVals.size() == 0) {
            return null;
        }

        LineDataSet dataSet2 = new LineDataSet(yVals2, "Delta Average");
        LineData data2 = new LineData(xVals, dataSet2);

        BarDataSet dataSet1 = new BarDataSet(yVals1, "Total Assets Value Delta");
        BarData data1 = new BarData(xVals, dataSet1);

        // Both layers share xVals, so bar i and line point i line up on the same label.
        CombinedData data = new CombinedData(xVals);
        data.setData(data1);
        data.setData(data2);

        return data;
    }
    /**
     * Annual counterpart of the monthly delta chart, labeled by the later year of each pair and
     * averaged over at most 5 deltas.
     */
    public static CombinedData getCombinedData_TotalAssetValueDeltaAnnual() {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<Entry> yVals2 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        long delta;
        long avg;
        AnnualReport mr1, mr2;

        List<AnnualReport> annualReports = DataManager.getAnnualReports();
        for (int i = 0; i < annualReports.size() - 1; i++) {
            mr1 = annualReports.get(i);
            mr2 = annualReports.get(i + 1);

            delta = mr2.getTotalAssetsAmount() - mr1.getTotalAssetsAmount();
            avg = calcAverageWithWeightAnnual(annualReports, i + 1);

            yVals1.add(new BarEntry(delta, i));
            yVals2.add(new Entry(avg, i));
            xVals.add(mr2.getYear());
        }
        if (xVals.size() == 0) {
            return null;
        }

        LineDataSet dataSet2 = new LineDataSet(yVals2, "Delta Average");
        LineData data2 = new LineData(xVals, dataSet2);

        BarDataSet dataSet1 = new BarDataSet(yVals1, "Total Assets Value Delta");
        BarData data1 = new BarData(xVals, dataSet1);

        CombinedData data = new CombinedData(xVals);
        data.setData(data1);
        data.setData(data2);

        return data;
    }

    /**
     * One color per entry of data set 0. A bar whose label sorts after today's date string gets a
     * pale shade, the others a full shade; positive values are red and zero or negative ones
     * green, so a rising bar dated after today is light red. The comparison is lexicographic, so
     * it orders by date only where labels share the form toDateString produces.
     */
    public static List<Integer> getBarDataSetColors(BarData data) {
        List<Integer> barColors = new ArrayList<>();
        BarDataSet dataSet = (BarDataSet) data.getDataSetByIndex(0);
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            if (data.getXVals().get(i).compareTo(Utils.toDateString(Utils.getCurrentTime())) > 0) {
                barColors.add(dataSet.getYValForXIndex(i) > 0 ? Color.rgb(255, 200, 200) : Color.rgb(200, 255, 200));
            } else {
                barColors.add(dataSet.getYValForXIndex(i) > 0 ? Color.rgb(255, 128, 128) : Color.rgb(64, 176, 64));
            }
        }
        return barColors;
    }
    /**
     * Colors are applied per stack part in stacking order: green for part 0 (payout) and red for
     * part 1 (income).
     */
    public static List<Integer> getStackedBarDataSetColors(BarData data) {
        List<Integer> barColors = new ArrayList<>();
        barColors.add(Color.rgb(64, 176, 64));
        barColors.add(Color.rgb(255, 128, 128));
        return barColors;
    }
    public static Integer getCombinedChartLineColor() {
        return Color.rgb(128, 255, 255);
    }

    /**
     * Sums the invest amount of each active asset per invest type, then orders slices by sum,
     * largest first, so the largest type takes the first color from getPieData_Colors.
     */
    public static PieData getPieData_AssetType() {
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        Map<String, Long> investTypeSums = new HashMap<>();

        List<Asset> assets = DataManager.getActiveAssets();
        Long amount, sum;

        for (int i = 0; i < assets.size();i++) {
            Asset asset = assets.get(i);
            // A missing key yields null, which is treated as a starting sum of 0.
            sum = investTypeSums.get(asset.getInvestType());
            if (sum == null) {
                sum = 0L;
            }
            amount = sum + asset.getInvestAmount();
            investTypeSums.put(asset.getInvestType(), amount);
        }

        List<Map.Entry<String, Long>> sortedSums = new ArrayList<Map.Entry<String, Long>>(investTypeSums.entrySet());
        // Descending order, since o2 is compared to o1; ties keep the HashMap's iteration order,
        // which is unspecified.
        Collections.sort(sortedSums, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }
        });

        int idx = 0;
        for (Map.Entry<String, Long> entry : sortedSums) {
            // BarEntry is a subclass of Entry, so it fits the pie entry list.
            yVals.add(new BarEntry(entry.getValue(), idx));
            xVals.add(entry.getKey());
            idx++;
        }

        PieDataSet dataSet = new PieDataSet(yVals, "");
        PieData data = new PieData(xVals, dataSet);

        return data;
    }
    /**
     * Groups by invest risk but emits exactly three slices in a fixed order, whatever the data
     * holds. A label with no matching assets gets 0, and assets whose risk matches none of the
     * three labels do not appear in the chart.
     */
    public static PieData getPieData_AssetRisk() {
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        Map<String, Long> investRiskSums = new HashMap<>();

        List<Asset> assets = DataManager.getActiveAssets();
        Long amount, sum;

        for (int i = 0; i < assets.size();i++) {
            Asset asset = assets.get(i);
            sum = investRiskSums.get(asset.getInvestRisk());
            if (sum == null) {
                sum = 0L;
            }
            amount = sum + asset.getInvestAmount();
            investRiskSums.put(asset.getInvestRisk(), amount);
        }

        xVals.add("低");
        // The assignment reuses sum as a temporary so each map lookup happens once.
        yVals.add(new BarEntry((sum = investRiskSums.get("低")) != null ? sum : 0, 0));
        xVals.add("中");
        yVals.add(new BarEntry((sum = investRiskSums.get("中")) != null ? sum : 0, 1));
        xVals.add("高");
        yVals.add(new BarEntry((sum = investRiskSums.get("高")) != null ? sum : 0, 2));

        PieDataSet dataSet = new PieDataSet(yVals, "");
        PieData data = new PieData(xVals, dataSet);

        return data;
    }
    /**
     * Same fixed three-slice scheme as the risk chart, keyed on the return rate range labels.
     */
    public static PieData getPieData_AssetReturnRate() {
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        Map<String, Long> returnRateRangeSums = new HashMap<>();

        List<Asset> assets = DataManager.getActiveAssets();
        Long amount, sum;

        for (int i = 0; i < assets.size();i++) {
            Asset asset = assets.get(i);
            sum = returnRateRangeSums.get(asset.getReturnRateRange());
            if (sum == null) {
                sum = 0L;
            }
            amount = sum + asset.getInvestAmount();
            returnRateRangeSums.put(asset.getReturnRateRange(), amount);
        }

        xVals.add("低(0%~4%)");
        yVals.add(new BarEntry((sum = returnRateRangeSums.get("低(0%~4%)")) != null ? sum : 0, 0));
        xVals.add("中(4%~8%)");
        yVals.add(new BarEntry((sum = returnRateRangeSums.get("中(4%~8%)")) != null ? sum : 0, 1));
        xVals.add("高(>8%)");
        yVals.add(new BarEntry((sum = returnRateRangeSums.get("高(>8%)")) != null ? sum : 0, 2));

        PieDataSet dataSet = new PieDataSet(yVals, "");
        PieData data = new PieData(xVals, dataSet);

        return data;
    }
    /**
     * Same sum-and-sort scheme as the invest type chart, grouped by invest organization.
     */
    public static PieData getPieData_AssetOrganization() {
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        Map<String, Long> investOrganizationSums = new HashMap<>();

        List<Asset> assets = DataManager.getActiveAssets();
        Long amount, sum;

        for (int i = 0; i < assets.size();i++) {
            Asset asset = assets.get(i);
            sum = investOrganizationSums.get(asset.getInvestOrganization());
            if (sum == null) {
                sum = 0L;
            }
            amount = sum + asset.getInvestAmount();
            investOrganizationSums.put(asset.getInvestOrganization(), amount);
        }

        List<Map.Entry<String, Long>> sortedSums = new ArrayList<Map.Entry<String, Long>>(investOrganizationSums.entrySet());
        Collections.sort(sortedSums, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }
        });

        int idx = 0;
        for (Map.Entry<String, Long> entry : sortedSums) {
            yVals.add(new BarEntry(entry.getValue(), idx));
            xVals.add(entry.getKey());
            idx++;
        }

        PieDataSet dataSet = new PieDataSet(yVals, "");
        PieData data = new PieData(xVals, dataSet);

        return data;
    }
    /**
     * Builds a fresh list on each call, so callers may change it. Slice i takes color i: the five
     * custom colors come first, then four library palettes and holo blue.
     */
    public static List<Integer> getPieData_Colors() {
        final int[] MY_GREEN = {
                Color.rgb(192, 255, 140)
        };
        final int[] MY_YELLOW = {
                Color.rgb(255, 247, 140)
        };
        final int[] MY_RED = {
                Color.rgb(255, 140, 157)
        };
        final int[] MY_BLUE = {
                Color.rgb(140, 234, 255)
        };
        final int[] MY_ORANGE = {
                Color.rgb(255, 208, 140)
        };

        List<Integer> myColors = new ArrayList<>();
        for (int c: MY_GREEN)
            myColors.add(c);
        for (int c: MY_YELLOW)
            myColors.add(c);
        for (int c: MY_RED)
            myColors.add(c);
        for (int c: MY_BLUE)
            myColors.add(c);
        for (int c: MY_ORANGE)
            myColors.add(c);
        for (int c: ColorTemplate.JOYFUL_COLORS)
            myColors.add(c);
        for (int c: ColorTemplate.COLORFUL_COLORS)
            myColors.add(c);
        for (int c: ColorTemplate.LIBERTY_COLORS)
            myColors.add(c);
        for (int c: ColorTemplate.PASTEL_COLORS)
            myColors.add(c);

        myColors.add(ColorTemplate.getHoloBlue());
        return myColors;
    }
    /**
     * Keeps only position idx colored and grays all the others; an idx outside the list leaves
     * every slice gray.
     */
    public static List<Integer> getPieData_Colors(int idx) {
        List<Integer> pieColors = getPieData_Colors();
        for (int i = 0; i < pieColors.size(); i++) {
            if (i == idx) {
                continue;
            } else {
                pieColors.set(i, Color.rgb(128, 128, 128));
            }
        }
        return pieColors;
    }
    /**
     * Loops i from the last index down, so list position k belongs to i = n_total - 1 - k and
     * reads the value at x index k. idx therefore counts from the right: with 5 bars, idx 0 colors
     * the last bar (x 4) and idx 4 the first. The chosen bar is red if positive and green
     * otherwise; all others are gray.
     */
    public static List<Integer> getBarData_Colors(BarData data, int idx) {
        List<Integer> barColors = new ArrayList<>();
        BarDataSet dataSet = (BarDataSet) data.getDataSetByIndex(0);
        int n_total = data.getXValCount();
        for (int i = n_total - 1; i >= 0; i--) {
            if (i == idx) {
                barColors.add(dataSet.getYValForXIndex(n_total - i - 1) > 0 ? Color.rgb(255, 128, 128) : Color.rgb(64, 176, 64));
            } else {
                barColors.add(Color.rgb(128, 128, 128));
            }
        }
        return barColors;
    }
    /**
     * Same right-counted idx as getBarData_Colors, but adds two colors per bar, one per stack
     * part: green then red for the chosen bar, gray for both parts elsewhere.
     */
    public static List<Integer> getStackedBarData_Colors(BarData data, int idx) {
        List<Integer> barColors = new ArrayList<>();
        int n_total = data.getXValCount();
        for (int i = n_total - 1; i >= 0; i--) {
            if (i == idx) {
                barColors.add(Color.rgb(64, 176, 64));
                barColors.add(Color.rgb(255, 128, 128));
            } else {
                barColors.add(Color.rgb(128, 128, 128));
                barColors.add(Color.rgb(128, 128, 128));
            }
        }
        return barColors;
    }
}
