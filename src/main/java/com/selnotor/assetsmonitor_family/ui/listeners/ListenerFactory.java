/*
 * Builds the click listeners for the app's list views. Three of them read the tapped row from the
 * adapter as a map, take an integer id from it under a database column key, load the matching
 * record through DataManager and start a detail activity with that record attached as an extra.
 * The fourth passes the tapped position on to the settings activity. Each listener keeps the
 * context it was built with and uses it both to create the intent and to start the activity.
 */
package com.selnotor.assetsmonitor_family.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.ui.activities.AssetGroupInfoActivity;
import com.selnotor.assetsmonitor_family.ui.activities.AssetInfoActivity;
import com.selnotor.assetsmonitor_family.ui.activities.HistoryInfoActivity;
import com.selnotor.assetsmonitor_family.ui.activities.SettingsActivity;

import java.util.HashMap;

public class ListenerFactory {
    public static AdapterView.OnItemClickListener getAssetListItemClickListener(final Context context){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the asset listener checks for a null row; when the adapter gives null for
                // the position, the click does nothing.
                Object itemObject = parent.getAdapter().getItem(position);
                if(itemObject == null){
                    return;
                }
                // Rows must be HashMap<String,Object> instances, because this cast is unchecked
                // and any other row type throws ClassCastException here.
                HashMap<String,Object> item = (HashMap<String,Object>)itemObject;
                // The cast unboxes an Integer, so a row without this key throws
                // NullPointerException instead of opening a page.
                int assetId = (int)item.get(AssetsDbHelper.COL_ASSET_ID);
                //打开资产详情页
                Intent intent=new Intent(context, AssetInfoActivity.class);
                // The receiving activity must read the extra under the same "asset" key.
                intent.putExtra("asset", DataManager.getAsset(assetId));
                context.startActivity(intent);
            }
        };
    }
    public static AdapterView.OnItemClickListener getAssetGroupListItemClickListener(final Context context){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String,Object> item = (HashMap<String,Object>)parent.getAdapter().getItem(position);
                int groupId = (int)item.get(AssetsDbHelper.COL_GROUP_ID);
                //打开资产分组详情页
                Intent intent=new Intent(context, AssetGroupInfoActivity.class);
                // Same flow as the asset listener but without the null-row check, and the extra
                // uses the "group" key.
                intent.putExtra("group", DataManager.getAssetGroup(groupId));
                context.startActivity(intent);
            }
        };
    }
    public static AdapterView.OnItemClickListener getHistoryListItemClickListener(final Context context){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String,Object> item = (HashMap<String,Object>)parent.getAdapter().getItem(position);
                int historyId = (int)item.get(AssetsDbHelper.COL_HISTORY_ID);
                //打开历史详情页
                Intent intent=new Intent(context, HistoryInfoActivity.class);
                // The history detail activity must read the extra under the "history" key.
                intent.putExtra("history", DataManager.getHistory(historyId));
                context.startActivity(intent);
            }
        };
    }
    /**
     * The context must really be a SettingsActivity or the cast throws, and the raw position is
     * forwarded, so the order of entries in the settings list decides which setting is handled.
     */
    public static AdapterView.OnItemClickListener getSettingListItemClickListener(final Context context){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SettingsActivity)context).onClickSettingEntry(position);
            }
        };
    }
}
