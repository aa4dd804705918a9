/*
 * Lists the user's asset groups and lets the user create new custom groups. refreshPage reloads
 * the groups from DataManager, converts them to row maps and replaces the adapter each time it is
 * called. Taps on a row are handled by the listener from ListenerFactory. The add button asks for
 * a name, inserts a new group of type 1, puts the id the database returns on it and opens
 * AssetGroupInfoActivity for it straight away so assets can be added.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.data.AssetGroup;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.ui.adapters.AdapterFactory;
import com.selnotor.assetsmonitor_family.ui.listeners.ListenerFactory;

import java.util.List;
import java.util.Map;

public class AssetGroupsActivity extends BaseActivity {

    ListView lvAssetGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_groups);

        initControls();
    }

    private void initControls() {
        lvAssetGroups = findViewById(R.id.lvAssetGroups);
        lvAssetGroups.setOnItemClickListener(ListenerFactory.getAssetGroupListItemClickListener(this));
    }

    @Override
    public void refreshPage() {
        List<AssetGroup> assetGroups = DataManager.getAssetGroups();
        List<Map<String, Object>> assetGroupDatas = DataManager.getAssetGroupsData(assetGroups);
        lvAssetGroups.setAdapter(AdapterFactory.getAssetGroupsAdapter(this, assetGroupDatas));
    }

    public void onClickAddButton(View view) {
        final EditText etGroupName = new EditText(this);
        etGroupName.setHint("请输入分组名称");

        new AlertDialog.Builder(AssetGroupsActivity.this).setTitle("创建自定义分组")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(etGroupName).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AssetGroup assetGroup = addGroup(etGroupName.getText().toString());
                // The new group is opened right away, so it can be filled with assets while it is
                // still empty.
                openAssetGroupInfoActivity(assetGroup);
            }
        }).setNegativeButton("取消", null).show();
    }

    private AssetGroup addGroup(String name) {
        // 1：自定义分组类型
        AssetGroup assetGroup = new AssetGroup(0, name, null, 1, null);
        // The placeholder id 0 is replaced by the value returned from the insert before the group
        // is sent on, so later updates and deletes on the next page find the right row.
        int id = assetGroup.dbInsertAssetGroup();
        assetGroup.setId(id);
        return assetGroup;
    }

    private void openAssetGroupInfoActivity(AssetGroup assetGroup) {
        Intent intent = new Intent(this, AssetGroupInfoActivity.class);
        // Sent as a Serializable extra under the key "group", which AssetGroupInfoActivity reads
        // with getSerializableExtra.
        intent.putExtra("group", assetGroup);
        startActivity(intent);
    }
}
