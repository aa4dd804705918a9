/*
 * Abstract base for each page of the main activity's pager. It holds the page's root view and its
 * owning activity. Subclasses must implement onPageSelected and refreshData, while every button
 * and click handler is empty by default, so a page overrides only the events it handles.
 */
package com.selnotor.assetsmonitor_family.ui.pages;

import android.view.View;

import com.selnotor.assetsmonitor_family.ui.activities.MainActivity;

/** ViewPager中的每个页面 */
public abstract class BasePage {
    /**
     * Root view of the page; subclasses look up their child widgets from it.
     */
    public View view;/** 对应于 res/layout中对应的布局文件*/
    public MainActivity mainActivity;
    public BasePage(MainActivity mainActivity, View rootView){
        this.mainActivity = mainActivity;
        this.view = rootView;
    };

    /** 当页面选中时需要对应的操作 */
    public abstract void onPageSelected();

    /** 响应主Activity中的按钮的点击事件 ＊＊＊＊＊*/
    public void onClickManageAssetGroupsButton(View v){};
    public void onClickSettingsButton(View v){};
    public void onClickLeftDrawerButton(View v){};
    public void onClickAddButton(View v){};
    public void onClickEditButton(View v){};
    public void onClickMergeButton(View v){};
    public void onClickYesButton(View v){};
    public void onClickNoButton(View v){};
    public void onClickSearchButton(View v){};

    /** 响应其它的点击事件 ＊＊＊＊＊*/
    public void onClickTotalAssets(View v){};
    public void onClickChartDetail(View v){};
    public void onClickProfitInfo(View v){};

    /** 刷新数据--用于在其它页面数据改变后使当前页面作相应刷新*/
    public abstract void refreshData();
}
