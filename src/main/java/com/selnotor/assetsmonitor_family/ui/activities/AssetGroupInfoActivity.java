/*
 * Edits one custom asset group that arrives as a Serializable intent extra under the key "group".
 * The page shows two lists: the group's members and the active assets not yet in the group.
 * Tapping a member removes it and tapping an available asset adds it; after each tap the group is
 * written back to the database and both lists are rebuilt, so the asset appears to move from one
 * list to the other. The title button renames the group and the delete button removes it after
 * confirmation and closes the page. refreshPage reads assetGroup, so it relies on onCreate having
 * run initData first.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.data.Asset;
import com.selnotor.assetsmonitor_family.data.AssetGroup;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.ui.adapters.AdapterFactory;
import com.selnotor.assetsmonitor_family.ui.components.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetGroupInfoActivity extends BaseActivity {

    TitleBar titleBar;
    ListView lvGroupAssets;
    ListView lvAvailableAssets;

    private AssetGroup assetGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_group_info);

        initControls();
        initData();
    }

    private void initControls() {
        titleBar = findViewById(R.id.titleBar);

        lvGroupAssets = findViewById(R.id.lvGroupAssets);
        lvGroupAssets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each list item is a map built by DataManager.getAssetsData, and the asset id is
                // read under the COL_ASSET_ID key, then cast to Integer and unboxed.
                int assetId = (Integer) ((HashMap)parent.getAdapter().getItem(position)).get(AssetsDbHelper.COL_ASSET_ID);
                // Order matters: change the group in memory, save it, then rebuild both lists from
                // the updated group so they match what was stored.
                assetGroup.removeAsset(assetId);
                assetGroup.dbUpdateAssetGroup();
                refreshPage();
            }
        });

        lvAvailableAssets = findViewById(R.id.lvAvailableAssets);
        lvAvailableAssets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int assetId = (Integer) ((HashMap)parent.getAdapter().getItem(position)).get(AssetsDbHelper.COL_ASSET_ID);
                assetGroup.addAsset(assetId);
                assetGroup.dbUpdateAssetGroup();
                refreshPage();
            }
        });
    }

    private void initData() {
        // The intent delivers a deserialized copy, so every change made here reaches other screens
        // only through the dbUpdateAssetGroup and dbDeleteAssetGroup calls.
        assetGroup = (AssetGroup) getIntent().getSerializableExtra("group");
    }

    @Override
    public void refreshPage() {
        titleBar.setTitle(assetGroup.getNameWithCount());

        showGroupAssets();
        showAvailableAssets();
    }

    private void showGroupAssets() {
        List<Asset> assets = assetGroup.getAssets();
        // The asset objects are turned into maps so the adapter can bind them to list rows.
        List<Map<String, Object>> assetsData = DataManager.getAssetsData(assets);
        lvGroupAssets.setAdapter(AdapterFactory.getAssetsAdapter(this, assetsData));
    }

    private void showAvailableAssets() {
        List<Asset> availableAssets = getAvailableAssets(assetGroup);
        List<Map<String, Object>> assetsData = DataManager.getAssetsData(availableAssets);
        lvAvailableAssets.setAdapter(AdapterFactory.getAssetsAdapter(this, assetsData));
    }

    /**
     * Returns the active assets minus those already in the group, matched by id. When the group's
     * asset list is null or empty, every active asset is returned.
     */
    private List<Asset> getAvailableAssets(AssetGroup assetGroup) {
        List<Asset> wholeAssets = DataManager.getActiveAssets();
        List<Asset> groupAssets = assetGroup.getAssets();

        // Both branches return the same list, and the check only skips the matching loop when
        // there is nothing to subtract.
        if (groupAssets != null && groupAssets.size() != 0) {
            for (Asset groupAsset : groupAssets) {
                for (Asset asset : wholeAssets) {
                    if (asset.getId() == groupAsset.getId()) {
                        // The loop stops right after the removal because going on with the
                        // for-each iterator after changing the list would throw
                        // ConcurrentModificationException. Example: active ids 1, 2, 3 and group
                        // ids 2 leave 1 and 3.
                        wholeAssets.remove(asset);
                        break;
                    }
                }
            }

            return wholeAssets;
        }else {
            return wholeAssets;
        }
    }

    public void onClickEditButton(View view) {
        final EditText etGroupName = new EditText(this);
        // The dialog opens with the current name already filled in.
        etGroupName.setText(assetGroup.getName());
        etGroupName.setHint("请输入分组名称");

        new AlertDialog.Builder(AssetGroupInfoActivity.this).setTitle("修改分组名称")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(etGroupName).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The text is saved exactly as typed, an empty string included, and the title is
                // refreshed from the new name.
                assetGroup.setName(etGroupName.getText().toString());
                assetGroup.dbUpdateAssetGroup();
                refreshPage();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Deletion happens only from the positive button; cancelling does nothing.
     */
    public void onClickDeleteButton(View view) {
        new AlertDialog.Builder(AssetGroupInfoActivity.this).setTitle("删除分组")
                .setMessage("确定删除该自定义分组吗？").setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onConfirmDelete();
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void onConfirmDelete() {
        // After the row is deleted the page is closed, because the group it shows no longer
        // exists.
        assetGroup.dbDeleteAssetGroup();
        Toast.makeText(this, "分组已删除", Toast.LENGTH_SHORT).show();
        finish();   // 关闭页面
    }
}
