/*
 * Shows ten charts: monthly and annual asset totals, total changes and income/payout, plus four
 * pie breakdowns of the assets by type, risk, return rate and organization. Each chart has a
 * detail text view, and clicking one opens BaseChartActivity for that chart. initControls looks up
 * the views once, and refreshData, run every time the page is selected, reloads each chart's data
 * from ChartDataProvider and reapplies the ChartStyler styles. getChartId turns the clicked detail
 * view into the id passed to the activity.
 */
package com.selnotor.assetsmonitor_family.ui.pages;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.ui.activities.BaseChartActivity;
import com.selnotor.assetsmonitor_family.ui.activities.MainActivity;
import com.selnotor.assetsmonitor_family.ui.charts.ChartDataProvider;
import com.selnotor.assetsmonitor_family.ui.charts.ChartStyler;

/**
 * 统计图表页面。
 */
public class StatisticsPage extends BasePage {

    // common
    private BarChart bcTotalAssetValue;
    /**
     * Charts in display order: three monthly charts, three annual charts, then four pies.
     */
    private CombinedChart ccTotalAssetValueDelta;
    private BarChart bcIncomePayout;
    private BarChart bcTotalAssetValueAnnual;
    private CombinedChart ccTotalAssetValueDeltaAnnual;
    private BarChart bcIncomePayoutAnnual;
    private PieChart pcAssetType;
    private PieChart pcAssetRisk;
    private PieChart pcAssetReturnRate;
    private PieChart pcAssetOrganization;
    /**
     * Detail text views, one per chart, matched by reference in getChartId to pick the chart to
     * open.
     */
    private TextView tvTotalAssetValueDetail;
    private TextView tvTotalAssetValueDeltaDetail;
    private TextView tvIncomePayoutDetail;
    private TextView tvTotalAssetValueAnnualDetail;
    private TextView tvTotalAssetValueDeltaAnnualDetail;
    private TextView tvIncomePayoutAnnualDetail;
    private TextView tvAssetTypeDetail;
    private TextView tvAssetRiskDetail;
    private TextView tvAssetReturnRateDetail;
    private TextView tvAssetOrganizationDetail;

    /**
     * Only binds views; the charts get data when onPageSelected calls refreshData.
     */
    public StatisticsPage(MainActivity activity, View view) {
        super(activity, view);
        initControls();
    }

    /**
     * Rebuilds all charts each time the page is shown, so they reflect the latest asset data.
     */
    @Override
    public void onPageSelected() {
        refreshData();
    }

    /**
     * Plain view lookups in the same order as the fields, with no data or listeners attached here.
     */
    private void initControls() {
        bcTotalAssetValue = view.findViewById(R.id.bcTotalAssetValue);
        ccTotalAssetValueDelta = view.findViewById(R.id.ccTotalAssetValueDelta);
        bcIncomePayout = view.findViewById(R.id.bcIncomePayout);
        bcTotalAssetValueAnnual = view.findViewById(R.id.bcTotalAssetValueAnnual);
        ccTotalAssetValueDeltaAnnual = view.findViewById(R.id.ccTotalAssetValueDeltaAnnual);
        bcIncomePayoutAnnual = view.findViewById(R.id.bcIncomePayoutAnnual);
        pcAssetType = view.findViewById(R.id.pcAssetType);
        pcAssetRisk = view.findViewById(R.id.pcAssetRisk);
        pcAssetReturnRate = view.findViewById(R.id.pcAssetReturnRate);
        pcAssetOrganization = view.findViewById(R.id.pcAssetOrganization);
        tvTotalAssetValueDetail = view.findViewById(R.id.tvTotalAssetValueDetail);
        tvTotalAssetValueDeltaDetail = view.findViewById(R.id.tvTotalAssetValueDeltaDetail);
        tvIncomePayoutDetail = view.findViewById(R.id.tvIncomePayoutDetail);
        tvTotalAssetValueAnnualDetail = view.findViewById(R.id.tvTotalAssetValueAnnualDetail);
        tvTotalAssetValueDeltaAnnualDetail = view.findViewById(R.id.tvTotalAssetValueDeltaAnnualDetail);
        tvIncomePayoutAnnualDetail = view.findViewById(R.id.tvIncomePayoutAnnualDetail);
        tvAssetTypeDetail = view.findViewById(R.id.tvAssetTypeDetail);
        tvAssetRiskDetail = view.findViewById(R.id.tvAssetRiskDetail);
        tvAssetReturnRateDetail = view.findViewById(R.id.tvAssetReturnRateDetail);
        tvAssetOrganizationDetail = view.findViewById(R.id.tvAssetOrganizationDetail);
    }

    @Override
    public void refreshData() {
        // A new styler is made on each refresh. Every chart then gets its data, then a label, then
        // a style.
        ChartStyler styler = new ChartStyler(mainActivity);

        bcTotalAssetValue.setData(ChartDataProvider.getBarData_TotalAssetValue());
        bcTotalAssetValue.setDescription("月度资产总额");
        styler.setBarChartStyle(bcTotalAssetValue);

        // Total changes use a CombinedChart with its own combined style instead of a bar style.
        ccTotalAssetValueDelta.setData(ChartDataProvider.getCombinedData_TotalAssetValueDelta());
        ccTotalAssetValueDelta.setDescription("月度资产增量");
        styler.setCombinedChartStyle(ccTotalAssetValueDelta);

        bcIncomePayout.setData(ChartDataProvider.getBarData_IncomePayout());
        bcIncomePayout.setDescription("月度收支");
        // Income/payout charts get the stacked bar style, unlike the total charts, which get the
        // plain bar style.
        styler.setStackedBarChartStyle(bcIncomePayout);

        bcTotalAssetValueAnnual.setData(ChartDataProvider.getBarData_TotalAssetValueAnnual());
        bcTotalAssetValueAnnual.setDescription("年度资产总额");
        styler.setBarChartStyle(bcTotalAssetValueAnnual);

        // The annual charts repeat the monthly sequence with the annual data sets.
        ccTotalAssetValueDeltaAnnual.setData(ChartDataProvider.getCombinedData_TotalAssetValueDeltaAnnual());
        ccTotalAssetValueDeltaAnnual.setDescription("年度资产增量");
        styler.setCombinedChartStyle(ccTotalAssetValueDeltaAnnual);

        bcIncomePayoutAnnual.setData(ChartDataProvider.getBarData_IncomePayoutAnnual());
        bcIncomePayoutAnnual.setDescription("年度收支");
        styler.setStackedBarChartStyle(bcIncomePayoutAnnual);

        // Pie charts are labelled with center text instead of a description.
        pcAssetType.setData(ChartDataProvider.getPieData_AssetType());
        pcAssetType.setCenterText("资产类型分布");
        styler.setPieChartStyle(pcAssetType);

        pcAssetRisk.setData(ChartDataProvider.getPieData_AssetRisk());
        pcAssetRisk.setCenterText("资产风险分布");
        styler.setPieChartStyle(pcAssetRisk);

        pcAssetReturnRate.setData(ChartDataProvider.getPieData_AssetReturnRate());
        pcAssetReturnRate.setCenterText("资产收益分布");
        styler.setPieChartStyle(pcAssetReturnRate);

        pcAssetOrganization.setData(ChartDataProvider.getPieData_AssetOrganization());
        pcAssetOrganization.setCenterText("投资机构分布");
        styler.setPieChartStyle(pcAssetOrganization);
    }

    /**
     * Passes the chosen chart to BaseChartActivity as the int extra "id".
     */
    @Override
    public void onClickChartDetail(View v) {
        Intent intent = new Intent(mainActivity, BaseChartActivity.class);
        intent.putExtra("id", getChartId(v));
        mainActivity.startActivity(intent);
    }

    /**
     * Compares the clicked view by reference against the ten detail views and returns the matching
     * BaseChartActivity constant. It returns 0 when no view matches, and onClickChartDetail still
     * starts the activity with that 0.
     */
    private int getChartId(View v) {
        int id = 0;
        if (v == tvTotalAssetValueDetail) {
            id = BaseChartActivity.TOTAL_ASSET_VALUE;
        } else if (v == tvTotalAssetValueDeltaDetail) {
            id = BaseChartActivity.TOTAL_ASSET_VALUE_DELTA;
        } else if (v == tvIncomePayoutDetail) {
            id = BaseChartActivity.INCOME_PAYOUT;
        } else if (v == tvTotalAssetValueAnnualDetail) {
            id = BaseChartActivity.TOTAL_ASSET_VALUE_ANNUAL;
        } else if (v == tvTotalAssetValueDeltaAnnualDetail) {
            id = BaseChartActivity.TOTAL_ASSET_VALUE_DELTA_ANNUAL;
        } else if (v == tvIncomePayoutAnnualDetail) {
            id = BaseChartActivity.INCOME_PAYOUT_ANNUAL;
        } else if (v == tvAssetTypeDetail) {
            id = BaseChartActivity.ASSET_TYPE;
        } else if (v == tvAssetRiskDetail) {
            id = BaseChartActivity.ASSET_RISK;
        } else if (v == tvAssetReturnRateDetail) {
            id = BaseChartActivity.ASSET_RETURN_RATE;
        } else if (v == tvAssetOrganizationDetail) {
            id = BaseChartActivity.ASSET_ORGANIZATION;
        }
        return id;
    }
}
