/*
 * Shows the assets of one selected group, with a left drawer of four group lists and a header
 * holding the total amount and one profit figure. refreshData, run each time the page is selected,
 * refills the drawer lists from DataManager and then calls showSelectedAssets, which rebuilds the
 * title, both headers and the asset rows for selectedGroupId. Every backing list is cleared and
 * refilled in place, then its adapter is notified, so the adapters attached once in initControls
 * keep showing current data. Scrolling fades in a fixed copy of the header, tapping the profit
 * text cycles through three measures, and tapping the total toggles the amount mask, where
 * unmasking needs authentication.
 */
package com.selnotor.assetsmonitor_family.ui.pages;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.CallbackInterface;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.Asset;
import com.selnotor.assetsmonitor_family.data.AssetGroup;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.ui.activities.AssetGroupsActivity;
import com.selnotor.assetsmonitor_family.ui.activities.MainActivity;
import com.selnotor.assetsmonitor_family.ui.activities.NewAssetActivity;
import com.selnotor.assetsmonitor_family.ui.activities.SettingsActivity;
import com.selnotor.assetsmonitor_family.ui.adapters.AdapterFactory;
import com.selnotor.assetsmonitor_family.ui.components.TitleBar;
import com.selnotor.assetsmonitor_family.ui.components.UserAuthentication;
import com.selnotor.assetsmonitor_family.ui.listeners.ListenerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资产主页面。
 * 包括左侧抽屉侧边栏。
 */
public class HomePage extends BasePage {

    // common
    private TitleBar titleBar;

    // left drawer
    private DrawerLayout dlLeftDrawer;
    /**
     * The four drawer lists each hold one kind of group, and a click on any row closes the drawer
     * and shows that group's assets.
     */
    private ListView lvSystemAssetGroups;
    private ListView lvAssetTypeGroups;
    private ListView lvAssetOrganizationGroups;
    private ListView lvCustomAssetGroups;

    // assets
    private ListView lvAssets;
    /**
     * Part of the header view added to lvAssets, so these scroll away with the list.
     */
    private TextView tvTotalAssets;
    private TextView tvProfitInfo;
    /**
     * Fixed copy of the header that stays on screen; its two text views always get the same
     * strings as the scrolling header.
     */
    private LinearLayout llHeaderFixed;
    private TextView tvFixHeaderTotalAssets;
    private TextView tvFixHeaderProfitInfo;
    /**
     * Label for the profit measure chosen by profitDisplay, set together with the value in
     * showSelectedAssets.
     */
    private TextView tvProfitInfoPrompt;

    // data
    private List<Map<String, Object>> systemAssetGroupsData;
    /**
     * Backing lists owned by this page and handed to the adapters; they are only changed with
     * clear and addAll, so each adapter keeps the list it was built with.
     */
    private List<Map<String, Object>> assetTypeGroupsData;
    private List<Map<String, Object>> assetOrganizationGroupsData;
    private List<Map<String, Object>> customAssetGroupsData;
    private List<Map<String, Object>> displayingAssetsData;
    /**
     * Group currently shown; showSelectedAssets resets it to ID_ALL_ASSETS when DataManager has no
     * group with this id.
     */
    private int selectedGroupId;
    /**
     * Holds one of the PD_ values; onClickProfitInfo advances it.
     */
    private int profitDisplay;
    private SimpleAdapter lvAssetsAdapter;
    /**
     * The three values are 0, 1 and 2 in a row, which lets (profitDisplay + 1) % 3 cycle through
     * them.
     */
    private final int PD_PROFIT_PER_YEAR = 0;
    private final int PD_PROFIT_PER_DAY = 1;
    private final int PD_ANNUAL_RETURN_RATE = 2;

    /**
     * Only looks up views and attaches empty adapters; no data is loaded until onPageSelected
     * calls refreshData.
     */
    public HomePage(MainActivity activity, View view) {
        super(activity, view);
        initControls();
    }

    private void initControls() {

        // common
        titleBar = view.findViewById(R.id.titleBar);

        // left drawer
        dlLeftDrawer = view.findViewById(R.id.dlLeftDrawer);
        lvSystemAssetGroups = view.findViewById(R.id.lvSystemAssetGroups);
        lvAssetTypeGroups = view.findViewById(R.id.lvAssetTypeGroups);
        lvAssetOrganizationGroups = view.findViewById(R.id.lvAssetOrganizationGroups);
        lvCustomAssetGroups = view.findViewById(R.id.lvCustomAssetGroups);
        lvAssets = view.findViewById(R.id.lvAssets);
        llHeaderFixed = view.findViewById(R.id.llHeaderFixed);

        // data
        profitDisplay = PD_PROFIT_PER_YEAR;
        // The page starts on all assets with yearly profit, the same group the fallback in
        // showSelectedAssets uses.
        selectedGroupId = AssetGroup.ID_ALL_ASSETS;

        // left drawer, system asset groups
        systemAssetGroupsData = new ArrayList<>();
        lvSystemAssetGroups.setAdapter(AdapterFactory.getDrawerAdapter(mainActivity, systemAssetGroupsData));
        lvSystemAssetGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dlLeftDrawer.closeDrawer(Gravity.START);
                // Each drawer row is read as a HashMap whose COL_GROUP_ID entry holds an Integer,
                // unboxed by the cast.
                int groupId = (int) ((HashMap<String, Object>) parent.getAdapter().getItem(position)).get(AssetsDbHelper.COL_GROUP_ID);
                showSelectedAssets(groupId);
            }
        });

        // left drawer, asset type groups
        assetTypeGroupsData = new ArrayList<>();
        lvAssetTypeGroups.setAdapter(AdapterFactory.getDrawerAdapter(mainActivity, assetTypeGroupsData));
        lvAssetTypeGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dlLeftDrawer.closeDrawer(Gravity.START);
                // Same handling as the system group list: close the drawer, read the row's group
                // id, show that group.
                int groupId = (int) ((HashMap<String, Object>) parent.getAdapter().getItem(position)).get(AssetsDbHelper.COL_GROUP_ID);
                showSelectedAssets(groupId);
            }
        });

        // left drawer, asset organization groups
        assetOrganizationGroupsData = new ArrayList<>();
        lvAssetOrganizationGroups.setAdapter(AdapterFactory.getDrawerAdapter(mainActivity, assetOrganizationGroupsData));
        lvAssetOrganizationGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dlLeftDrawer.closeDrawer(Gravity.START);
                int groupId = (int) ((HashMap<String, Object>) parent.getAdapter().getItem(position)).get(AssetsDbHelper.COL_GROUP_ID);
                showSelectedAssets(groupId);
            }
        });

        // left drawer, custom asset groups
        customAssetGroupsData = new ArrayList<>();
        lvCustomAssetGroups.setAdapter(AdapterFactory.getDrawerAdapter(mainActivity, customAssetGroupsData));
        lvCustomAssetGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dlLeftDrawer.closeDrawer(Gravity.START);
                int groupId = (int) ((HashMap<String, Object>) parent.getAdapter().getItem(position)).get(AssetsDbHelper.COL_GROUP_ID);
                showSelectedAssets(groupId);
            }
        });

        // assets, header
        View headerView = LayoutInflater.from(mainActivity).inflate(R.layout.component_home_page_header, null);
        // The header is added before setAdapter, an order older ListView versions require.
        lvAssets.addHeaderView(headerView);
        tvTotalAssets = headerView.findViewById(R.id.tvTotalAssets);
        tvProfitInfo = headerView.findViewById(R.id.tvProfitInfo);
        // The fixed header's views are looked up in the page view, not in headerView.
        tvFixHeaderTotalAssets = view.findViewById(R.id.tvFixHeaderTotalAssets);
        tvFixHeaderProfitInfo = view.findViewById(R.id.tvFixHeaderProfitInfo);
        tvProfitInfoPrompt = view.findViewById(R.id.tvProfitInfoPrompt);

        // assets
        displayingAssetsData = new ArrayList<>();
        // The adapter is kept in a field because, once a header exists, lvAssets.getAdapter()
        // returns a wrapping HeaderViewListAdapter rather than this SimpleAdapter.
        lvAssetsAdapter = AdapterFactory.getAssetsAdapter(mainActivity, displayingAssetsData);
        lvAssets.setAdapter(lvAssetsAdapter);
        lvAssets.setOnItemClickListener(ListenerFactory.getAssetListItemClickListener(mainActivity));
        lvAssets.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing is laid out yet, so there is no child to measure.
                if (view.getChildAt(0) == null) return;
                int vScrollPos = getCurrentScrollPos(view, firstVisibleItem);
                // The fixed header appears once the list has scrolled more than 50dp.
                llHeaderFixed.setVisibility(vScrollPos > dp2px(50) ? View.VISIBLE : View.INVISIBLE);
                // Alpha stays 1.0 up to 130dp and then falls in a straight line to 0.4 at 300dp;
                // at 215dp it is 1.0 - 0.6 × 85/170 = 0.7.
                llHeaderFixed.setAlpha(getAlphaByPos(vScrollPos, dp2px(130), 1.0f, dp2px(300), 0.4f));
            }
        });
    }

    /**
     * Estimates how many pixels the list has scrolled. While the header is the first visible item
     * the answer is minus its top. Otherwise the header is taken as 130dp tall and every row as
     * tall as the first visible child. With firstVisibleItem 3, a child height of 60px and a top
     * of -20px, the result is dp2px(130) + 2 × 60 + 20.
     */
    private int getCurrentScrollPos(AbsListView view, int firstVisibleItem) {
        int vScrollPos;
        View c = view.getChildAt(0);
        if (firstVisibleItem == 0) {
            vScrollPos = -c.getTop();
        } else {
            vScrollPos = dp2px(130) + (firstVisibleItem - 1) * c.getHeight() + (-c.getTop());
        }
        return vScrollPos;
    }

    /**
     * Reloads every time the page is shown, so changes made in other activities appear.
     */
    @Override
    public void onPageSelected() {
        refreshData();
    }

    @Override
    public void refreshData() {
        // The drawer is refilled first, then the assets of the kept selectedGroupId; if that group
        // has gone, showSelectedAssets falls back to all assets.
        updateLeftDrawer();
        showSelectedAssets(selectedGroupId);
    }

    /**
     * All four drawer lists are refreshed in the same three steps: refill the backing list, notify
     * the adapter, then size the ListView. The SimpleAdapter casts rely on the adapters set in
     * initControls being SimpleAdapters.
     */
    private void updateLeftDrawer() {

        // system asset groups in left drawer
        systemAssetGroupsData.clear();
        systemAssetGroupsData.addAll(DataManager.getAssetGroupsData(DataManager.getSystemAssetGroups()));
        ((SimpleAdapter) lvSystemAssetGroups.getAdapter()).notifyDataSetChanged();
        // Sized after the refill, so getCount already gives the new number of rows.
        setListViewHeightBasedOnChildren(lvSystemAssetGroups);

        // asset type groups in left drawer
        assetTypeGroupsData.clear();
        assetTypeGroupsData.addAll(DataManager.getAssetGroupsData(DataManager.getAssetTypeGroups()));
        ((SimpleAdapter) lvAssetTypeGroups.getAdapter()).notifyDataSetChanged();
        setListViewHeightBasedOnChildren(lvAssetTypeGroups);

        // asset organization groups in left drawer
        assetOrganizationGroupsData.clear();
        assetOrganizationGroupsData.addAll(DataManager.getAssetGroupsData(DataManager.getAssetOrganizationGroups()));
        ((SimpleAdapter) lvAssetOrganizationGroups.getAdapter()).notifyDataSetChanged();
        setListViewHeightBasedOnChildren(lvAssetOrganizationGroups);

        // custom asset groups in left drawer
        customAssetGroupsData.clear();
        customAssetGroupsData.addAll(DataManager.getAssetGroupsData(DataManager.getAssetGroups()));
        ((SimpleAdapter) lvCustomAssetGroups.getAdapter()).notifyDataSetChanged();
        setListViewHeightBasedOnChildren(lvCustomAssetGroups);
    }

    // sizes the list to show all rows: 40dp per item plus 10dp
    private void setListViewHeightBasedOnChildren(ListView lv) {
        ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
        // With 3 groups the height is dp2px(40) × 3 + dp2px(10), which is 130dp in pixels.
        layoutParams.height = dp2px(40) * lv.getAdapter().getCount() + dp2px(10);
        lv.setLayoutParams(layoutParams);
    }

    /**
     * Builds the whole assets view for one group: it checks the id, sets the title, picks the
     * assets, fills both headers and refills the rows. The parameter shadows the field, and the
     * field is updated to the checked id.
     */
    private void showSelectedAssets(int selectedGroupId) {
        // An unknown id falls back to all assets; the title line after this relies on
        // getAssetGroup(ID_ALL_ASSETS) never being null.
        if (DataManager.getAssetGroup(selectedGroupId) == null) {
            this.selectedGroupId = AssetGroup.ID_ALL_ASSETS;
        } else {
            this.selectedGroupId = selectedGroupId;
        }
        titleBar.setTitle(DataManager.getAssetGroup(this.selectedGroupId).getNameWithCount());

        List<Asset> displayingAssets;
        // The three system ids are answered by DataManager queries, and any other id uses the
        // group's own asset list.
        switch (this.selectedGroupId) {
            case AssetGroup.ID_ALL_ASSETS:
                displayingAssets = DataManager.getActiveAssets();
                break;
            case AssetGroup.ID_PENDING_ASSETS:
                displayingAssets = DataManager.getPendingAssets();
                break;
            case AssetGroup.ID_UPCOMING_EXPIRED_ASSETS:
                // For upcoming expiries, the window in days comes from the preferences.
                displayingAssets = DataManager.getUpcomingExpiredAssets(DataManager.getPreferences().getUpcomingExpireDays());
                break;
            default:
                displayingAssets = DataManager.getAssetGroup(this.selectedGroupId).getAssets();
                break;
        }

        // The mask flag is passed to the total, the money profit figures and the rows alike.
        boolean amountMask = DataManager.getPreferences().getAssetAmountMask();
        String totalAssets = Utils.toMoneyString(DataManager.getAssetsAmount(displayingAssets), amountMask);
        String profitInfo = "";
        // The prompt is set in the same branch as its value, so the label always matches the
        // figure shown.
        switch (profitDisplay) {
            case PD_PROFIT_PER_YEAR:
                tvProfitInfoPrompt.setText("年化收益");
                profitInfo = Utils.toMoneyString(DataManager.getProfitPerYear(displayingAssets), amountMask);
                break;
            case PD_PROFIT_PER_DAY:
                tvProfitInfoPrompt.setText("日均收益");
                profitInfo = Utils.toMoneyString(DataManager.getProfitPerDay(displayingAssets), amountMask);
                break;
            case PD_ANNUAL_RETURN_RATE:
                tvProfitInfoPrompt.setText("年化收益率");
                // The return rate is formatted as a percentage with 2 decimals and gets no mask
                // flag.
                profitInfo = Utils.toRoundedPercentage(DataManager.getAnnualizedReturnRate(displayingAssets), 2);
                break;
        }

        tvTotalAssets.setText(totalAssets);
        tvProfitInfo.setText(profitInfo);
        tvFixHeaderTotalAssets.setText(totalAssets);
        tvFixHeaderProfitInfo.setText(profitInfo);

        // Refilled in place and then notified, because the adapter holds this list.
        displayingAssetsData.clear();
        displayingAssetsData.addAll(DataManager.getAssetsData(displayingAssets, amountMask));
        lvAssetsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickLeftDrawerButton(View v) {
        // A single button both opens and closes the drawer, depending on its current state.
        if (dlLeftDrawer.isDrawerOpen(Gravity.START)) {
            dlLeftDrawer.closeDrawer(Gravity.START);
        } else {
            dlLeftDrawer.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onClickManageAssetGroupsButton(View v) {
        Intent intent = new Intent(mainActivity, AssetGroupsActivity.class);
        mainActivity.startActivity(intent);
    }

    @Override
    public void onClickAddButton(View v) {
        Intent intent = new Intent(mainActivity, NewAssetActivity.class);
        mainActivity.startActivity(intent);
    }

    @Override
    public void onClickSettingsButton(View v) {
        Intent intent = new Intent(mainActivity, SettingsActivity.class);
        // The "page" extra tells SettingsActivity to open its main settings page.
        intent.putExtra("page", SettingsActivity.PAGE_MAIN_SETTINGS);
        mainActivity.startActivity(intent);
    }

    @Override
    public void onClickTotalAssets(View v) {
        // Masking happens at once, but unmasking opens an authentication dialog and toggles only
        // when the callback's what is greater than 0.
        boolean amountMask = DataManager.getPreferences().getAssetAmountMask();
        if (!amountMask) {
            toggleAssetAmountMask();
        } else {
            UserAuthentication.showAuthenticationDialog(mainActivity, new CallbackInterface() {
                @Override
                public void callBack(int what, String obj) {
                    if (what > 0) {
                        toggleAssetAmountMask();
                    }
                }
            });
        }
    }

    /**
     * Flips the flag in memory, writes the preferences to the database, then redraws so the
     * headers and rows use the new mask.
     */
    private void toggleAssetAmountMask() {
        DataManager.getPreferences().toggleAssetAmountMask();
        DataManager.getAssetsDbHelper().writePreferencesToDb(DataManager.getPreferences());
        showSelectedAssets(selectedGroupId);
    }

    @Override
    public void onClickProfitInfo(View v) {
        // Cycles 0 → 1 → 2 → 0 (yearly profit, daily profit, return rate) and redraws with the
        // same group.
        profitDisplay = (profitDisplay + 1) % 3;
        showSelectedAssets(selectedGroupId);
    }

    /**
     * Converts by delegating to the activity, which also serves the scroll and height code above.
     */
    public int dp2px(int dp) {
        return mainActivity.dp2px(dp);
    }

    /**
     * Clamped linear interpolation: before startPos it returns startAlpha, past endPos it returns
     * endAlpha, and between them it moves in proportion to the distance travelled from startPos.
     */
    private float getAlphaByPos(int vScrollPos, int startPos, float startAlpha, int endPos, float endAlpha) {
        float alpha = startAlpha;
        if (vScrollPos < startPos) {
            alpha = startAlpha;
        } else if (vScrollPos > endPos) {
            alpha = endAlpha;
        } else {
            alpha = startAlpha + (endAlpha - startAlpha) * ((float) (vScrollPos - startPos) / (float) (endPos - startPos));
        }
        return alpha;
    }
}
