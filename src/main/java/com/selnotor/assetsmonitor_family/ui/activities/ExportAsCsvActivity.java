/*
 * Builds a CSV export of either the active assets or the flattened history records and shows it on
 * screen; the intent's "page" extra picks which one. initData reads the page and sets the title
 * bar, and refreshPage builds the text into the csv field. The clipboard and save buttons both
 * read that field, so they act only after refreshPage has filled it. Saving writes the full text
 * to a timestamped file in the export directory.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.Asset;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.History;
import com.selnotor.assetsmonitor_family.ui.components.TitleBar;

import java.io.File;
import java.util.List;

public class ExportAsCsvActivity extends BaseActivity {

    TitleBar titleBar;
    TextView tvExport;

    int page;
    String title;
    String csv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_as_csv);

        initControls();
        initData();
    }

    private void initControls(){
        titleBar = findViewById(R.id.titleBar);
        tvExport = findViewById(R.id.tvExport);
    }

    private void initData(){
        // The intent must carry a "page" extra holding an Integer, which the cast unboxes; an
        // absent extra cannot be unboxed.
        page = (int) getIntent().getSerializableExtra("page");

        // 201: assets page, 202: histories page
        switch (page){
            case SettingsActivity.PAGE_EXPORT_ASSETS:
                title = "导出资产数据";
                break;
            case SettingsActivity.PAGE_EXPORT_HISTORY:
                title = "导出历史记录";
                break;
        }

        // A page value matching neither case leaves title null.
        titleBar.setTitle(title);
        titleBar.showClipboardSaveButton();

    }


    @Override
    public void refreshPage() {
        // In privacy mode the method returns before csv is built, and tvExport is not filled; the
        // clipboard and save buttons then do nothing.
        if(DataManager.getPreferences().getAssetAmountMask()) {
            Toast.makeText(this, "隐私模式已开启，导出功能暂不可用。", Toast.LENGTH_SHORT).show();
            return;
        }

        csv = getCSV();
        // Only the display is cut at 4096 characters; the csv field keeps the full text for copy
        // and save. For example, 5000 characters show the first 4096 followed by " ...", a blank
        // line and "(total length: 5000 bytes)". The count comes from length(), which counts
        // chars.
        tvExport.setText(csv.length()<=4096?csv:csv.substring(0, 4096)+" ...\n\n(total length: "+csv.length()+" bytes)");
    }

    private String getCSV(){
        switch (page){
            case SettingsActivity.PAGE_EXPORT_ASSETS:
                return getAssetsCSV();
            case SettingsActivity.PAGE_EXPORT_HISTORY:
                return getHistoriesCSV();
        }
        // For an unknown page this placeholder becomes the csv, so copy and save export it as is.
        return "<无效的参数>";
    }

    private String getAssetsCSV(){
        List<Asset> assets = DataManager.getActiveAssets();
        // The summary table and the item table are separated by one blank line.
        return getAssetsSummary(assets)+"\n\n"+getAssetItems(assets);
    }

    private String getAssetsSummary(List<Asset> assets){
        // A header row and one data row, with the annualized rate passed through
        // Utils.toPercentage.
        return "资产总额,日均收益,年化收益率\n"
                +DataManager.getAssetsAmount(assets)+","
                +DataManager.getProfitPerDay(assets)+","
                +Utils.toPercentage(DataManager.getAnnualizedReturnRate(assets));
    }

    private String getAssetItems(List<Asset> assets){
        // Twelve header columns; each row from getAssetItem has the same twelve cells.
        String assetItems = "投资机构,投资项目,投资类型,投资风险,投资额(￥),起始日期,结束日期,预期收益率(%),预期收益(￥),实际收益率(%),实际收益,备注";
        for(int i=0; i<assets.size(); i++){
            assetItems += "\n"+getAssetItem(assets.get(i));
        }
        return assetItems;
    }

    private String getAssetItem(Asset asset) {
        // Eleven commas give twelve empty cells, so a history row with a missing asset still lines
        // up with its header.
        if (asset == null) return ",,,,,,,,,,,";
        // Text fields go through toCSVCellValue; numbers and dates are joined as they are.
        return Utils.toCSVCellValue(asset.getInvestOrganization()) + ","
                + Utils.toCSVCellValue(asset.getInvestProject()) + ","
                + Utils.toCSVCellValue(asset.getInvestType()) + ","
                + Utils.toCSVCellValue(asset.getInvestRisk()) + ","
                + asset.getInvestAmount() + ","
                + asset.getInvestStartDate() + ","
                + asset.getInvestEndDate() + ","
                + Utils.toPercentage(asset.getInvestReturnRateExpected()) + ","
                + asset.getInvestReturnAmountExpected() + ","
                + Utils.toPercentage(asset.getInvestReturnRateActual()) + ","
                + asset.getInvestReturnActual()+ ","
                + Utils.toCSVCellValue(asset.getComments());
    }

    private String getHistoriesCSV(){
        // Nine history columns plus twelve for the before-asset and twelve for the after-asset
        // give 33 columns.
        String historyItems = "记录编号,类型,时间,资产变动,资产总额,历史操作,备注,标签,子记录编号,"
                +"投资机构1,投资项目1,投资类型1,投资风险1,投资额1(￥),起始日期1,结束日期1,预期收益率1(%),预期收益1(￥),实际收益率1(%),实际收益1,备注1,"
                +"投资机构2,投资项目2,投资类型2,投资风险2,投资额2(￥),起始日期2,结束日期2,预期收益率2(%),预期收益2(￥),实际收益率2(%),实际收益2,备注2";

        List<History> histories = DataManager.getFlattenedHistories();
        for (History history : histories){
            historyItems += "\n" + getHistoryItem(history);
        }

        return historyItems;
    }

    private String getHistoryItem(History history){
        String historyItem =
                history.getId() + ","
                + history.getType() + ","
                + Utils.toDateTimeString(history.getTime()) + ","
                + history.getTotalAssetsDelta() + ","
                + history.getTotalAssetsAmount() + ","
                + history.getOperationString() + ","
                + Utils.toCSVCellValue(history.getComments()) + ","
                + Utils.toCSVCellValue(history.getTags()) + ","
                + Utils.toCSVCellValue(history.getChildrenString());

        // The before-asset block comes first, then the after-asset block, matching the "1" and "2"
        // header groups.
        historyItem += ","+getAssetItem(history.getAssetBefore());
        historyItem += ","+getAssetItem(history.getAssetAfter());

        return historyItem;
    }

    public void onClickClipboardButton(View view){
        // In privacy mode refreshPage leaves csv unset, and there is nothing to export.
        if(csv == null) return;
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("csv_export", csv));
        Toast.makeText(this, "导出文本已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    public void onClickSaveButton(View view){
        if(csv == null) return;
        File csvFile = getExportFile();
        // Any file already at that name is removed, so createNewFile makes a new empty one.
        if(csvFile.exists()) csvFile.delete();

        try{
            csvFile.createNewFile();
            // The leading U+FEFF is a byte order mark that tells readers which Unicode encoding
            // the text uses.
            Utils.fileWrite("\ufeff"+csv, csvFile);
            Toast.makeText(this, csvFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }catch(Exception e){
            Toast.makeText(this, "导出失败，请检查是否禁用了此应用的读写权限", Toast.LENGTH_SHORT).show();
        }
    }

    private File getExportFile(){
        // "export." stays the prefix only for an unknown page, giving for example
        // "assets.<time>.csv" for the assets page.
        String prefix = "export.";
        switch (page){
            case SettingsActivity.PAGE_EXPORT_ASSETS:
                prefix = "assets.";
                break;
            case SettingsActivity.PAGE_EXPORT_HISTORY:
                prefix = "histories.";
                break;
        }

        String fileName =  prefix + Utils.getCurrentTimeString() + ".csv";

        return new File(DataManager.getExportDir(), fileName);
    }


}
