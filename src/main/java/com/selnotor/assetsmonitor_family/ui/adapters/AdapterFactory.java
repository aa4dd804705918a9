/*
 * Builds the list adapters for the app's screens, each pairing one row layout with the map keys
 * whose values fill its text views. Most methods return a plain SimpleAdapter that shows each
 * value as text. The history adapter adds checkbox selection and colouring, and the chart sub-item
 * adapter colours its value by sign. The caller's row maps must use the exact keys each method
 * names, whether database column constants or literal strings.
 */
package com.selnotor.assetsmonitor_family.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;

import java.util.List;
import java.util.Map;

public class AdapterFactory {

    // Drawer的Adapter
    public static SimpleAdapter getDrawerAdapter(Context context, List<Map<String, Object>> data) {
        // Each row shows only the group name with its count, read from the key
        // AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT, in the title view.
        return new SimpleAdapter(
                context,
                data,
                R.layout.component_drawer_list_item,
                new String[] { AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT },
                new int[] { R.id.tvTitle }
        );
    }

    public static SimpleAdapter getAssetsAdapter(Context context, List<Map<String, Object>> data) {
        // The four keys map to the four text views by position in the arrays, so reordering one
        // array without the other puts values in the wrong views.
        return new SimpleAdapter(
                context,
                data,
                R.layout.component_asset_list_item,
                new String[] { AssetsDbHelper.VCOL_ASSET_SHORT_DESC, AssetsDbHelper.COL_ASSET_AMOUNT, AssetsDbHelper.COL_ASSET_END_DATE, AssetsDbHelper.COL_ASSET_RETURN_RATE_EXPECTED },
                new int[] { R.id.tvInvestShortDesc, R.id.tvInvestAmount, R.id.tvInvestEndDate, R.id.tvInvestReturnRateExpected}
        );
    }

    public static SimpleAdapter getAssetGroupsAdapter(Context context, List<Map<String, Object>> data) {
        // Binds the same group-name key as the drawer, but into the platform's one-line list item.
        return new SimpleAdapter(
                context,
                data,
                android.R.layout.simple_list_item_1,
                new String[] { AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT },
                new int[] { android.R.id.text1 }
        );
    }

    public static SimpleAdapter getHistoriesAdapter(Context context, List<Map<String, Object>> data) {
        // Returns a HistoryListAdapter, so each row map must also hold a boolean under
        // "checkbox_visible", and a COL_HISTORY_ID value if rows are to be selected; unboxing a
        // missing flag throws a NullPointerException.
        return new HistoryListAdapter(
                context,
                data,
                R.layout.component_history_list_item,
                new String[] { AssetsDbHelper.COL_HISTORY_TIME, AssetsDbHelper.COL_HISTORY_OPERATION, AssetsDbHelper.COL_HISTORY_TOTAL_ASSETS_DELTA, AssetsDbHelper.COL_HISTORY_TOTAL_ASSETS_AMOUNT },
                new int[] { R.id.tvHistoryTime, R.id.tvHistoryOperation, R.id.tvHistoryTotalAssetsDelta, R.id.tvHistoryTotalAssetsValue }
        );
    }

    // 设置选项列表
    public static SimpleAdapter getSettingsAdapter(Context context, List<Map<String, Object>> data) {
        // The keys here are literal strings, so the settings rows must be built with exactly
        // "setting_name" and "setting_status".
        return new SimpleAdapter(
                context,
                data,
                R.layout.component_setting_list_item,
                new String[] { "setting_name", "setting_status" },
                new int[] { R.id.tvName, R.id.tvStatus }
        );
    }

    public static SimpleAdapter getBackupsAdapter(Context context, List<Map<String, Object>> data) {
        // Rows need the literal keys "backup_time", "backup_history_count" and
        // "backup_total_assets_value".
        return new SimpleAdapter(
                context,
                data,
                R.layout.component_backup_list_item,
                new String[] { "backup_time", "backup_history_count", "backup_total_assets_value" },
                new int[] { R.id.tvBackupTime, R.id.tvBackupHistoryCount, R.id.tvBackupTotalAssetsValue }
        );
    }

    public static SimpleAdapter getBarChartItemsAdapter(Context context, List<Map<String, Object>> data) {
        // Only the name and the first value are shown; any other keys in the row maps are ignored.
        return new SimpleAdapter(
                context,
                data,
                R.layout.component_bar_chart_list_item,
                new String[] { "list_item_name", "list_item_value1" },
                new int[] { R.id.tvName, R.id.tvValue }
        );
    }

    public static SimpleAdapter getCombinedChartItemsAdapter(Context context, List<Map<String, Object>> data) {
        // The generic "list_item_value1"/"list_item_value2" keys mean average and delta here, so
        // the caller must put the values in that order.
        return new SimpleAdapter(
                context,
                data,
                R.layout.component_combined_chart_list_item,
                new String[] { "list_item_name", "list_item_value1", "list_item_value2" },
                new int[] { R.id.tvName, R.id.tvAverage, R.id.tvDelta }
        );
    }

    public static SimpleAdapter getStackedBarChartItemsAdapter(Context context, List<Map<String, Object>> data) {
        // The same two value keys feed payout then income, so value1 must hold payout.
        return new SimpleAdapter(
                context,
                data,
                R.layout.component_stacked_bar_chart_list_item,
                new String[] { "list_item_name", "list_item_value1", "list_item_value2" },
                new int[] { R.id.tvName, R.id.tvPayout, R.id.tvIncome }
        );
    }

    public static SimpleAdapter getPieChartItemsAdapter(Context context, List<Map<String, Object>> data) {
        // Here value1 feeds the ratio view and value2 the value view.
        return new SimpleAdapter(
                context,
                data,
                R.layout.component_pie_chart_list_item,
                new String[] { "list_item_name", "list_item_value1", "list_item_value2" },
                new int[] { R.id.tvName, R.id.tvRatio, R.id.tvValue }
        );
    }

    public static SimpleAdapter getChartSubItemsAdapter(Context context, List<Map<String, Object>> data) {
        // An anonymous subclass that keeps the default binding and then colours the value text by
        // its sign.
        return new SimpleAdapter(
                context,
                data,
                R.layout.component_chart_sublist_item,
                new String[] { "sublist_item_name", "sublist_item_tags", "sublist_item_value" },
                new int[] { R.id.tvName, R.id.tvTags, R.id.tvValue }) {

            // 根据数值的正负号显示不同颜色
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(R.id.tvValue);
                // The check looks for a minus anywhere in the displayed text before a plus, so
                // "-12.5" gets the negative colour, "+3" the positive one, and "0" the zero
                // colour.
                if (textView.getText().toString().contains("-")) {
                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorNegativeDelta));
                } else if (textView.getText().toString().contains("+")) {
                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorPositiveDelta));
                } else {
                    // A colour is set on every branch because recycled rows would otherwise keep
                    // the colour of the row they showed before.
                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorZeroDelta));
                }
                return view;
            }
        };
    }
}
