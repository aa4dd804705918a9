/*
 * Form for entering a new asset. onCreate finds the editable items and fills the organization,
 * type and risk spinners from DataManager. Picking a type sets the risk to that type's risk. The
 * confirm button validates the input in order, and only if every check passes does it build the
 * asset and insert it into the database. It then records an add-asset history entry and stores any
 * new organization or type in the preferences before finishing.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.ActionResult;
import com.selnotor.assetsmonitor_family.common.CallbackInterface;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.Asset;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.History;
import com.selnotor.assetsmonitor_family.data.Preferences;
import com.selnotor.assetsmonitor_family.ui.components.EditableInfoItem;

public class NewAssetActivity extends BaseActivity {
    EditableInfoItem eiiInvestOrganization;
    EditableInfoItem eiiInvestProject;
    EditableInfoItem eiiInvestType;
    EditableInfoItem eiiInvestRisk;
    EditableInfoItem eiiInvestAmount;
    EditableInfoItem eiiInvestStartDate;
    EditableInfoItem eiiInvestEndDate;
    EditableInfoItem eiiInvestReturnRateExpected;
    EditableInfoItem eiiComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_asset);

        initControls();
        initData();
    }

    private void initControls() {
        eiiInvestOrganization = findViewById(R.id.eiiInvestOrganization);
        eiiInvestProject = findViewById(R.id.eiiInvestProject);
        eiiInvestType = findViewById(R.id.eiiInvestType);
        eiiInvestRisk = findViewById(R.id.eiiInvestRisk);
        eiiInvestAmount = findViewById(R.id.eiiInvestAmount);
        eiiInvestStartDate = findViewById(R.id.eiiInvestStartDate);
        eiiInvestEndDate = findViewById(R.id.eiiInvestEndDate);
        eiiInvestReturnRateExpected = findViewById(R.id.eiiInvestReturnRateExpected);
        eiiComments = findViewById(R.id.eiiComments);

        // Each type change overwrites the risk field, so the user can still pick a different risk
        // afterwards.
        eiiInvestType.setCallbackOnSpinnerSelectChange(new CallbackInterface() {
            @Override
            public void callBack(int callbackType, String sInvestType) {
                eiiInvestRisk.setText(DataManager.getInvestRiskByType(sInvestType));
            }
        });
    }

    private void initData() {
        eiiInvestOrganization.setSpinnerValues(DataManager.getInvestOrganizationList());
        eiiInvestType.setSpinnerValues(DataManager.getInvestTypeList());
        eiiInvestRisk.setSpinnerValues(DataManager.getInvestRiskList());
    }

    //
    // Private Methods
    //

    private boolean checkInput() {
        ActionResult checkResult = ActionResult.checkAssetOrganization(this, eiiInvestOrganization.getInput()).showMsg();
        eiiInvestOrganization.setWarningStatus(checkResult.isFailed());
        if (checkResult.isFailed()) {
            return false;
        }

        checkResult = ActionResult.checkAssetAmount(this, eiiInvestAmount.getInput()).showMsg();
        eiiInvestAmount.setWarningStatus(checkResult.isFailed());
        if (checkResult.isFailed()) {
            return false;
        }

        checkResult = ActionResult.checkStartEndDate(this, eiiInvestStartDate.getInput(), eiiInvestEndDate.getInput()).showMsg();
        eiiInvestStartDate.setWarningStatus(checkResult.isFailed());
        eiiInvestEndDate.setWarningStatus(checkResult.isFailed());
        if (checkResult.isFailed()) {
            return false;
        }

        return true;
    }

    //
    // Event Handlers
    //

    public void onClickYesButton(View v) {
        // Invalid input keeps the screen open with the warnings shown.
        if (!checkInput()) return;
        addAsset();
        finish();
    }

    public void addAsset() {
        // Create new asset
        Asset newAsset = buildNewAsset();
        newAsset.updateStatus();
        int nNewAssetId = newAsset.dbInsertAsset();
        // The id is set before the history entry is made, so the entry refers to the stored asset.
        newAsset.setId(nNewAssetId);

        // Record the new asset in history
        History newHistory = new History(History.OPERATION_ADD_ASSET, null, newAsset);
        newHistory.dbInsertHistory();

        // Add new asset type / organization
        Preferences pref = DataManager.getPreferences();
        String sInvestOrg = newAsset.getInvestOrganization();
        // The organization is added to the preferences only if it is not already listed, and the
        // preferences are written only then. This keeps later saves of the same value from adding
        // duplicates.
        if (!pref.getAssetOrganizations().contains(sInvestOrg)) {
            pref.addAssetOrganization(sInvestOrg);
            DataManager.getAssetsDbHelper().writePreferencesToDb(pref);
        }
        String sInvestType = newAsset.getInvestType();
        // A new type is stored together with the risk chosen on this form, so the type spinner
        // callback later fills that risk.
        if (!pref.getAssetTypes().contains(sInvestType)) {
            pref.addAssetType(sInvestType, newAsset.getInvestRisk());
            DataManager.getAssetsDbHelper().writePreferencesToDb(pref);
        }

        Toast.makeText(this, "资产已添加", Toast.LENGTH_SHORT).show();
    }

    public void onClickNoButton(View v) {
        finish();
    }

    //
    // Builders
    //

    private Asset buildNewAsset() {
        // One timestamp is read once and used for both time positions, so the two values are
        // equal.
        long nCurrentTime = Utils.getCurrentTime();

        return new Asset(
                0,
                eiiInvestStartDate.getInput(),
                eiiInvestEndDate.getInput(),
                eiiInvestOrganization.getInput(),
                eiiInvestProject.getInput(),
                eiiInvestType.getInput(),
                eiiInvestRisk.getInput(),
                Utils.toLong(eiiInvestAmount.getInput()),
                Utils.toDouble(eiiInvestReturnRateExpected.getInput()),
                0L,
                nCurrentTime,
                nCurrentTime,
                Asset.STATUS_NORMAL,
                eiiComments.getInput());
    }
}
