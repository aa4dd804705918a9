/*
 * Main screen that hosts three tab pages in a ViewPager. onCreate inflates one view per tab and
 * wraps each in a page object. It passes the views and tab titles to MainPagerAdapter and links
 * the TabLayout to the pager. The pages list uses the same index order as the views, so
 * getCurrentPage can map the pager's current item to its page object. Every button click handler
 * forwards to that page, and refreshPage reloads DataManager data only when it is marked as
 * changed. Back moves the task behind others, and destroying the activity stops DataManager.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.ui.adapters.MainPagerAdapter;
import com.selnotor.assetsmonitor_family.ui.pages.BasePage;
import com.selnotor.assetsmonitor_family.ui.pages.HistoryPage;
import com.selnotor.assetsmonitor_family.ui.pages.HomePage;
import com.selnotor.assetsmonitor_family.ui.pages.StatisticsPage;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    ViewPager pager;
    List<BasePage> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize views
        List<View> viewPages = new ArrayList<>();
        // Views are added in tab order: home, history, statistics. The page objects and titles
        // below must keep the same order, or clicks and refreshes reach the wrong page.
        viewPages.add(View.inflate(this, R.layout.tab_page_home, null));
        viewPages.add(View.inflate(this, R.layout.tab_page_history, null));
        viewPages.add(View.inflate(this, R.layout.tab_page_statistics, null));

        // Initialize pages
        pages = new ArrayList<>();
        pages.add(new HomePage(this, viewPages.get(0)));
        pages.add(new HistoryPage(this, viewPages.get(1)));
        pages.add(new StatisticsPage(this, viewPages.get(2)));

        // Initialize tab titles
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add("首页");
        tabTitles.add("历史");
        tabTitles.add("统计");

        // Initialize pager adapter
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(viewPages, tabTitles);
        pager = findViewById(R.id.mainPager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Lets the newly shown page react when it becomes the selected page.
                pages.get(position).onPageSelected();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Link tab to pager
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Takes the tab labels from the adapter that was given tabTitles.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onBackPressed(){
        // The activity is kept alive instead of finished, so DataManager is not stopped and the
        // login screen is not shown again on return.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the DataManager that LoginActivity started.
        DataManager.stop();
    }

    //
    // Inherited Methods
    //

    @Override
    public void refreshPage() {
        // The database is read again only when DataManager reports changed data. The current page
        // refreshes either way.
        if (DataManager.isDataChanged()) {
            DataManager.loadDataFromDb();
        }
        getCurrentPage().refreshData();
    }

    //
    // Page Handlers
    //

    public BasePage getCurrentPage() {
        // The pager position indexes pages directly, which relies on pages matching the adapter's
        // order.
        return pages.get(pager.getCurrentItem());
    }

    //
    // Event Handlers
    //

    public void onClickLeftDrawerButton(View v) {
        // Each of these handlers hands the click to whichever page is showing. That page decides
        // what the button does, since the same handler names serve every tab.
        getCurrentPage().onClickLeftDrawerButton(v);
    }

    public void onClickManageAssetGroupsButton(View v) {
        getCurrentPage().onClickManageAssetGroupsButton(v);
    }

    public void onClickAddButton(View v) {
        getCurrentPage().onClickAddButton(v);
    }

    public void onClickSettingsButton(View v) {
        getCurrentPage().onClickSettingsButton(v);
    }

    public void onClickEditButton(View v) {
        getCurrentPage().onClickEditButton(v);
    }

    public void onClickSearchButton(View v) {
        getCurrentPage().onClickSearchButton(v);
    }

    public void onClickMergeButton(View v) {
        getCurrentPage().onClickMergeButton(v);
    }

    public void onClickYesButton(View v) {
        getCurrentPage().onClickYesButton(v);
    }

    public void onClickNoButton(View v) {
        getCurrentPage().onClickNoButton(v);
    }

    public void onClickTotalAssets(View v) {
        getCurrentPage().onClickTotalAssets(v);
    }

    public void onClickProfitInfo(View v) {
        getCurrentPage().onClickProfitInfo(v);
    }

    public void onClickChartDetail(View v) {
        getCurrentPage().onClickChartDetail(v);
    }
}
