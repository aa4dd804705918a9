/*
 * Checks the ten statistics charts and the per-chart detail pages against a fixed set of
 * histories. makeHistories runs before each test: it adds three assets, raises one, rewrites the
 * four history rows' times through SQL to spread them over two years, and flags the histories as
 * changed before opening the statistics tab. tap sends a down/up pair to a chart, and marker reads
 * the view held in the field named marker on Chart through reflection. Expected labels are built
 * from the current and previous year, so they do not depend on the run date's year.
 */
package com.selnotor.assetsmonitor_family;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.ui.activities.AssetInfoActivity;
import com.selnotor.assetsmonitor_family.ui.activities.BaseChartActivity;
import com.selnotor.assetsmonitor_family.ui.activities.HistoryInfoActivity;
import com.selnotor.assetsmonitor_family.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

import static com.selnotor.assetsmonitor_family.AppDriver.idle;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.addAsset;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.fill;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 12 and 13: statistics charts and chart details. */
@RunWith(RobolectricTestRunner.class)
public class ChartJobsTest {
    /**
     * Detail pages are expected to paint the entries that are not selected in this grey.
     */
    private static final int GREY = Color.rgb(128, 128, 128);

    private final AppDriver driver = new AppDriver();
    private MainActivity main;
    private String lastYear;
    private String thisYear;

    /**
     * Moves yearsAgo years back, then sets the month and day while keeping the current time of
     * day. Calendar months are zero-based constants.
     */
    private static long time(int yearsAgo, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -yearsAgo);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTimeInMillis();
    }

    /**
     * 招商银行 10000, 工商银行 20000 and 5000 added last year in November, December and January of
     * this year; 招商银行 raised to 12000 now (December): four months over two years.
     */
    @Before
    public void makeHistories() {
        main = AssetJobsTest.start(driver, null);
        addAsset(driver, "招商银行", "理财", "10000", -30, 335, "4");
        addAsset(driver, "工商银行", "股票", "20000", -30, 400, "9");
        addAsset(driver, "工商银行", "定期存款", "5000", -30, 30, "2");
        // Rows are sorted by end date (30, 335, 400 days), so row 2 is 招商银行. Raising it to 12000
        // writes the fourth history.
        driver.tapItem(R.id.lvAssets, 2);
        driver.tap(R.id.btnEdit);
        fill(driver.top(), R.id.eiiInvestAmount, "12000");
        driver.tap(R.id.btnYes);
        driver.back();
        long[] times = {time(1, Calendar.NOVEMBER, 15), time(1, Calendar.DECEMBER, 10), time(0, Calendar.JANUARY, 20), time(0, Calendar.DECEMBER, 1)};
        for (int id = 1; id <= 4; id++) {
            // History ids 1 to 4 follow creation order and receive November and December of last
            // year, then January and December of this year.
            DataManager.getAssetsDbHelper().getWritableDatabase().execSQL(
                    "update histories set history_time = ? where history_id = ?", new Object[]{times[id - 1], id});
        }
        // The SQL goes around DataManager, so this flag is what makes the charts reload the new
        // times.
        DataManager.setHistoriesDataChanged(true);
        lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // A few drawn frames give the charts a laid-out size, which the tap coordinates rely on.
        driver.frames(100);
    }

    private static void tap(Chart<?> chart, float x, float y) {
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share one timestamp and position, so the chart treats them as a tap and
        // highlights the entry under it.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String marker(Chart<?> chart, int id) throws ReflectiveOperationException {
        java.lang.reflect.Field field = Chart.class.getDeclaredField("marker");
        field.setAccessible(true);
        return ((TextView) ((android.view.View) field.get(chart)).findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsTabFillsTheTenChartsAndShowsTheMarker() throws ReflectiveOperationException {
        BarChart total = main.findViewById(R.id.bcTotalAssetValue);
        // Only months that have histories get a bar, so the chart has four labels.
        assertEquals(Arrays.asList(lastYear + "-11", lastYear + "-12", thisYear + "-01", thisYear + "-12"), total.getBarData().getXVals());
        // The latest month's total is 12000 + 20000 + 5000 = 37000.
        assertEquals(37000f, total.getBarData().getDataSetByIndex(0).getYValForXIndex(3), 0);
        CombinedChart delta = main.findViewById(R.id.ccTotalAssetValueDelta);
        assertEquals(5000f, delta.getBarData().getDataSetByIndex(0).getYValForXIndex(1), 0);
        assertEquals(3, delta.getLineData().getDataSetByIndex(0).getEntryCount());
        BarChart incomePayout = main.findViewById(R.id.bcIncomePayout);
        assertEquals(2, incomePayout.getBarData().getDataSetByIndex(0).getStackSize());
        assertEquals(Arrays.asList(lastYear, thisYear), ((BarChart) main.findViewById(R.id.bcTotalAssetValueAnnual)).getBarData().getXVals());
        assertEquals(7000f, ((CombinedChart) main.findViewById(R.id.ccTotalAssetValueDeltaAnnual)).getBarData().getDataSetByIndex(0).getYValForXIndex(0), 0);
        assertEquals(1, ((BarChart) main.findViewById(R.id.bcIncomePayoutAnnual)).getBarData().getXValCount());
        assertEquals(Arrays.asList("股票", "理财", "定期存款"), ((PieChart) main.findViewById(R.id.pcAssetType)).getData().getXVals());
        assertEquals(Arrays.asList("低", "中", "高"), ((PieChart) main.findViewById(R.id.pcAssetRisk)).getData().getXVals());
        assertEquals(3, ((PieChart) main.findViewById(R.id.pcAssetReturnRate)).getData().getXValCount());
        assertEquals(Arrays.asList("工商银行", "招商银行"), ((PieChart) main.findViewById(R.id.pcAssetOrganization)).getData().getXVals());
        // The left axis scales amounts, so 37000 reads 3.7.
        assertEquals("3.7", total.getAxisLeft().getFormattedLabel(37000));

        // The test places the plot area from x = 44 with a width of getWidth() - 52. Going 3.5 of
        // four equal slots across lands on the middle of bar index 3.
        tap(total, 44 + 3.5f * (total.getWidth() - 52) / 4, total.getHeight() / 2f);
        assertEquals(thisYear + "-12", marker(total, R.id.tvLabel));
        assertEquals("￥37,000", marker(total, R.id.tvValue));
        tap(incomePayout, 44 + 0.5f * (incomePayout.getWidth() - 52) / 3, incomePayout.getHeight() / 2f);
        // The first of three income/payout bars is stacked, so the marker shows two lines.
        assertEquals("￥20,000\n￥0", marker(incomePayout, R.id.tvValue));

        // privacy mode: no amounts on the axis or in the marker
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(0).select();
        driver.tap(R.id.tvTotalAssets);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        driver.frames(100);
        // With the mask on, axis labels become empty and the marker shows asterisks.
        assertEquals("", total.getAxisLeft().getFormattedLabel(37000));
        tap(total, 44 + 3.5f * (total.getWidth() - 52) / 4, total.getHeight() / 2f);
        assertEquals("￥*****", marker(total, R.id.tvValue));
    }

    @Test
    public void chartDetailsListItemsAndOpenTheirHistoriesOrAssets() {
        BaseChartActivity detail = (BaseChartActivity) driver.tap(R.id.tvTotalAssetValueDetail);
        assertEquals("月度资产总额", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(4, detail.lvItems.getAdapter().getCount());
        // Detail rows list the newest month first.
        assertEquals(thisYear + "-12", row(detail, R.id.lvItems, 0).get("list_item_name"));
        assertEquals("￥37,000", row(detail, R.id.lvItems, 0).get("list_item_value1"));

        driver.tapItem(R.id.lvItems, 0);
        driver.frames(1000);
        DrawerLayout drawer = detail.findViewById(R.id.dlRightDrawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        // The selected month's sub-item is the +2000 raise.
        assertEquals("￥+2,000", row(detail, R.id.lvSubItems, 0).get("sublist_item_value"));
        BarChart chart = detail.findViewById(R.id.barChart);
        assertEquals(GREY, chart.getBarData().getDataSetByIndex(0).getColor(0));
        // Selecting item 0 keeps only bar 3, the newest month, in colour; after the drawer closes,
        // every bar gets its colour back.
        assertEquals(Color.rgb(255, 128, 128), chart.getBarData().getDataSetByIndex(0).getColor(3));

        assertTrue(driver.tapItem(R.id.lvSubItems, 0) instanceof HistoryInfoActivity);
        driver.back();
        drawer.closeDrawers();
        driver.frames(1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(Color.rgb(255, 128, 128), chart.getBarData().getDataSetByIndex(0).getColor(0));
        driver.back();

        detail = (BaseChartActivity) driver.tap(R.id.tvAssetTypeDetail);
        // The first type row is 股票 at 20000 / 37000 ≈ 54.05%, shown as 54.1%.
        assertEquals("54.1%", row(detail, R.id.lvItems, 0).get("list_item_value1"));
        assertEquals("￥20,000", row(detail, R.id.lvItems, 0).get("list_item_value2"));
        driver.tapItem(R.id.lvItems, 0);
        driver.frames(1000);
        PieData pie = (PieData) ((PieChart) detail.findViewById(R.id.pieChart)).getData();
        // With slice 0 selected, slice 1 is greyed.
        assertEquals(GREY, pie.getDataSet().getColor(1));
        Activity asset = driver.tapItem(R.id.lvSubItems, 0);
        assertTrue(asset instanceof AssetInfoActivity);
        assertEquals("股票", AssetJobsTest.shown(asset, R.id.eiiInvestType));
        // Drains the main looper so nothing the asset page posted is left pending.
        idle();
    }
}
