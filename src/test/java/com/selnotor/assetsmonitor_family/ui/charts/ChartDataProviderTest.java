/*
 * Drives ChartDataProvider's static builders over data inserted through TestDb and checks the
 * labels, values and colours of the chart data they return. Each test gets a fresh database in
 * setUp, and tearDown stops DataManager. The monthly and yearly tests insert add-asset histories
 * with hand-kept running totals, so that each period's last total is its value. The colour tests
 * build BarData directly and use no rows.
 */
package com.selnotor.assetsmonitor_family.ui.charts;

import android.graphics.Color;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.selnotor.assetsmonitor_family.data.Asset;
import com.selnotor.assetsmonitor_family.data.History;
import com.selnotor.assetsmonitor_family.data.TestDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selnotor.assetsmonitor_family.data.TestDb.at;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ChartDataProviderTest {
    /**
     * Expected colours as exact RGB values. They must match the ones ChartDataProvider assigns.
     */
    private static final int RED = Color.rgb(255, 128, 128);
    private static final int GREEN = Color.rgb(64, 176, 64);
    private static final int LIGHT_RED = Color.rgb(255, 200, 200);
    private static final int LIGHT_GREEN = Color.rgb(200, 255, 200);
    private static final int GREY = Color.rgb(128, 128, 128);

    @Before
    public void setUp() {
        TestDb.open();
    }

    @After
    public void tearDown() {
        TestDb.close();
    }

    private static void add(long time, long delta, long total) {
        // Delta and total are stored as given, with no assets attached, so each test keeps the
        // running total consistent by hand.
        TestDb.history(time, delta, total, History.OPERATION_ADD_ASSET, null, null);
    }

    private static List<Float> values(ChartData<?> data) {
        List<Float> values = new ArrayList<>();
        // Reads only the first data set.
        for (Entry entry : data.getDataSetByIndex(0).getEntries()) {
            values.add(entry.getVal());
        }
        return values;
    }

    private static void assertStack(float payout, float income, int xIndex, Entry entry) {
        // A stacked entry holds {payout, income} in that order, compared with zero tolerance.
        assertArrayEquals(new float[]{payout, income}, ((BarEntry) entry).getVals(), 0f);
        assertEquals(xIndex, entry.getXIndex());
    }

    private static BarData bars(List<String> labels, float... values) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // The x index is the position in values. Labels come separately, one per index.
            entries.add(new BarEntry(values[i], i));
        }
        return new BarData(labels, new BarDataSet(entries, ""));
    }

    @Test
    public void monthlyChartsFollowTheMonthReports() {
        // Month totals 1500, 1000, 2000: deltas -500 then +1000, as in calcAverageWithWeight's example.
        add(at(2019, 12, 10), 1500, 1500);
        add(at(2020, 1, 5), 300, 1800);
        add(at(2020, 1, 25), -800, 1000);
        add(at(2020, 2, 14), 1200, 2200);
        add(at(2020, 2, 20), -200, 2000);

        // A month's value is the total of its last history. In January, 1800 then 1000 gives 1000.
        BarData total = ChartDataProvider.getBarData_TotalAssetValue();
        assertEquals(Arrays.asList("2019-12", "2020-01", "2020-02"), total.getXVals());
        assertEquals(Arrays.asList(1500f, 1000f, 2000f), values(total));

        BarData incomePayout = ChartDataProvider.getBarData_IncomePayout();
        // The first month, December, gets no income/payout bar. Each later month stacks its
        // negative deltas as payout and its positive ones as income, so January is -800 and 300.
        assertEquals(Arrays.asList("2020-01", "2020-02"), incomePayout.getXVals());
        List<BarEntry> stacks = incomePayout.getDataSetByIndex(0).getEntries();
        assertEquals(2, stacks.size());
        assertStack(-800, 300, 0, stacks.get(0));
        assertStack(-200, 1200, 1, stacks.get(1));

        CombinedData delta = ChartDataProvider.getCombinedData_TotalAssetValueDelta();
        assertEquals(Arrays.asList("2020-01", "2020-02"), delta.getXVals());
        // Bars are differences of consecutive month totals: 1000 - 1500 = -500 and 2000 - 1000 =
        // 1000. The line's first point equals the first bar.
        assertEquals(Arrays.asList(-500f, 1000f), values(delta.getBarData()));
        // (1000 * 100 - 500 * 95) / (100 + 95) = 52500 / 195 = 269 (truncated)
        assertEquals(Arrays.asList(-500f, 269f), values(delta.getLineData()));
    }

    @Test
    public void yearlyChartsFollowTheAnnualReports() {
        add(at(2018, 5, 1), 1000, 1000);
        add(at(2019, 3, 1), 2500, 3500);
        add(at(2019, 9, 1), -500, 3000);
        add(at(2020, 4, 1), 400, 3400);
        add(at(2020, 8, 1), -1400, 2000);

        BarData total = ChartDataProvider.getBarData_TotalAssetValueAnnual();
        assertEquals(Arrays.asList("2018", "2019", "2020"), total.getXVals());
        // 2019 ends at 3000, its later history, not at its peak of 3500.
        assertEquals(Arrays.asList(1000f, 3000f, 2000f), values(total));

        BarData incomePayout = ChartDataProvider.getBarData_IncomePayoutAnnual();
        assertEquals(Arrays.asList("2019", "2020"), incomePayout.getXVals());
        List<BarEntry> stacks = incomePayout.getDataSetByIndex(0).getEntries();
        assertEquals(2, stacks.size());
        assertStack(-500, 2500, 0, stacks.get(0));
        assertStack(-1400, 400, 1, stacks.get(1));

        CombinedData delta = ChartDataProvider.getCombinedData_TotalAssetValueDeltaAnnual();
        assertEquals(Arrays.asList("2019", "2020"), delta.getXVals());
        // Year-to-year differences: 3000 - 1000 = 2000 and 2000 - 3000 = -1000. The annual
        // weighting gives the earlier value 80 against the latest 100, where the monthly one used
        // 95.
        assertEquals(Arrays.asList(2000f, -1000f), values(delta.getBarData()));
        // (-1000 * 100 + 2000 * 80) / (100 + 80) = 60000 / 180 = 333 (truncated)
        assertEquals(Arrays.asList(2000f, 333f), values(delta.getLineData()));
    }

    @Test
    public void deltaChartsNeedTwoReports() {
        // Both histories fall in one month and one year, so neither delta builder has two reports
        // and each returns null.
        add(at(2020, 1, 5), 300, 300);
        add(at(2020, 1, 25), 100, 400);

        assertNull(ChartDataProvider.getCombinedData_TotalAssetValueDelta());
        assertNull(ChartDataProvider.getCombinedData_TotalAssetValueDeltaAnnual());
    }

    @Test
    public void pieChartsShareActiveAssets() {
        // The pending asset counts towards every pie; the inactive one (100000) appears in none of
        // them.
        TestDb.asset("招商银行", "理财", "中", 3000, 5.0, Asset.STATUS_NORMAL);
        TestDb.asset("工商银行", "定期存款", "低", 5000, 9.0, Asset.STATUS_NORMAL);
        TestDb.asset("工商银行", "理财", "中", 4000, 6.0, Asset.STATUS_PENDING);
        TestDb.asset("中国银行", "基金", "中", 6000, 4.5, Asset.STATUS_NORMAL);
        TestDb.asset("招商银行", "股票", "高", 100000, 1.0, Asset.STATUS_INACTIVE);

        PieData type = ChartDataProvider.getPieData_AssetType();
        // Types are ordered by value, largest first: 理财 is 3000 + 4000 = 7000.
        assertEquals(Arrays.asList("理财", "基金", "定期存款"), type.getXVals());
        assertEquals(Arrays.asList(7000f, 6000f, 5000f), values(type));

        PieData organization = ChartDataProvider.getPieData_AssetOrganization();
        // 工商银行 sums its normal and pending assets to 9000. 招商银行 keeps only its normal 3000.
        assertEquals(Arrays.asList("工商银行", "中国银行", "招商银行"), organization.getXVals());
        assertEquals(Arrays.asList(9000f, 6000f, 3000f), values(organization));

        PieData risk = ChartDataProvider.getPieData_AssetRisk();
        // Risk slices keep the fixed order 低, 中, 高, and 高 stays as a 0 slice because only the
        // inactive asset has that risk.
        assertEquals(Arrays.asList("低", "中", "高"), risk.getXVals());
        assertEquals(Arrays.asList(5000f, 13000f, 0f), values(risk));

        PieData rate = ChartDataProvider.getPieData_AssetReturnRate();
        assertEquals(Arrays.asList("低(0%~4%)", "中(4%~8%)", "高(>8%)"), rate.getXVals());
        // Rates 5.0, 6.0 and 4.5 fall into the 4%–8% bucket (13000), and 9.0 falls into >8%
        // (5000). No active asset is below 4%.
        assertEquals(Arrays.asList(0f, 13000f, 5000f), values(rate));
    }

    @Test
    public void barColorsFollowSignAndLightenFutureLabels() {
        BarData data = bars(Arrays.asList("2020-01", "2020-02", "2020-03", "2999-01", "2999-02"),
                100, 0, -50, 10, -10);

        // Positive bars are red, zero and negative ones green. Labels in the future (year 2999)
        // give the light variants: 10 becomes light red and -10 light green.
        assertEquals(Arrays.asList(RED, GREEN, GREEN, LIGHT_RED, LIGHT_GREEN),
                ChartDataProvider.getBarDataSetColors(data));
    }

    @Test
    public void selectionColorsHighlightTheBarTheListPositionStandsFor() {
        // Lists show bars newest first: position 0 is the last bar.
        BarData data = bars(Arrays.asList("2020-01", "2020-02", "2020-03"), 100, -50, 20);
        // Only the selected bar keeps its sign colour; every other bar turns grey.
        assertEquals(Arrays.asList(GREY, GREY, RED), ChartDataProvider.getBarData_Colors(data, 0));
        assertEquals(Arrays.asList(GREY, GREEN, GREY), ChartDataProvider.getBarData_Colors(data, 1));
        assertEquals(Arrays.asList(RED, GREY, GREY), ChartDataProvider.getBarData_Colors(data, 2));

        BarData stacked = bars(Arrays.asList("2020-02", "2020-03"), 1, 1);
        // Each stacked bar takes two colours, green for payout then red for income. Position 0
        // colours the last bar, at indices 2 and 3.
        assertEquals(Arrays.asList(GREY, GREY, GREEN, RED), ChartDataProvider.getStackedBarData_Colors(stacked, 0));
        assertEquals(Arrays.asList(GREEN, RED, GREY, GREY), ChartDataProvider.getStackedBarData_Colors(stacked, 1));

        List<Integer> palette = ChartDataProvider.getPieData_Colors();
        List<Integer> selected = ChartDataProvider.getPieData_Colors(1);
        assertEquals(palette.size(), selected.size());
        for (int i = 0; i < palette.size(); i++) {
            // Pie selection is not reversed: index 1 keeps palette colour 1 and every other slice
            // turns grey.
            assertEquals("slice " + i, i == 1 ? palette.get(1) : Integer.valueOf(GREY), selected.get(i));
        }
    }
}
