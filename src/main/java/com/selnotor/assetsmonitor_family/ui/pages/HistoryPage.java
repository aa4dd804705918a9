/*
 * History tab page that lists filtered history records and lets the user tick several of them and
 * merge them into one. setPageStatus drives the page: it stores the mode, switches the title-bar
 * buttons, rebuilds the shared data list from DataManager using the saved search filter, clears
 * the selection and notifies the adapter. The merge button enters edit mode, the yes button
 * inserts a merged record when at least two rows are ticked, and the no button returns to display.
 * The search dialog saves new filter values and then reloads the list through the same path.
 */
package com.selnotor.assetsmonitor_family.ui.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.ActionResult;
import com.selnotor.assetsmonitor_family.common.CallbackInterface;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.History;
import com.selnotor.assetsmonitor_family.ui.activities.MainActivity;
import com.selnotor.assetsmonitor_family.ui.adapters.AdapterFactory;
import com.selnotor.assetsmonitor_family.ui.adapters.CheckBoxListAdapter;
import com.selnotor.assetsmonitor_family.ui.adapters.HistoryListAdapter;
import com.selnotor.assetsmonitor_family.ui.components.EditableInfoItem;
import com.selnotor.assetsmonitor_family.ui.components.TitleBar;
import com.selnotor.assetsmonitor_family.ui.components.TouchEffectImageButton;
import com.selnotor.assetsmonitor_family.ui.listeners.ListenerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** “历史”Tab页 */
public class HistoryPage extends BasePage {
    /**
     * Display mode shows the search and merge buttons, while edit mode shows yes/no and builds
     * rows with checkboxes.
     */
    private final int PAGE_STATUS_DISPLAY = 0;
    private final int PAGE_STATUS_EDIT = 1;

    ListView lvHistories;
    /**
     * The adapter holds this same list instance, so reloads must clear it and refill it in place,
     * since assigning a new list would leave the adapter showing old data.
     */
    List<Map<String,Object>> historiesData; // SimpleAdapter数据源
    TitleBar titleBar;
    int pageStatus = PAGE_STATUS_DISPLAY;

    /**
     * The filter fields start as null, are passed to the filter as they are, and persist so that
     * the search dialog reopens prefilled.
     */
    String searchKeyWords; // 上一次搜索所用到的关键字
    String searchDeltaRange; // 上一次搜索所用到的搜索条件：金额大于、小于等
    String searchDeltaValue; // 上一次搜索所用到的搜索条件：金额大小

    public HistoryPage(final MainActivity mainActivity, View  view){
        super(mainActivity, view);

        titleBar = view.findViewById(R.id.titleBar);
        lvHistories = view.findViewById(R.id.lvHistories);
        historiesData = new ArrayList<>();

        // Later code casts the same adapter to CheckBoxListAdapter and SimpleAdapter, so the
        // factory's result has to be all three types.
        final HistoryListAdapter adapter = (HistoryListAdapter)AdapterFactory.getHistoriesAdapter(mainActivity,historiesData);
        // 适配器响应回调
        adapter.setCallbackOnClickCheckBox(new CallbackInterface() {
            @Override
            public void callBack(int result, String extra) {
                // 更新标题栏合计数
                List<History> checkedHistories = adapter.getSelectedHistories();
                String prompt = "选择项目进行合并";
                // Example: two ticked records with deltas 1500 and -300 give totalDelta 1200 and
                // the prompt "已选2项/" followed by Utils.toMoneyDeltaString(1200). With no ticks,
                // the default prompt stays.
                if(null != checkedHistories && 0 != checkedHistories.size()){
                    long totalDelta = 0;
                    for(History h : checkedHistories){
                        totalDelta += h.getTotalAssetsDelta();
                    }
                    prompt = "已选"+checkedHistories.size()+"项/"+ Utils.toMoneyDeltaString(totalDelta);
                }

                titleBar.setPrompt(prompt);
            }
        });
        lvHistories.setAdapter(adapter);

        // 事件
        lvHistories.setOnItemClickListener(ListenerFactory.getHistoryListItemClickListener(mainActivity));
    }

    /**
     * Switching to this tab always returns it to display mode and reloads it, which drops any
     * pending merge selection.
     */
    public void onPageSelected(){
        setPageStatus(PAGE_STATUS_DISPLAY);
    };

    @Override
    public void onClickMergeButton(View v) {
        setPageStatus(PAGE_STATUS_EDIT);

        Toast.makeText(mainActivity,"选择项目进行合并",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClickYesButton(View v) {
        List<History> historyList = ((HistoryListAdapter)(lvHistories.getAdapter())).getSelectedHistories();
        // With fewer than two ticks an error message is shown and the page stays in edit mode, so
        // the user can keep selecting.
        if(historyList.size() >= 2) {
            History historyMerged = new History(historyList);
            // 写入数据库中
            historyMerged.dbInsertHistory();
            // 更新界面
            Toast.makeText(mainActivity, "操作历史已合并", Toast.LENGTH_SHORT).show();
           // Going back to display mode reloads the list from DataManager and clears the ticks.
           setPageStatus(PAGE_STATUS_DISPLAY);
        }else{
            new ActionResult(mainActivity, ActionResult.MERGE_HISTORY_INVALID).showMsg();
        }
    }
    @Override
    public void onClickNoButton(View v) {
        setPageStatus(PAGE_STATUS_DISPLAY);
    }

    /** 点击搜索按钮--打开搜索对话框*/
    @Override
    public void onClickSearchButton(View v) {
        View viewContent = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_history_search,null);// 根据布局文件获取view
        final EditableInfoItem eiiKeyWords = viewContent.findViewById(R.id.eiiKeyWords);
        final EditableInfoItem eiiDeltaRange = viewContent.findViewById(R.id.eiiDeltaRange);
        final EditableInfoItem eiiDeltaValue = viewContent.findViewById(R.id.eiiDeltaValue);
        TouchEffectImageButton btnClearInput = viewContent.findViewById(R.id.btnClearInput);
        // 显示上一次设置的搜索条件
        eiiKeyWords.setText(searchKeyWords);
        // The text of the chosen option is what gets stored as searchDeltaRange and passed to the
        // filter.
        eiiDeltaRange.setSpinnerValues(new ArrayList<String>(Arrays.asList("全部","不等于","大于等于","小于等于","大于","小于")));
        eiiDeltaRange.setText(searchDeltaRange);
        eiiDeltaValue.setText(searchDeltaValue);

        btnClearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the keyword field is cleared; the range and value inputs keep their
                // contents.
                eiiKeyWords.setText("");
            }
        });

        new AlertDialog.Builder(mainActivity).setTitle("在历史记录中搜索").setView(viewContent)// 设置对话框布局
                .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 设置搜索过滤条件并刷新数据
                setSearchFilter(eiiKeyWords.getInput(), eiiDeltaRange.getInput(), eiiDeltaValue.getInput());
            }
        }).setNegativeButton("取消", null).show();

        // Focus is requested after show(), which puts the cursor in the keyword field.
        eiiKeyWords.requestFocus();
    }

    /** 设置搜索关键字和条件（供外部调用）*/
    public void setSearchFilter(String searchKeyWords, String searchDeltaRange, String searchDeltaValue){
        this.searchKeyWords = searchKeyWords;
        this.searchDeltaRange = searchDeltaRange;
        this.searchDeltaValue = searchDeltaValue;
        // 刷新显示
        setPageStatus(PAGE_STATUS_DISPLAY);
    }

    /** 刷新数据--用于在其它页面数据改变后使当前页面作相应刷新*/
    public void refreshData(){
        // Refreshing is skipped in edit mode, because setPageStatus would clear the user's current
        // ticks.
        if(pageStatus == PAGE_STATUS_DISPLAY){
            setPageStatus(PAGE_STATUS_DISPLAY);
        }
    }

    private void setPageStatus(int status){
        this.pageStatus = status;

        // 更新Title Bar
        switch (pageStatus) {
            case PAGE_STATUS_DISPLAY:
                titleBar.showSearchMergeButtons();
                titleBar.setPrompt("");
                break;
            case PAGE_STATUS_EDIT:
                titleBar.showYesNoButtons();
                titleBar.setPrompt("合并历史记录");
                break;
        }

        // 更新数据源
        historiesData.clear();
        // The second argument is true only in edit mode, which requests checkbox rows, and the
        // amount mask comes from the stored preferences.
        historiesData.addAll(DataManager.getHistoriesData(
                DataManager.getHistoriesByFilter(searchKeyWords, searchDeltaRange, searchDeltaValue),
                pageStatus != PAGE_STATUS_DISPLAY, DataManager.getPreferences().getAssetAmountMask()));
        ((CheckBoxListAdapter)lvHistories.getAdapter()).clearSelectedItems(); // 清除选中项
        ((SimpleAdapter)lvHistories.getAdapter()).notifyDataSetChanged();
    }
}
