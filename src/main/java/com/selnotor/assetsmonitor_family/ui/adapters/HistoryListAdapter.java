/*
 * Shows history rows with their selection checkboxes and colours the total-assets delta by sign.
 * It then turns the checked rows back into History objects loaded through DataManager. Row maps
 * must hold the keys listed in the class comment.
 */
package com.selnotor.assetsmonitor_family.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.History;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据以包含以下项目(COL_HISTORY_XXXXX)的Map的列表形式保存:
 *  1. 必须项
     COL_HISTORY_ID, COL_HISTORY_TIME, COL_HISTORY_TOTAL_ASSETS_DELTA, COL_HISTORY_TOTAL_ASSETS_AMOUNT, COL_HISTORY_OPERATION
     2. checkbox_visible(是否显示checkbox控件)
 */
public class HistoryListAdapter extends CheckBoxListAdapter {
    /**
     * Kept for the colour lookups in getView.
     */
    Context context;

    public HistoryListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent call does the text binding and checkbox handling first, so the colour is
        // applied to the text of the current row.
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(R.id.tvHistoryTotalAssetsDelta);
        // As with the chart rows, any minus picks the negative colour, then any plus the positive
        // one, and otherwise the zero colour; setting it on every branch clears a recycled row's
        // old colour.
        if (textView.getText().toString().contains("-")) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorNegativeDelta));
        } else if (textView.getText().toString().contains("+")) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorPositiveDelta));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorZeroDelta));
        }
        return view;
    }

    public List<History> getSelectedHistories() {
        List<History> selectedHistories = new ArrayList<>();
        // Each selected row's COL_HISTORY_ID value must be an Integer for the int cast; the result
        // follows HashMap iteration order, not the order of the list.
        for (Map.Entry<Integer, Object> entry : getSelectedItems().entrySet()) {
            selectedHistories.add(DataManager.getHistory((int) ((Map<String, Object>) entry.getValue()).get(AssetsDbHelper.COL_HISTORY_ID)));
        }

        return selectedHistories;
    }
}
