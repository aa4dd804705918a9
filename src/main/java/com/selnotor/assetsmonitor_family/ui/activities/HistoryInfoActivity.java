/*
 * Shows one History entry: its tags, a list row for the entry or for its children, and the before
 * and after values of every asset field for one chosen entry. For a parent entry the list shows
 * the children, and tapping a child switches the fields to it; otherwise the entry itself is
 * shown. Title bar buttons, each confirmed by a dialog, either unmerge a parent or revert the most
 * recent entry, and both close the page. A tag dialog toggles flags in tagsSelected, which runs
 * parallel to DataManager.getHistoryTagList(). On confirm it saves the chosen tags to the database
 * and redraws the page.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.Asset;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.History;
import com.selnotor.assetsmonitor_family.ui.adapters.AdapterFactory;
import com.selnotor.assetsmonitor_family.ui.components.EditableInfoItem;
import com.selnotor.assetsmonitor_family.ui.components.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryInfoActivity extends BaseActivity {

    TitleBar titleBar;
    TagContainerLayout tagContainer;
    ListView lvHistories;
    EditableInfoItem eiiInvestOrganization, eiiInvestProject, eiiInvestType, eiiInvestRisk, eiiInvestAmount;
    EditableInfoItem eiiInvestStartDate, eiiInvestEndDate, eiiInvestReturnRateExpected, eiiInvestReturnExpected;
    EditableInfoItem eiiInvestReturnRateActual, eiiInvestReturnActual, eiiComments;

    /**
     * The entry passed in through the intent; unmerge, revert and tag edits all act on it.
     */
    private History history;
    private History shownHistory; // the entry whose assets the fields show
    /**
     * Holds one flag per entry of DataManager.getHistoryTagList(), in the same order, and is
     * rebuilt each time the tag dialog opens.
     */
    private List<Boolean> tagsSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_info);

        initControls();
        initData();
    }

    private void initControls(){
        titleBar = findViewById(R.id.titleBar);
        tagContainer = findViewById(R.id.tagContainer);
        lvHistories = findViewById(R.id.lvHistories);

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

        // A tap on any tag on the page opens the tag dialog, including the placeholder tag shown
        // when there are no tags.
        tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                onClickManageTags();
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

    }

    private void initData(){
        // The intent must carry a History extra, since it is used straight away.
        history = (History) getIntent().getSerializableExtra("history");

        // A parent gets the unmerge button, and any other entry gets the delete button only when
        // its id matches the last history's. So only the most recent entry can be reverted, and
        // other entries show neither button.
        if(history.getType() == History.TYPE_PARENT){
            titleBar.showUnmergeButton();
        }else if (history.getId() == DataManager.getLastHistory().getId()){
            titleBar.showDeleteButton();
        }
    }

    @Override
    public void refreshPage() {
        // A single placeholder tag stands in for an empty or null tag list.
        if(history.getTagList() == null || history.getTagList().size()==0){
            tagContainer.setTags("点击添加自定义标签");
        }else{
            tagContainer.setTags(history.getTagList());
        }

        boolean isAmountMask = DataManager.getPreferences().getAssetAmountMask();
        List<Map<String, Object>> historiesData;
        if(history.getType() == History.TYPE_PARENT){
            //when in merged model, only shows history.getChildren()
            historiesData = DataManager.getHistoriesData(history.getChildren(), false, isAmountMask);
            // The click listener is only set for a parent; a single entry's row does nothing when
            // tapped.
            lvHistories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //show properties of history that are clicked instead of its parent
                    int historyId = (int) ((HashMap)parent.getAdapter().getItem(position)).get(AssetsDbHelper.COL_HISTORY_ID);
                    for (History subHistory : history.getChildren()){
                        if(subHistory.getId() == historyId){
                            showAssetDetails(subHistory);
                            break;
                        }
                    }

                }
            });
            //show properties of the first child by default
            showAssetDetails(history.getChildren().get(0));
        }else{
            //when in individual model, only show the history itself, without its children
            historiesData = DataManager.getHistoriesData(Arrays.asList(history), false, isAmountMask);
            showAssetDetails(history);
        }

        // The adapter is rebuilt on every refresh, for example after tags are saved.
        lvHistories.setAdapter(AdapterFactory.getHistoriesAdapter(this, historiesData));
    }

    /**
     * The parameter shadows the field; getAssetItemChange reads the operation of this parameter,
     * kept in shownHistory.
     */
    private void showAssetDetails(History history){
        // This has to be set before the getAssetItemChange calls below, because they read its
        // operation.
        shownHistory = history;
        boolean isAmountMask = DataManager.getPreferences().getAssetAmountMask();
        Asset assetBefore = history.getAssetBefore();
        Asset assetAfter = history.getAssetAfter();

        eiiInvestOrganization.setText(getAssetItemChange(assetBefore, assetAfter, 0));
        eiiInvestProject.setText(getAssetItemChange(assetBefore, assetAfter, 1));
        eiiInvestType.setText(getAssetItemChange(assetBefore, assetAfter, 2));
        eiiInvestRisk.setText(getAssetItemChange(assetBefore, assetAfter, 3));
        // Only the amount fields 4, 8 and 10 pass through maskNumber with the privacy flag; the
        // rest are shown as they are.
        eiiInvestAmount.setText(Utils.maskNumber(getAssetItemChange(assetBefore, assetAfter, 4), isAmountMask));
        eiiInvestStartDate.setText(getAssetItemChange(assetBefore, assetAfter, 5));
        eiiInvestEndDate.setText(getAssetItemChange(assetBefore, assetAfter, 6));
        eiiInvestReturnRateExpected.setText(getAssetItemChange(assetBefore, assetAfter, 7));
        eiiInvestReturnExpected.setText(Utils.maskNumber(getAssetItemChange(assetBefore, assetAfter, 8), isAmountMask));
        eiiInvestReturnRateActual.setText(getAssetItemChange(assetBefore, assetAfter, 9));
        eiiInvestReturnActual.setText(Utils.maskNumber(getAssetItemChange(assetBefore, assetAfter, 10), isAmountMask));
        eiiComments.setText(getAssetItemChange(assetBefore, assetAfter, 11));
    }

    /**
     * Operation 1, or a field that has not changed, shows only the new value. Otherwise the result
     * is "before  -->  after". For example, an amount going from 1000.0 to 1500.0 gives "1000.0
     * -->  1500.0". An added asset, whose before-asset is null, gives just its new values.
     */
    private String getAssetItemChange(Asset assetBefore, Asset assetAfter, int itemId){
        // A null asset gives "", so a missing before-asset never equals a filled after-value and
        // would show as " --> value" if the operation were not an add.
        String itemBefore = getAssetItem(assetBefore, itemId);
        String itemAfter = getAssetItem(assetAfter, itemId);

        if(shownHistory.getOperation() == History.OPERATION_ADD_ASSET || itemBefore.equals(itemAfter)){
            return itemAfter;
        }else{
            return itemBefore+"  -->  "+itemAfter;
        }
    }

    // itemId selects one asset field, in the order shown on the page
    private String getAssetItem(Asset asset, int itemId){
        if(asset == null) return "";

        // These indexes must stay in step with the 0 to 11 passed in showAssetDetails; any other
        // index gives "".
        switch (itemId){
            case 0:
                return asset.getInvestOrganization();
            case 1:
                return asset.getInvestProject();
            case 2:
                return asset.getInvestType();
            case 3:
                return String.valueOf(asset.getInvestRisk());
            case 4:
                return String.valueOf(asset.getInvestAmount());
            case 5:
                return asset.getInvestStartDate();
            case 6:
                return asset.getInvestEndDate();
            case 7:
                // Rates are turned into percentage numbers here, so the list and the fields show
                // the same form.
                return Utils.toPercentageNumber(asset.getInvestReturnRateExpected());
            case 8:
                return String.valueOf(asset.getInvestReturnAmountExpected());
            case 9:
                return Utils.toPercentageNumber(asset.getInvestReturnRateActual());
            case 10:
                return String.valueOf(asset.getInvestReturnActual());
            case 11:
                return asset.getComments();
            default:
                return "";
        }
    }

    public void onClickUnmergeButton(View view){
        // Only the positive button runs onConfirmUnmerge; cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("拆分历史记录")
                .setMessage("确定拆分当前历史记录吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirmUnmerge();
                    }
                })
                .setNegativeButton("取消", null)
                .show();

    }

    public void onConfirmUnmerge(){
        // finish closes the page straight after, so it is never redrawn with the unmerged entry.
        history.restoreChildren();
        Toast.makeText(this, "历史记录已拆分", Toast.LENGTH_SHORT).show();
        finish();
    }


    public void onClickDeleteButton(View view){
        new AlertDialog.Builder(this)
                .setTitle("撤消历史操作")
                .setMessage("确定要撤消本次操作吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirmRevert();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onConfirmRevert(){
        // Only reachable from the delete button, which initData shows just for the most recent
        // entry.
        history.revert();
        Toast.makeText(this, "历史操作已撤消", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void onClickManageTags(){
        LayoutInflater inflater = LayoutInflater.from(this);
        // The dialog has its own tag container, separate from the page's tagContainer, listing
        // every known tag.
        View dialogContent = inflater.inflate(R.layout.dialog_history_tags, null);
        final TagContainerLayout dialogTagContainer = dialogContent.findViewById(R.id.tagContainer);

        // The flags are rebuilt from the entry's saved tags each time, so toggles made in a
        // cancelled dialog are dropped.
        initTagsSelected(history.getTagList());
        updateDialogTagsStatus(dialogTagContainer);

        dialogTagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // position indexes DataManager.getHistoryTagList(), since updateDialogTagsStatus
                // fills the dialog from that list in the same order as tagsSelected.
                tagsSelected.set(position, !tagsSelected.get(position));

                updateDialogTagsStatus(dialogTagContainer);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        new AlertDialog.Builder(this)
                .setTitle("选择标签")
                .setView(dialogContent)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateHistoryTags();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void updateHistoryTags(){
        // The list has to be the same, in the same order, as when initTagsSelected ran, because
        // tagsSelected is read by index. The result keeps the list's order: with tags [A, B, C]
        // and flags [true, false, true] the entry gets [A, C].
        List<String> historyTagList = DataManager.getHistoryTagList();
        List<String> newTagList = new ArrayList<>();

        for(int i=0; i<historyTagList.size(); i++){
            if(tagsSelected.get(i)){
                newTagList.add(historyTagList.get(i));
            }
        }

        history.setTags(newTagList);
        // The tags are saved to the database first, and then refreshPage redraws the page's tags
        // and list.
        history.dbUpdateHistory();
        refreshPage();
    }

    public void initTagsSelected(List<String> tagList){
        tagsSelected = new ArrayList<>();

        List<String> historyTagList = DataManager.getHistoryTagList();
        for(int i=0; i<historyTagList.size(); i++){
            // Tags on the entry that are not in the known list get no flag, so saving from the
            // dialog leaves them out of the new list.
            tagsSelected.add(tagList!=null && tagList.contains(historyTagList.get(i)));
        }
    }

    /**
     * Update the status (selected or not) of tagContainer
     * according to that stored in tagsSelected
     * @param dialogTagContainer
     */
    public void updateDialogTagsStatus(TagContainerLayout dialogTagContainer){

        // Each tag gets one of these two three-color arrays, chosen by its flag.
        int[] backgroundColor = {
                ContextCompat.getColor(this, R.color.colorText),
                ContextCompat.getColor(this, R.color.colorZeroDelta),
                ContextCompat.getColor(this, R.color.colorZeroDelta)
        };

        int[] backgroundColorSelected = {
                ContextCompat.getColor(this, R.color.colorMediumLight),
                ContextCompat.getColor(this, R.color.colorDark),
                ContextCompat.getColor(this, R.color.colorDark)
        };

        List<String> historyTagList = DataManager.getHistoryTagList();
        List<int[]> backgroundColorList = new ArrayList<>();
        for(int i=0; i<historyTagList.size(); i++){
            backgroundColorList.add(tagsSelected.get(i)? backgroundColorSelected : backgroundColor);
        }

        // Passing both lists replaces every tag and its colors, so each toggle redraws the whole
        // dialog container.
        dialogTagContainer.setTags(historyTagList, backgroundColorList);
    }

}
