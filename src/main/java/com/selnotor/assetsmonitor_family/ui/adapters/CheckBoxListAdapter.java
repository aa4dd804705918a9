/*
 * Extends the default map binding with an optional checkbox on each row and records which
 * positions the user has checked. Each row's "checkbox_visible" flag decides whether its checkbox
 * is shown. Each toggle updates the selection map and then notifies an optional callback.
 */
package com.selnotor.assetsmonitor_family.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.CallbackInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckBoxListAdapter extends SimpleAdapter {
    /**
     * Maps a list position to that row's data map, so a selection refers to whatever row sits at
     * that position; clearSelectedItems resets it.
     */
    private HashMap<Integer, Object> selectedItems = new HashMap<>();
    private CallbackInterface callbackOnClickCheckBox;

    public CheckBoxListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
    
    public void setCallbackOnClickCheckBox(CallbackInterface callbackOnClickCheckBox) {
        this.callbackOnClickCheckBox = callbackOnClickCheckBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Every row map must hold a Boolean under "checkbox_visible", since a missing value cannot
        // be unboxed.
        boolean checkboxVisible = (boolean) ((Map) getItem(position)).get("checkbox_visible");
        CheckBox checkBox = view.findViewById(R.id.cbChecked);

        // 设置CheckBox的点击事件
        if (checkboxVisible) {
            // The checked state is restored from the selection map on each bind because a recycled
            // view may still show the previous row's state.
            checkBox.setChecked(selectedItems.containsKey(position));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        selectedItems.put(position, getItem(position));
                    } else {
                        selectedItems.remove(position);
                    }
                    if (callbackOnClickCheckBox != null) {
                        // The callback gets fixed arguments, so it learns only that the selection
                        // changed and must read getSelectedItems for the details.
                        callbackOnClickCheckBox.callBack(0, null);
                    }
                }
            });
        }
        checkBox.setVisibility(checkboxVisible ? View.VISIBLE : View.GONE);
        return view;
    }

    public HashMap<Integer, Object> getSelectedItems() {
        // Returns the live map, so changes made by the caller also change the adapter's selection.
        return selectedItems;
    }

    public void clearSelectedItems() {
        selectedItems.clear();
    }
}
