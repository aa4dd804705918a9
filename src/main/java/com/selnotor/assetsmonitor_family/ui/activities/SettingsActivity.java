/*
 * One activity class serves several settings screens, chosen by the integer "page" extra: the main
 * menu, an export submenu, an options submenu and three editable option lists. On creation, the
 * page sets the title and decides whether the exit or add button is shown. refreshPage loads that
 * page's rows from DataManager and attaches the item click listener. onClickSettingEntry then acts
 * on the page and row position: it either stacks another instance of this activity with a deeper
 * page, opens another activity, or shows a dialog. Add, delete and expire-day edits change
 * DataManager's preferences object, write the whole object to the database, and then reload the
 * list.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.CallbackInterface;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.ui.adapters.AdapterFactory;
import com.selnotor.assetsmonitor_family.ui.components.EditableInfoItem;
import com.selnotor.assetsmonitor_family.ui.components.TitleBar;
import com.selnotor.assetsmonitor_family.ui.components.UserAuthentication;
import com.selnotor.assetsmonitor_family.ui.listeners.ListenerFactory;

import java.util.List;
import java.util.Map;

public class SettingsActivity extends BaseActivity {
    // constants used to differentiate pages
    public static final int PAGE_MAIN_SETTINGS = 0;
    /**
     * Submenus and their children share a hundreds digit, e.g. 200 is the export menu and 201 and
     * 202 its two targets; 201 and 202 are only handed to ExportAsCsvActivity and have no case in
     * this class.
     */
    public static final int PAGE_EXPORT = 200;
    public static final int PAGE_EXPORT_ASSETS = 201;
    public static final int PAGE_EXPORT_HISTORY = 202;
    public static final int PAGE_OPTIONS = 100;
    public static final int PAGE_OPTIONS_ASSET_ORGANIZATION = 101;
    public static final int PAGE_OPTIONS_ASSET_TYPE = 102;
    public static final int PAGE_OPTIONS_HISTORY_TAG = 103;

    // controls
    TitleBar titleBar;
    /**
     * Each row's adapter item is a Map; onClickEntryForDeletion reads its "setting_name" key.
     */
    ListView lvSettings;
    /**
     * Made visible in initData only for the main settings page.
     */
    Button btnExit;

    // variables
    int page;
    /**
     * Reused in the add and delete dialog titles and in the add toast; it stays null for any page
     * without a case in initData.
     */
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initControls();
        initData();
    }

    private void initControls() {
        titleBar = findViewById(R.id.titleBar);
        lvSettings = findViewById(R.id.lvSettings);
        btnExit = findViewById(R.id.btnExit);
    }

    private void initData() {
        // The extra must be present, since unboxing a missing (null) value throws
        // NullPointerException; the ints passed by putExtra in this class are autoboxed to
        // Integer, which is Serializable.
        page = (int) getIntent().getSerializableExtra("page");

        // set title
        switch (page) {
            case PAGE_MAIN_SETTINGS:
                title = "设置";
                btnExit.setVisibility(View.VISIBLE);
                break;
            case PAGE_EXPORT:
                title = "数据导出";
                break;
            case PAGE_OPTIONS:
                title = "自定义选项";
                break;
            case PAGE_OPTIONS_ASSET_ORGANIZATION:
                title = "自定义投资机构";
                // Only the three editable list pages show the add button, matching the three cases
                // handled by onClickAddButton.
                titleBar.showAddButton();
                break;
            case PAGE_OPTIONS_ASSET_TYPE:
                title = "自定义资产类型";
                titleBar.showAddButton();
                break;
            case PAGE_OPTIONS_HISTORY_TAG:
                title = "自定义历史标签";
                titleBar.showAddButton();
                break;
        }

        titleBar.setTitle(title);
    }

    @Override
    public void refreshPage() {
        // The adapter and listener are rebuilt from scratch on each call, which is why the add,
        // delete and expire-day handlers call this method to show their changes.
        List<Map<String, Object>> elementListBasedOnPage = DataManager.getSettingsData(page);

        lvSettings.setAdapter(AdapterFactory.getSettingsAdapter(this, elementListBasedOnPage));
        lvSettings.setOnItemClickListener(ListenerFactory.getSettingListItemClickListener(this));
    }

    /**
     * Position is the row index, so each inner switch assumes DataManager.getSettingsData returns
     * rows in exactly this order. For example, position 3 on the main page shows the export
     * warning, which then opens page 200. Positions without a case do nothing.
     */
    public void onClickSettingEntry(int position) {
        switch (page) {
            case PAGE_MAIN_SETTINGS:
                switch (position) {
                    case 0: // user settings
                        startUserInfoActivity();
                        break;
                    case 1: // options
                        startSettingsActivity(PAGE_OPTIONS);
                        break;
                    case 2: // backup and restore
                        startActivity(new Intent(this, BackupRestoreActivity.class));
                        break;
                    case 3: // data export
                        // Export is reached through a warning dialog rather than started directly.
                        onClickExportMenu();
                        break;
                    case 4: // about
                        startActivity(new Intent(this, AboutActivity.class));
                        break;
                }
                break;
            case PAGE_OPTIONS:
                switch (position) {
                    case 0: // set upcoming expire days
                        onClickUpcomingExpireDays();
                        break;
                    case 1: // re-categorize asset organization
                        startSettingsActivity(PAGE_OPTIONS_ASSET_ORGANIZATION);
                        break;
                    case 2: // re-categorize asset type
                        startSettingsActivity(PAGE_OPTIONS_ASSET_TYPE);
                        break;
                    case 3: // re-categorize history tag
                        startSettingsActivity(PAGE_OPTIONS_HISTORY_TAG);
                        break;
                }
                break;
            case PAGE_EXPORT:
                switch (position) {
                    case 0: // export assets
                        startExportActivity(PAGE_EXPORT_ASSETS);
                        break;
                    case 1: // export asset history
                        startExportActivity(PAGE_EXPORT_HISTORY);
                        break;
                }
                break;
            case PAGE_OPTIONS_ASSET_ORGANIZATION: // for deletion
            case PAGE_OPTIONS_ASSET_TYPE: // for deletion
            case PAGE_OPTIONS_HISTORY_TAG: // for deletion
                // All three editable lists share one deletion path; onConfirmDelete decides again
                // by page which list to change.
                onClickEntryForDeletion(position);
                break;
        }
    }

    /**
     * jump to user info activity, with authentication
     */
    public void startUserInfoActivity() {
        // Only a positive callBackId opens the user info screen; any other result leaves the user
        // here.
        UserAuthentication.showAuthenticationDialog(this, new CallbackInterface() {
            @Override
            public void callBack(int callBackId, String resultForCallback) {
                if (callBackId > 0) {
                    // congratulations! you got it :-)
                    startActivity(new Intent(SettingsActivity.this, UserInfoActivity.class));
                }
            }
        });
    }

    /**
     * jump to settings activity with specified page
     *
     * @param page pass this to next page
     */
    public void startSettingsActivity(int page) {
        // Starts a new instance of this same activity on top of the current one, so Back returns
        // to the parent page.
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("page", page);
        startActivity(intent);
    }

    /**
     * jump to export activity with specified flag
     *
     * @param page pass this to next page
     */
    public void startExportActivity(int page) {
        Intent intent = new Intent(this, ExportAsCsvActivity.class);
        intent.putExtra("page", page);
        startActivity(intent);
    }

    /**
     * The View parameter gives the signature Android requires for an XML onClick handler.
     */
    public void onClickExitButton(View v) {
        // Delegates to ActivityContainer instead of finishing only this activity.
        ActivityContainer.finishAllActivities();
    }

    public void onClickEntryForDeletion(int position) {
        // The displayed name is also the value passed to the delete call, so a row is identified
        // by its text and not by its position.
        final String item = (String) ((Map<String, Object>) lvSettings.getAdapter().getItem(position)).get("setting_name");

        // format confirmation dialog
        new AlertDialog.Builder(this).setTitle("删除" + title)
                .setMessage("确定删除 [ " + item + " ] 吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is removed only after the user confirms; the cancel button has
                        // no listener and simply closes the dialog.
                        onConfirmDelete(item);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The page chooses which preference list loses the item. The full preferences are then
     * persisted and the list reloaded, and the toast is shown in every case.
     */
    public void onConfirmDelete(String item) {
        switch (page) {
            case PAGE_OPTIONS_ASSET_ORGANIZATION:
                DataManager.getPreferences().deleteAssetOrganization(item);
                break;
            case PAGE_OPTIONS_ASSET_TYPE:
                DataManager.getPreferences().deleteAssetType(item);
                break;
            case PAGE_OPTIONS_HISTORY_TAG:
                DataManager.getPreferences().deleteHistoryTag(item);
                break;
        }

        // save the preferences and refresh the page
        DataManager.getAssetsDbHelper().writePreferencesToDb(DataManager.getPreferences());
        refreshPage();

        Toast.makeText(this, "删除完成", Toast.LENGTH_SHORT).show();
    }

    /**
     * Organizations and history tags need only a name. Asset types also need a default risk from a
     * spinner, so two input items are stacked in a vertical LinearLayout.
     */
    public void onClickAddButton(View v) {
        switch (page) {
            case PAGE_OPTIONS_ASSET_ORGANIZATION:
            case PAGE_OPTIONS_HISTORY_TAG:
                // setup an input box for user input
                final EditableInfoItem eiiInput = (EditableInfoItem) LayoutInflater.from(this).inflate(R.layout.component_dialog_input_box, null);
                eiiInput.setDescription("请输入名称：");

                // format dialog
                new AlertDialog.Builder(this).setTitle("新建" + title)
                        .setView(eiiInput)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Risk is passed as null because only the asset type case uses it.
                                onConfirmAdd(eiiInput.getInput(), null);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case PAGE_OPTIONS_ASSET_TYPE:
                // setup input boxes for user input
                final EditableInfoItem eiiType = (EditableInfoItem) LayoutInflater.from(this).inflate(R.layout.component_dialog_input_box, null);
                eiiType.setDescription("请输入名称：");
                // This box has 30dp top padding and the risk box below has 30dp bottom padding
                // with none between them, so the pair reads as one padded block.
                eiiType.setPadding(dp2px(30), dp2px(30), dp2px(30), 0);

                // Built in code instead of inflated, so its layout params and padding are set
                // explicitly here.
                final EditableInfoItem eiiRisk = new EditableInfoItem(this, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                eiiRisk.setLayoutParams(layoutParams);
                eiiRisk.setPadding(dp2px(30), 0, dp2px(30), dp2px(30));
                eiiRisk.setDescription("默认资产风险：");
                eiiRisk.setInputType("spinner");
                // The spinner offers the entries of DataManager.getInvestRiskList.
                eiiRisk.setSpinnerValues(DataManager.getInvestRiskList());

                LinearLayout layout = new LinearLayout(this); // put both boxes in a layout
                layout.setLayoutParams(layoutParams);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(eiiType);
                layout.addView(eiiRisk);

                // format dialog
                new AlertDialog.Builder(this).setTitle("新建" + title)
                        .setView(layout)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both values are read only when confirm is pressed, not when the
                                // dialog is built.
                                onConfirmAdd(eiiType.getInput(), eiiRisk.getInput());
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    /**
     * add new element
     *
     * @param input     input box
     * @param inputRisk spinner string representing asset risk
     */
    public void onConfirmAdd(String input, String inputRisk) {
        // The page decides which list receives the input; only the asset type case uses inputRisk.
        switch (page) {
            case PAGE_OPTIONS_ASSET_ORGANIZATION:
                DataManager.getPreferences().addAssetOrganization(input);
                break;
            case PAGE_OPTIONS_ASSET_TYPE:
                DataManager.getPreferences().addAssetType(input, inputRisk);
                break;
            case PAGE_OPTIONS_HISTORY_TAG:
                DataManager.getPreferences().addHistoryTag(input);
                break;
        }

        // save the preferences and refresh the page
        DataManager.getAssetsDbHelper().writePreferencesToDb(DataManager.getPreferences());
        refreshPage();

        // For the organization page this reads "自定义投资机构 [ name ] 已增加".
        Toast.makeText(this, title + " [ " + input + " ] 已增加", Toast.LENGTH_SHORT).show();

    }

    public void onClickUpcomingExpireDays() {
        // setup an input box
        final EditableInfoItem eiiDays = (EditableInfoItem) LayoutInflater.from(this).inflate(R.layout.component_dialog_input_box, null);
        eiiDays.setDescription("请输入：");
        // The box is set to decimal input, but updateUpcomingExpireDays accepts only plain digits.
        eiiDays.setInputType("decimal");
        // Prefilled with the stored value, so confirming without edits saves the same number.
        eiiDays.setText(String.valueOf(DataManager.getPreferences().getUpcomingExpireDays()));

        // format confirmation dialog
        new AlertDialog.Builder(this).setTitle("设置即将到期的天数")
                .setView(eiiDays)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateUpcomingExpireDays(eiiDays.getInput());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * update the number of upcoming expire days
     *
     * @param input upcoming expire days
     */
    public void updateUpcomingExpireDays(String input) {
        // Rejects null, empty or any non-digit character, so "30" is saved while "3.5" or "-1"
        // shows the invalid-input toast and changes nothing.
        if (input == null || input.length() == 0 || !input.matches("[0-9]*")) {
            // upcoming expire days cannot be blank
            Toast.makeText(this, "无效输入", Toast.LENGTH_SHORT).show();
        } else {
            // save the preferences
            DataManager.getPreferences().setUpcomingExpireDays(Integer.valueOf(input));
            DataManager.getAssetsDbHelper().writePreferencesToDb(DataManager.getPreferences());
            refreshPage();
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The warning has only an acknowledge button; the export page opens only through that button.
     */
    public void onClickExportMenu() {
        new AlertDialog.Builder(this).setTitle("重要提示")
                .setMessage("此功能所导出的资产数据将会以明文方式存储，并脱离软件的加密等保护措施。请确保谨慎存储和使用导出的数据，以避免资产信息泄露。")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSettingsActivity(PAGE_EXPORT);
                    }
                })
                .show();
    }

}
