/*
 * Shows one detail chart screen picked by an integer id from the launching intent, with a list of
 * the chart's points below it and a right-side drawer for the records behind a tapped row.
 * onCreate binds the views, then initData maps the id to one of four chart kinds, shows only the
 * matching chart view and loads its data into the one matching data field. refreshPage relies on
 * that type and data: it styles the chart and builds the row list from the same data. Tapping a
 * row fills the drawer from DataManager using the row's label, opens the drawer and recolors the
 * chart; closing the drawer restores the colors. Tapping a drawer row opens the asset or history
 * detail screen for that record.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.Asset;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.History;
import com.selnotor.assetsmonitor_family.ui.adapters.AdapterFactory;
import com.selnotor.assetsmonitor_family.ui.charts.ChartDataProvider;
import com.selnotor.assetsmonitor_family.ui.charts.ChartStyler;
import com.selnotor.assetsmonitor_family.ui.components.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "Convert2Diamond"})
public class BaseChartActivity extends BaseActivity {

    /** 只有一个图标的栏目 */
    public static final int TOTAL_ASSET_VALUE = 1;
    // Each annual id is its monthly counterpart plus three: 1 to 4, 2 to 5 and 3 to 6.
    public static final int TOTAL_ASSET_VALUE_ANNUAL = 4;
    public static final int INCOME_PAYOUT = 3;
    public static final int INCOME_PAYOUT_ANNUAL = 6;
    /** 有两个图标的栏目，其上方图标为线图，表明截止当期末的总额，其下方图标为柱图，表明当期的变化量 */
    public static final int TOTAL_ASSET_VALUE_DELTA = 2;
    public static final int TOTAL_ASSET_VALUE_DELTA_ANNUAL = 5;
    /** 资产分布栏目 */
    public static final int ASSET_TYPE = 7;
    public static final int ASSET_RISK = 8;
    public static final int ASSET_RETURN_RATE = 9;
    public static final int ASSET_ORGANIZATION = 10;

    // Internal chart-kind codes set by getChartType; they are separate from the column ids above,
    // which only choose which code applies.
    private final int TYPE_UNKNOWN = 0;
    private final int TYPE_BAR_CHART = 1;
    private final int TYPE_CMB_CHART = 2;
    // Stacked bar charts are drawn in the same barChart view as plain bars and differ only in
    // style, adapter and colors.
    private final int TYPE_SBA_CHART = 3;
    private final int TYPE_PIE_CHART = 4;
    /** 图表类型 */
    public int type;
    /** 栏目名称 */
    public String title;
    /** 栏目ID */
    public int id;

    public DrawerLayout dlRightDrawer;
    public TitleBar titleBar;
    public BarChart barChart;
    public CombinedChart cmbChart;
    public PieChart pieChart;
    public ListView lvItems;
    public ListView lvSubItems;

    // Only the field that matches type is filled by initData; the other two stay null, so each use
    // below checks type first.
    BarData barData;
    CombinedData cmbData;
    PieData pieData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chart_detail);
        initControls();
        initData();
    }

    private void initControls() {
        titleBar = findViewById(R.id.titleBar);
        barChart = findViewById(R.id.barChart);
        cmbChart = findViewById(R.id.cmbChart);
        pieChart = findViewById(R.id.pieChart);
        lvItems = findViewById(R.id.lvItems);
        lvSubItems = findViewById(R.id.lvSubItems);

        dlRightDrawer = findViewById(R.id.dlRightDrawer);

        // Sets the drawer list's default background; the pie path of setChartSelectionColor later
        // replaces it with the tapped slice's color.
        lvSubItems.setBackgroundColor(ContextCompat.getColor(this, R.color.colorLight));

        dlRightDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Undoes the highlight made by setChartSelectionColor when a row was tapped, so
                // the chart shows its normal colors again once the drawer is closed.
                restoreChartSelectionColor();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    private void initData() {
        // The launching intent must carry an Integer under "id"; the cast unboxes it, and this
        // value drives both the title and the data query.
        id = (int) getIntent().getSerializableExtra("id");
        // The type has to be known before the visibility and data steps below, since both branch
        // on it.
        type = getChartType(id);
        title = getChartTitle();
        titleBar.setTitle(title);

        // The bar and stacked-bar kinds share this view, so it is shown for either one; an unknown
        // type hides all three charts.
        barChart.setVisibility(type == TYPE_BAR_CHART || type == TYPE_SBA_CHART ? View.VISIBLE : View.GONE);
        cmbChart.setVisibility(type == TYPE_CMB_CHART ? View.VISIBLE : View.GONE);
        pieChart.setVisibility(type == TYPE_PIE_CHART ? View.VISIBLE : View.GONE);

        switch (type) {
            case TYPE_BAR_CHART:
            case TYPE_SBA_CHART:
                // getChartData returns the kind of data that matches the id, so this cast holds
                // for ids 1, 3, 4 and 6; stacked data for the income ids is still BarData.
                barData = (BarData) getChartData();
                barChart.setData(barData);
                break;
            case TYPE_CMB_CHART:
                cmbData = (CombinedData) getChartData();
                cmbChart.setData(cmbData);
                break;
            case TYPE_PIE_CHART:
                pieData = (PieData) getChartData();
                pieChart.setData(pieData);
                break;
            // An unknown id loads no data, so every data field stays null.
            case TYPE_UNKNOWN:
        }
    }

    @Override
    public void refreshPage() {
        SimpleAdapter adapter = null;

        // 初始化不同图表的控件，并生成相应的列表数据
        ChartStyler styler = new ChartStyler(this);

        // Each branch sets the description or centre text, applies the matching ChartStyler style
        // and builds the row adapter from getListData, which reads the data set by initData.
        switch (type) {
            case TYPE_BAR_CHART:
                barChart.setDescription("单位：万元");
                styler.setBarChartStyle(barChart);

                adapter = AdapterFactory.getBarChartItemsAdapter(this, getListData());
                break;

            case TYPE_PIE_CHART:
                pieChart.setCenterText(title);
                styler.setPieChartStyle(pieChart);

                adapter = AdapterFactory.getPieChartItemsAdapter(this, getListData());
                break;

            case TYPE_CMB_CHART:
                cmbChart.setDescription("单位：万元");
                styler.setCombinedChartStyle(cmbChart);

                adapter = AdapterFactory.getCombinedChartItemsAdapter(this, getListData());
                break;

            case TYPE_SBA_CHART:
                barChart.setDescription("单位：万元");
                styler.setStackedBarChartStyle(barChart);

                adapter = AdapterFactory.getStackedBarChartItemsAdapter(this, getListData());
                break;

            // With no known type the adapter stays null, so the row list is left empty.
            case TYPE_UNKNOWN:
        }

        // 为图表下方列表控件配置数据
        lvItems.setAdapter(adapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {    //设置listview的点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is one of the maps built by getListItemMap, so its "list_item_name" key
                // gives the label of the tapped row (a date label or a category name).
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getAdapter().getItem(position);
                String listItemName = (String) item.get("list_item_name");

                // The drawer's adapter and click listener are rebuilt on every row tap, so the
                // drawer always shows the records for the row tapped last.
                lvSubItems.setAdapter(AdapterFactory.getChartSubItemsAdapter(BaseChartActivity.this, getSubListData(listItemName)));
                lvSubItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {    //设置ListView的点击事件
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        HashMap<String, Object> item = (HashMap<String, Object>) parent.getAdapter().getItem(position);
                        // The id was stored as an int by getListSubItemMap and comes back boxed,
                        // so this cast unboxes it.
                        int subListItemId = (int) item.get("sublist_item_id");

                        Class<?> nextPageClass = null;
                        Serializable subListItem = null;
                        String extraKey = null;
                        // Pie columns list assets and every bar or combined column lists history
                        // records, so the type decides the target screen, the lookup and the extra
                        // key.
                        switch (type) {
                            case TYPE_PIE_CHART:
                                nextPageClass = AssetInfoActivity.class;
                                subListItem = DataManager.getAsset(subListItemId);
                                extraKey = "asset";
                                break;
                            case TYPE_BAR_CHART:
                            case TYPE_CMB_CHART:
                            case TYPE_SBA_CHART:
                                nextPageClass = HistoryInfoActivity.class;
                                subListItem = DataManager.getHistory(subListItemId);
                                extraKey = "history";
                                break;
                            case TYPE_UNKNOWN:
                        }

                        Intent intent = new Intent(BaseChartActivity.this, nextPageClass);
                        // The record goes under "asset" or "history" to match the screen chosen
                        // above.
                        intent.putExtra(extraKey, subListItem);
                        startActivity(intent);
                    }
                });

                // The drawer is opened before the chart is recolored; the list position is passed
                // on as the index to highlight.
                dlRightDrawer.openDrawer(GravityCompat.END);
                setChartSelectionColor(position);
            }
        });
    }

    // 获取需要给列表控件赋的数据
    private List<Map<String, Object>> getListData() {
        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        switch (type) {
            case TYPE_PIE_CHART:
                // Each slice's share is its value times 100 over the total; for example, slices of
                // 30 and 70 give 30 and 70.
                float valueSum = pieData.getYValueSum();
                int count = pieData.getXValCount();
                for (int i = 0; i < count; i++) {
                    String listItemName = pieData.getXVals().get(i);
                    float dataValue = pieData.getDataSet().getYValForXIndex(i);
                    String listItemValue1 = Utils.toRoundedPercentage(dataValue * 100 / valueSum, 1);
                    // The float is cast to long, which drops the fraction, and the amount mask
                    // from the preferences is passed in with it.
                    String listItemValue2 = Utils.toMoneyString((long) dataValue, DataManager.getPreferences().getAssetAmountMask());
                    listData.add(getListItemMap(listItemName, listItemValue1, listItemValue2));
                }
                break;
            case TYPE_BAR_CHART:
            case TYPE_SBA_CHART:
                // A stack size above one on the first data set means each bar holds two values, so
                // both the first and second stack values are shown in the row.
                boolean isStackedBar = barData.getDataSetByIndex(0).getStackSize() > 1;
                int xValCount = barData.getXValCount();
                // The loop runs from the last x index down to 0, so the rows are in the reverse of
                // the chart's left-to-right order.
                for (int i = xValCount - 1; i >= 0; i--) {
                    String listItemName = barData.getXVals().get(i);

                    float yVal = barData.getDataSetByIndex(0).getYValForXIndex(i);
                    float[] yVals = barData.getDataSetByIndex(0).getEntriesForXIndex(i).get(0).getVals();

                    // The stacked case uses the first stack value, the plain case the bar's single
                    // y value; both lose their fraction in the long cast, so 1234.9 becomes 1234.
                    String listItemValue1 = Utils.toMoneyString((long) (isStackedBar ? yVals[0] : yVal), DataManager.getPreferences().getAssetAmountMask());
                    String listItemValue2 = isStackedBar ? Utils.toMoneyString((long) yVals[1], DataManager.getPreferences().getAssetAmountMask()) : null;
                    listData.add(getListItemMap(listItemName, listItemValue1, listItemValue2));
                }
                break;
            case TYPE_CMB_CHART:
                // A null combined data set counts as zero points and gives an empty list.
                xValCount = cmbData == null ? 0 : cmbData.getXValCount();
                for (int i = xValCount - 1; i >= 0; i--) {
                    String listItemName = cmbData.getXVals().get(i);
                    // Value one comes from the line series and value two from the bar series at
                    // the same x index.
                    String listItemValue1 = Utils.toMoneyString((long) cmbData.getLineData().getDataSetByIndex(0).getYValForXIndex(i), DataManager.getPreferences().getAssetAmountMask());
                    String listItemValue2 = Utils.toMoneyString((long) cmbData.getBarData().getDataSetByIndex(0).getYValForXIndex(i), DataManager.getPreferences().getAssetAmountMask());
                    listData.add(getListItemMap(listItemName, listItemValue1, listItemValue2));
                }
                break;
        }
        return listData;
    }

    // 获取子列表控件需要的数据
    private List<Map<String, Object>> getSubListData(String listItemName) {
        List<Map<String, Object>> subListData = new ArrayList<Map<String, Object>>();
        List<History> histories = null;
        List<Asset> assets = null;

        // The column id picks the DataManager query, and the row label is its key: a date label
        // for the history columns or a category label for the asset columns.
        switch (id) {
            case TOTAL_ASSET_VALUE:
            case TOTAL_ASSET_VALUE_DELTA:
            case INCOME_PAYOUT:
            case TOTAL_ASSET_VALUE_ANNUAL:
            case TOTAL_ASSET_VALUE_DELTA_ANNUAL:
            case INCOME_PAYOUT_ANNUAL:
                histories = DataManager.getHistoriesByDate(listItemName);
                break;
            case ASSET_TYPE:
                assets = DataManager.getAssetsByType(listItemName);
                break;
            case ASSET_RISK:
                assets = DataManager.getAssetsByRisk(listItemName);
                break;
            case ASSET_RETURN_RATE:
                assets = DataManager.getAssetsByReturnRateRange(listItemName);
                break;
            case ASSET_ORGANIZATION:
                assets = DataManager.getAssetsByOrganization(listItemName);
                break;
            default:
                // For an id outside the known columns the method returns null, not an empty list.
                return null;
        }

        // getChartType maps every asset column to the pie type and every history column to a bar
        // type, so the list read in each branch is the one filled above.
        switch (type) {
            case TYPE_PIE_CHART:
                for (int i=0; i<assets.size(); i++) {
                    Asset asset = assets.get(i);
                    int assetId = asset.getId();
                    String subListItemName = asset.getInvestShortDescription();
                    String subListItemTags = null;
                    String subListItemValue = Utils.toMoneyString(asset.getInvestAmount(), DataManager.getPreferences().getAssetAmountMask());
                    subListData.add(getListSubItemMap(assetId, subListItemName, subListItemTags, subListItemValue));
                }
                break;
            case TYPE_BAR_CHART:
            case TYPE_CMB_CHART:
            case TYPE_SBA_CHART:
                for (int i=0; i<histories.size(); i++) {
                    History history = histories.get(i);
                    int historyId = history.getId();
                    String subListItemName = Utils.toDateString(history.getTime());
                    String subListItemTags = history.getTags();
                    // A history row shows its time as a date, its tags and its total-asset change,
                    // formatted as a delta.
                    String subListItemValue = Utils.toMoneyDeltaString(history.getTotalAssetsDelta());
                    subListData.add(getListSubItemMap(historyId, subListItemName, subListItemTags, subListItemValue));
                }
                break;
            case TYPE_UNKNOWN:
        }

        return subListData;
    }

    public void setChartSelectionColor(int index) {
        List<Integer> colors;
        switch (type) {
            case TYPE_PIE_CHART:
                // The slice color is read before the colors are replaced on the next line, so the
                // drawer takes the slice's own normal color, not the highlight color.
                lvSubItems.setBackgroundColor(pieData.getDataSet().getColor(index));
                ((PieDataSet) pieData.getDataSet()).setColors(ChartDataProvider.getPieData_Colors(index));
                // invalidate makes the chart redraw with the new colors right away.
                pieChart.invalidate();
                break;
            case TYPE_BAR_CHART:
                // The plain and combined kinds share getBarData_Colors; the combined kind passes
                // only its bar part, so its line series keeps its colors.
                colors = ChartDataProvider.getBarData_Colors(barData, index);
                ((BarDataSet) barData.getDataSetByIndex(0)).setColors(colors);
                barChart.invalidate();
                break;
            case TYPE_SBA_CHART:
                colors = ChartDataProvider.getStackedBarData_Colors(barData, index);
                ((BarDataSet) barData.getDataSetByIndex(0)).setColors(colors);
                barChart.invalidate();
                break;
            case TYPE_CMB_CHART:
                colors = ChartDataProvider.getBarData_Colors(cmbData.getBarData(), index);
                ((BarDataSet) cmbData.getBarData().getDataSetByIndex(0)).setColors(colors);
                cmbChart.invalidate();
                break;
            case TYPE_UNKNOWN:
        }
    }

    // Mirrors setChartSelectionColor branch by branch, swapping in each kind's default colors from
    // ChartDataProvider; the drawer's background is not reset here.
    public void restoreChartSelectionColor() {
        List<Integer> colors;
        switch (type) {
            case TYPE_PIE_CHART:
                ((PieDataSet) pieData.getDataSet()).setColors(ChartDataProvider.getPieData_Colors());
                pieChart.invalidate();
                break;
            case TYPE_BAR_CHART:
                colors = ChartDataProvider.getBarDataSetColors(barData);
                ((BarDataSet) barData.getDataSetByIndex(0)).setColors(colors);
                barChart.invalidate();
                break;
            case TYPE_SBA_CHART:
                colors = ChartDataProvider.getStackedBarDataSetColors(barData);
                ((BarDataSet) barData.getDataSetByIndex(0)).setColors(colors);
                barChart.invalidate();
                break;
            case TYPE_CMB_CHART:
                colors = ChartDataProvider.getBarDataSetColors(cmbData.getBarData());
                ((BarDataSet) cmbData.getBarData().getDataSetByIndex(0)).setColors(colors);
                cmbChart.invalidate();
                break;
            case TYPE_UNKNOWN:
        }
    }

    // 栏目名称
    private String getChartTitle() {
        // An unknown id keeps the empty string, so the title bar shows no title.
        String chartTitle = "";
        switch (id) {
            case TOTAL_ASSET_VALUE:
                chartTitle = "月度资产总额";
                break;
            case TOTAL_ASSET_VALUE_DELTA:
                chartTitle = "月度资产增量";
                break;
            case INCOME_PAYOUT:
                chartTitle = "月度收支";
                break;
            case TOTAL_ASSET_VALUE_ANNUAL:
                chartTitle = "年度资产总额";
                break;
            case TOTAL_ASSET_VALUE_DELTA_ANNUAL:
                chartTitle = "年度资产增量";
                break;
            case INCOME_PAYOUT_ANNUAL:
                chartTitle = "年度收支";
                break;
            case ASSET_TYPE:
                chartTitle = "资产类型分布";
                break;
            case ASSET_RISK:
                chartTitle = "资产风险分布";
                break;
            case ASSET_RETURN_RATE:
                chartTitle = "资产收益分布";
                break;
            case ASSET_ORGANIZATION:
                chartTitle = "投资机构分布";
                break;
        }
        return chartTitle;
    }

    // 获取要绘制的图表对应的数据
    public ChartData getChartData() {
        // An unknown id returns null, which matches the unknown type that initData then skips.
        ChartData chartData = null;
        switch (id) {
            case TOTAL_ASSET_VALUE:
                chartData = ChartDataProvider.getBarData_TotalAssetValue();
                break;
            case TOTAL_ASSET_VALUE_DELTA:
                chartData = ChartDataProvider.getCombinedData_TotalAssetValueDelta();
                break;
            case INCOME_PAYOUT:
                chartData = ChartDataProvider.getBarData_IncomePayout();
                break;
            case TOTAL_ASSET_VALUE_ANNUAL:
                chartData = ChartDataProvider.getBarData_TotalAssetValueAnnual();
                break;
            case TOTAL_ASSET_VALUE_DELTA_ANNUAL:
                chartData = ChartDataProvider.getCombinedData_TotalAssetValueDeltaAnnual();
                break;
            case INCOME_PAYOUT_ANNUAL:
                chartData = ChartDataProvider.getBarData_IncomePayoutAnnual();
                break;
            case ASSET_TYPE:
                chartData = ChartDataProvider.getPieData_AssetType();
                break;
            case ASSET_RISK:
                chartData = ChartDataProvider.getPieData_AssetRisk();
                break;
            case ASSET_RETURN_RATE:
                chartData = ChartDataProvider.getPieData_AssetReturnRate();
                break;
            case ASSET_ORGANIZATION:
                chartData = ChartDataProvider.getPieData_AssetOrganization();
                break;
        }
        return chartData;
    }

    // 构造图表下方列表控件的数据
    public Map<String, Object> getListItemMap(String name, String value1, String value2) {
        // These keys are the ones the row adapters and the row click handler read, so renaming one
        // here means changing it in those readers as well.
        Map<String, Object> listItem = new HashMap<String, Object>();
        listItem.put("list_item_name", name);
        listItem.put("list_item_value1", value1);
        listItem.put("list_item_value2", value2);
        return listItem;
    }

    public Map<String, Object> getListSubItemMap(int id, String name, String tags, String value) {
        Map<String, Object> listItem = new HashMap<String, Object>();
        // The id is stored as an int and read back in the drawer's click handler to fetch the
        // record.
        listItem.put("sublist_item_id", id);
        listItem.put("sublist_item_name", name);
        listItem.put("sublist_item_tags", tags);
        listItem.put("sublist_item_value", value);
        return listItem;
    }



    // This mapping must agree with getChartData and getSubListData: the income ids are the stacked
    // kind, the delta ids the combined kind, and ids 7 to 10 the pie kind.
    private int getChartType(int id) {
        switch (id) {
            case TOTAL_ASSET_VALUE:
                return TYPE_BAR_CHART;
            case TOTAL_ASSET_VALUE_DELTA:
                return TYPE_CMB_CHART;
            case INCOME_PAYOUT:
                return TYPE_SBA_CHART;
            case TOTAL_ASSET_VALUE_ANNUAL:
                return TYPE_BAR_CHART;
            case TOTAL_ASSET_VALUE_DELTA_ANNUAL:
                return TYPE_CMB_CHART;
            case INCOME_PAYOUT_ANNUAL:
                return TYPE_SBA_CHART;
            case ASSET_TYPE:
            case ASSET_RISK:
            case ASSET_RETURN_RATE:
            case ASSET_ORGANIZATION:
                return TYPE_PIE_CHART;
        }
        return TYPE_UNKNOWN;
    }
}
