/*
 * Shows one asset handed over in the launching intent and lets the user switch between a read-only
 * view and an edit mode, save changes, or mark the asset deleted. onCreate binds the items, fills
 * the spinner choices and then calls loadData. loadData copies the fields of the asset field into
 * the items and returns the page to display mode, so it is also the way back after a save or a
 * cancel. A save validates the input, writes a replacement Asset with the same id and creation
 * time, and logs a History entry holding both versions. It then stores any organization or type
 * not seen before in the preferences. A delete keeps the record but sets its status to inactive
 * and logs that too.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.ActionResult;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.Asset;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.History;
import com.selnotor.assetsmonitor_family.data.Preferences;
import com.selnotor.assetsmonitor_family.ui.components.EditableInfoItem;
import com.selnotor.assetsmonitor_family.ui.components.TitleBar;

/**
 * 资产编辑/信息界面
 */
public class AssetInfoActivity extends BaseActivity {

    TitleBar titleBar;
    EditableInfoItem eiiInvestOrganization;
    EditableInfoItem eiiInvestProject;
    EditableInfoItem eiiInvestType;
    EditableInfoItem eiiInvestRisk;
    EditableInfoItem eiiInvestAmount;
    EditableInfoItem eiiInvestStartDate;
    EditableInfoItem eiiInvestEndDate;
    EditableInfoItem eiiInvestReturnRateExpected;
    EditableInfoItem eiiInvestReturnExpected;
    EditableInfoItem eiiInvestReturnRateActual;
    EditableInfoItem eiiInvestReturnActual;
    EditableInfoItem eiiComments;

    /**
     * Page modes for setPageStatus, which only compares against PAGE_STATUS_DISPLAY, so any other
     * value acts as edit mode.
     */
    private final int PAGE_STATUS_DISPLAY = 0;
    private final int PAGE_STATUS_EDIT = 1;

    /**
     * The asset on screen. It is read from the intent in initData and replaced by the saved copy
     * in onClickYesButton, and loadData always redraws from it.
     */
    private Asset asset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the items must be bound before initData sets their spinner values, and
        // loadData needs the asset that initData reads.
        setContentView(R.layout.activity_asset_info);
        initControls();
        initData();
        loadData();
    }

    private void initControls() {
        titleBar = findViewById(R.id.titleBar);
        eiiInvestOrganization = findViewById(R.id.eiiInvestOrganization);
        eiiInvestProject = findViewById(R.id.eiiInvestProject);
        eiiInvestType = findViewById(R.id.eiiInvestType);
        eiiInvestRisk = findViewById(R.id.eiiInvestRisk);
        eiiInvestAmount = findViewById(R.id.eiiInvestAmount);
        eiiInvestStartDate = findViewById(R.id.eiiInvestStartDate);
        eiiInvestEndDate = findViewById(R.id.eiiInvestEndDate);
        eiiInvestReturnRateExpected = findViewById(R.id.eiiInvestReturnRateExpected);
        eiiInvestReturnExpected = findViewById(R.id.eiiInvestReturnExpected);
        eiiInvestReturnRateActual = findViewById(R.id.eiiInvestReturnRateActual);
        eiiInvestReturnActual = findViewById(R.id.eiiInvestReturnActual);
        eiiComments = findViewById(R.id.eiiComments);
    }

    private void initData() {
        Intent intent = getIntent();
        // The caller must put a serialized Asset under the "asset" key; if the extra is absent
        // this yields null and the first getter in loadData throws.
        asset = (Asset) intent.getSerializableExtra("asset");
        eiiInvestOrganization.setSpinnerValues(DataManager.getInvestOrganizationList());
        eiiInvestType.setSpinnerValues(DataManager.getInvestTypeList());
        eiiInvestRisk.setSpinnerValues(DataManager.getInvestRiskList());
    }

    private void loadData() {
        // With masking on, the three amount items go through Utils.maskNumber and may show a
        // placeholder, while the two rates are shown unmasked.
        boolean mask = DataManager.getPreferences().getAssetAmountMask();
        eiiInvestOrganization.setText(asset.getInvestOrganization());
        eiiInvestProject.setText(asset.getInvestProject());
        eiiInvestType.setText(asset.getInvestType());
        eiiInvestRisk.setText(asset.getInvestRisk());
        eiiInvestAmount.setText(Utils.maskNumber(asset.getInvestAmount(), mask));
        eiiInvestStartDate.setText(asset.getInvestStartDate());
        eiiInvestEndDate.setText(asset.getInvestEndDate());
        eiiInvestReturnRateExpected.setText(Utils.toPercentageNumber(asset.getInvestReturnRateExpected()));
        eiiInvestReturnExpected.setText(Utils.maskNumber(asset.getInvestReturnAmountExpected(), mask));
        eiiInvestReturnRateActual.setText(Utils.toPercentageNumber(asset.getInvestReturnRateActual()));
        eiiInvestReturnActual.setText(Utils.maskNumber(asset.getInvestReturnActual(), mask));
        eiiComments.setText(asset.getComments());

        // Every load ends in display mode, which is why both save and cancel simply call loadData.
        setPageStatus(PAGE_STATUS_DISPLAY);
    }

    /**
     * 点击编辑按钮： 进入编辑状态
     */
    public void onClickEditButton(View view) {
        // Editing starts from the real amounts, so a masked placeholder is never read back.
        eiiInvestAmount.setText(Utils.maskNumber(asset.getInvestAmount(), false));
        // The expected return item is left as loaded, because setPageStatus keeps it read-only and
        // onClickYesButton never reads it back.
        eiiInvestReturnActual.setText(Utils.maskNumber(asset.getInvestReturnActual(), false));
        setPageStatus(PAGE_STATUS_EDIT);
    }


    /**
     * 确认修改： 保存修改
     */
    public void onClickYesButton(View view) {

        /* 1. 检验输入 */
        if(!checkInput()) {
            // checkInput has already shown the message and set the warning border on the failing
            // item; the page stays in edit mode with the typed values.
            return;
        }

        /* 2. 更新数据库 */
        Asset newAsset = new Asset(asset.getId()
                ,eiiInvestStartDate.getInput()
                ,eiiInvestEndDate.getInput()
                ,eiiInvestOrganization.getInput()
                ,eiiInvestProject.getInput()
                ,eiiInvestType.getInput()
                ,eiiInvestRisk.getInput()
                ,Utils.toLong( eiiInvestAmount.getInput())
                ,Utils.toDouble( eiiInvestReturnRateExpected.getInput())
                ,Utils.toLong( eiiInvestReturnActual.getInput())
                ,asset.getCreateTime()
                ,Utils.getCurrentTime()
                ,Asset.STATUS_NORMAL
                ,eiiComments.getInput());
        // newAsset keeps the old id and creation time, so this update overwrites the same record.
        // It takes the current time as the edit time and is forced to STATUS_NORMAL; the expected
        // return amount and actual rate items are not read.
        newAsset.dbUpdateAsset();

        /* 3. 添加操作记录 */
        History newHistory = new History( History.OPERATION_EDIT_ASSET ,asset , newAsset);
        // The History gets the pre-edit asset and the new one, so it has to be built before the
        // asset field is replaced below.
        newHistory.dbInsertHistory();

        // loadData below redraws from this field, so it must hold the saved version before that
        // call.
        this.asset = newAsset;

        /* 4. 添加最近使用的类型和组织到配置文件中 */
        Preferences preferences = DataManager.getPreferences();

        String investOrganization = newAsset.getInvestOrganization();
        // An organization is added only when absent, so the list gets no duplicates; the
        // preferences are written to the database right after each addition.
        if(!preferences.getAssetOrganizations().contains(investOrganization)) {
            preferences.addAssetOrganization( newAsset.getInvestOrganization() );
            DataManager.getAssetsDbHelper().writePreferencesToDb(preferences);
        }
        String investType = newAsset.getInvestType();
        if(!preferences.getAssetTypes().contains(investType)) {
            // A new type is stored together with the risk chosen now; a type already in the list
            // keeps whatever risk it was stored with.
            preferences.addAssetType( investType , newAsset.getInvestRisk() );
            DataManager.getAssetsDbHelper().writePreferencesToDb(preferences);
        }

        Toast.makeText( this , "修改已保存" ,Toast.LENGTH_SHORT).show();

        /* 5. 刷新界面 */
        loadData();

    }

    /**
     * 取消修改： 回退到修改前状态
     */
    public void onClickNoButton(View view) {
        // Cancelling redraws from the unchanged asset field, which drops the typed text and
        // restores display mode and any masking.
        loadData();
    }

    /**
     * 点击删除按钮
     */
    public void onClickDeleteButton(View view) {
        // The delete runs only from the positive button; the negative button has no listener and
        // just closes the dialog.
        new AlertDialog.Builder(this).setTitle("删除资产").setMessage("确定删除该资产吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        onConfirmDelete();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onConfirmDelete() {
        /* 1. 更新数据库 */
        Asset oldAsset = new Asset(asset);
        asset.setEditTime( Utils.getCurrentTime() );
        // Marked inactive and updated in place rather than removed from the database.
        asset.setStatus(Asset.STATUS_INACTIVE); //设为已删除
        asset.dbUpdateAsset();

        /* 2. 添加操作记录 */
        History newHistory = new History( History.OPERATION_DELETE_ASSET ,oldAsset , asset);
        newHistory.dbInsertHistory();

        Toast.makeText(this,"资产已删除", Toast.LENGTH_SHORT).show();

        // The screen closes after the delete, so the inactive asset is not shown again here.
        finish();
    }

    /**
     * 设置页面状态
     * @param status 状态类型
     *               PAGE_STATUS_DISPLAY = 0 : 查看状态
     *               PAGE_STATUS_EDIT = 1 : 编辑状态
     */
    private void setPageStatus(int status) {

        // Any status other than PAGE_STATUS_DISPLAY is treated as edit mode.
        boolean displayOnly = status == PAGE_STATUS_DISPLAY;

        /* 1. 初始化标题栏 */
        if( displayOnly ) { //查看状态，显示'编辑' 和 '删除' 按钮
            titleBar.showEditDeleteButtons();
        } else { //编辑状态： 显示 'Yes'和'No' 按钮
            titleBar.showYesNoButtons();
        }

        /* 2. 初始化各个条目 */
        eiiInvestOrganization.setReadOnly(displayOnly);
        eiiInvestProject.setReadOnly(displayOnly);
        eiiInvestType.setReadOnly(displayOnly);
        eiiInvestRisk.setReadOnly(displayOnly);
        eiiInvestAmount.setReadOnly(displayOnly);
        eiiInvestStartDate.setReadOnly(displayOnly);
        eiiInvestEndDate.setReadOnly(displayOnly);
        eiiInvestReturnRateExpected.setReadOnly(displayOnly);

        // These two stay read-only in both modes, which is why onClickYesButton never reads them.
        eiiInvestReturnExpected.setReadOnly( true ); //始终为只读
        eiiInvestReturnRateActual.setReadOnly( true ); //始终为只读

        eiiInvestReturnActual.setReadOnly(displayOnly);
        eiiComments.setReadOnly(displayOnly);

    }

    /**
     * Runs the checks in order organization, amount, dates, actual return. Each one shows its
     * message, sets or clears the warning border on its item, and the first failure returns false.
     * Items after a failure keep their earlier warning state. For example, a valid organization
     * with a failing amount clears the organization border, marks the amount, and leaves both date
     * items untouched.
     */
    private boolean checkInput() {
        ActionResult result;

        result = ActionResult.checkAssetOrganization( this , eiiInvestOrganization.getInput()).showMsg();
        eiiInvestOrganization.setWarningStatus( result.isFailed() ); //设为警告边框
        if(result.isFailed()) {
            return false;
        }

        result = ActionResult.checkAssetAmount( this , eiiInvestAmount.getInput()).showMsg();
        eiiInvestAmount.setWarningStatus( result.isFailed() );
        if(result.isFailed()) {
            return false;
        }

        result = ActionResult.checkStartEndDate( this , eiiInvestStartDate.getInput() , eiiInvestEndDate.getInput()).showMsg();
        eiiInvestStartDate.setWarningStatus( result.isFailed() );
        // Both date items get the same state because the check judges the start and end dates as a
        // pair.
        eiiInvestEndDate.setWarningStatus( result.isFailed() );
        if(result.isFailed()) {
            return false;
        }

        result = ActionResult.checkAssetReturnActual( this , eiiInvestReturnActual.getInput()).showMsg();
        eiiInvestReturnActual.setWarningStatus( result.isFailed() );
        if(result.isFailed()) {
            return false;
        }

        // Reached only when all four checks passed, and each checked item's warning border has
        // been cleared.
        return true;
    }
}
