/*
 * Keeps the app's working copy of user, preferences, assets, asset groups and histories in static
 * fields, read through an AssetsDbHelper and turned into the lists and row maps the screens show.
 * Each cached list has a changed flag. A getter reloads its list from the database, or rebuilds
 * month and annual reports from histories, only while that flag is set, then clears the flag.
 * Raising the assets flag also raises the asset-groups flag, and raising the histories flag raises
 * both report flags. start() sets the helper the loaders call, and stop() closes it and drops
 * every cache.
 */
package com.selnotor.assetsmonitor_family.data;

import android.os.Environment;
import android.support.annotation.Nullable;

import com.selnotor.assetsmonitor_family.common.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager {
    /**
     * Filled only by loadPreferencesFromDb or setPreferences. getPreferences() never reloads it,
     * so callers such as getSystemAssetGroups and getSettingsData dereference null until
     * preferences have been loaded.
     */
    private static Preferences preferences;
    private static User user;
    /**
     * These cached lists are returned directly by their getters, so callers share the live objects
     * and see them emptied when stop() clears them.
     */
    private static List<Asset> assets;
    private static List<AssetGroup> assetGroups;
    private static List<History> histories;
    private static List<MonthReport> monthReports;
    private static List<AnnualReport> annualReports;

    private static AssetsDbHelper assetsDbHelper;
    /**
     * Set only by start() and stop(); isRunning() is the one reader here.
     */
    private static boolean isRunning = false;
    /**
     * Changed flags start true so the first getter call reads from the database. initData() and
     * stop() set them all back to true.
     */
    private static boolean assetsDataChanged = true;
    private static boolean assetGroupsDataChanged = true;
    private static boolean historiesDataChanged = true;
    private static boolean monthReportsDataChanged = true;
    private static boolean annualReportsDataChanged = true;

    static {
        // Runs once when the class loads, so the lists are empty non-null ArrayLists and every
        // flag is set before start() is called.
        initData();
    }

    public static boolean isRunning(){
        return isRunning;
    }

    public static void start(AssetsDbHelper assetsDbHelper) {
        // start() does not read any data itself. It installs the helper and resets the caches with
        // all flags raised, so the next getter or loadDataFromDb() reads through this helper
        // instead of serving lists from an earlier session.
        setAssetsDbHelper(assetsDbHelper);
        initData();
        isRunning = true;
    }

    public static void stop(){
        // Lists are cleared before being nulled, which empties any list a caller still holds from
        // a getter. Flags go back to true so the next start() reloads everything.
        user = null;
        preferences = null;
        if (assetsDbHelper != null){
            assetsDbHelper.close();
            assetsDbHelper = null;
        }
        if (assets != null){
            assets.clear();
            assets = null;
        }
        if (assetGroups != null){
            assetGroups.clear();
            assetGroups = null;
        }
        if (histories != null){
            histories.clear();
            histories = null;
        }
        if (monthReports != null){
            monthReports.clear();
            monthReports = null;
        }
        if (annualReports != null){
            annualReports.clear();
            annualReports = null;
        }
        assetsDataChanged = true;
        assetGroupsDataChanged = true;
        historiesDataChanged = true;
        monthReportsDataChanged = true;
        annualReportsDataChanged = true;
        isRunning = false;
    }

    /**
     * 从数据库中读取数据到工作内存
     */
    public static void loadDataFromDb() {
        // With no helper nothing loads and the caches keep their current contents. Reports are
        // built last because they are derived from the histories loaded just before them.
        if (assetsDbHelper == null)
            return;
        loadUserFromDb();
        loadPreferencesFromDb();
        loadAssetsFromDb();
        loadAssetGroupsFromDb();
        loadHistoriesFromDb();
        loadMonthReportsFromHistories();
        loadAnnualReportsFromHistories();
    }

    public static void loadUserFromDb() {
        // User has no changed flag, so it is read again on every call, including each getUser().
        setUser(assetsDbHelper.readUserFromDb());
    }

    public static void loadPreferencesFromDb() {
        // Categories the database left empty are filled with defaults. Preferences are written
        // back only when at least one category was filled, so a complete set causes no write.
        setPreferences(assetsDbHelper.readPreferencesFromDb());
        if (loadDefaultPreferencesForEmptyEntries()) // 将默认数据存入数据库
            assetsDbHelper.writePreferencesToDb(getPreferences());
    }

    public static void loadAssetsFromDb() {
        // A cleared flag means the cached list is current. setAssets alone does not touch the
        // flag; setAssetsDataChanged(true) is what forces the next read.
        if (!isAssetsDataChanged())
            return;
        setAssets(assetsDbHelper.readAssetsFromDb());
        // Clearing the assets flag leaves the groups flag alone; the cascade in
        // setAssetsDataChanged runs only for true.
        setAssetsDataChanged(false);
    }

    public static void loadAssetGroupsFromDb() {
        if (!isAssetGroupsDataChanged())
            return;
        setAssetGroups(assetsDbHelper.readAssetGroupsFromDb());
        setAssetGroupsDataChanged(false);
    }

    public static void loadHistoriesFromDb() {
        if (!isHistoriesDataChanged())
            return;
        setHistories(assetsDbHelper.readHistoriesFromDb());
        setHistoriesDataChanged(false);
    }

    public static void loadMonthReportsFromHistories(){
        if (!isMonthReportsDataChanged())
            return;
        // getHistories() first reloads histories if their flag is set. Raising that flag also
        // raises this one, so a rebuild here never works from a stale history list.
        setMonthReports(toMonthReportList(getHistories()));
        setMonthReportsDataChanged(false);
    }

    public static void loadAnnualReportsFromHistories(){
        if (!isAnnualReportsDataChanged())
            return;
        setAnnualReports(toAnnualReportList(getHistories()));
        setAnnualReportsDataChanged(false);
    }

    public static AssetsDbHelper getAssetsDbHelper() {
        return assetsDbHelper;
    }

    public static void setAssetsDbHelper(AssetsDbHelper assetsDbHelper) {
        DataManager.assetsDbHelper = assetsDbHelper;
    }

    public static User getUser() {
        // Every call reloads the user from the database before returning it, unlike the
        // flag-guarded list getters.
        loadUserFromDb();
        return user;
    }

    public static void setUser(User user) {
        DataManager.user = user;
    }

    public static Preferences getPreferences() {
        return preferences;
    }

    public static void setPreferences(Preferences preferences) {
        DataManager.preferences = preferences;
    }

    public static List<Asset> getAllAssets() {
        loadAssetsFromDb();
        // Returns a fresh empty list when the field is null, as after stop() or a null read. That
        // fresh list is not stored, so adding to it does not change the cache. Otherwise the
        // cached list itself is returned.
        return assets == null ? new ArrayList<>() : assets;
    }

    public static void setAssets(List<Asset> assets) {
        DataManager.assets = assets;
    }

    public static List<AssetGroup> getAssetGroups() {
        loadAssetGroupsFromDb();
        return assetGroups == null ? new ArrayList<>() : assetGroups;
    }

    public static List<AssetGroup> getSystemAssetGroups(){
        List<AssetGroup> assetGroups = new ArrayList<>();
        // Built on every call and never cached. The expiring group counts days from the
        // preferences, so preferences must already be loaded.
        assetGroups.add(new AssetGroup(AssetGroup.ID_ALL_ASSETS, "全部资产", getActiveAssets()));
        assetGroups.add(new AssetGroup(AssetGroup.ID_PENDING_ASSETS, "待处理", getPendingAssets()));
        assetGroups.add(new AssetGroup(AssetGroup.ID_UPCOMING_EXPIRED_ASSETS, "即将到期",
                getUpcomingExpiredAssets(getPreferences().getUpcomingExpireDays())));
        return assetGroups;
    }

    public static List<AssetGroup> getAssetTypeGroups(){
        // Collects distinct investment types in first-seen order over active assets, pending ones
        // first, then normal. contains uses equals, so each type string appears once.
        List<String> types = new ArrayList<>();
        List<Asset> activeAssets = getActiveAssets();
        for (int i = 0; i < activeAssets.size(); i ++){
            String type = activeAssets.get(i).getInvestType();
            if (!types.contains(type)){
                types.add(type);
            }
        }

        List<AssetGroup> assetTypesGroups = new ArrayList<>();
        for (int i = 0; i < types.size(); i ++){
            String type = types.get(i);
            // Ids count down from ID_ASSET_TYPE by position: with types seen as A then B, A gets
            // ID_ASSET_TYPE and B gets ID_ASSET_TYPE-1. Ids follow the current asset order, so the
            // same id can name a different type after assets change.
            assetTypesGroups.add(new AssetGroup(AssetGroup.ID_ASSET_TYPE-i, type, getAssetsByType(type)));
        }
        return assetTypesGroups;
    }

    public static List<AssetGroup> getAssetOrganizationGroups(){
        // Same scheme as getAssetTypeGroups, keyed by organization, with ids counting down from
        // ID_ASSET_ORGANIZATION.
        List<String> organizations = new ArrayList<>();
        List<Asset> activeAssets = getActiveAssets();
        for (int i = 0; i < activeAssets.size(); i ++){
            String organization = activeAssets.get(i).getInvestOrganization();
            if (!organizations.contains(organization)){
                organizations.add(organization);
            }
        }

        List<AssetGroup> assetOrganizationGroups = new ArrayList<>();
        for (int i = 0; i < organizations.size(); i ++){
            String organization = organizations.get(i);
            assetOrganizationGroups.add(new AssetGroup(AssetGroup.ID_ASSET_ORGANIZATION-i, organization,
                    getAssetsByOrganization(organization)));
        }
        return assetOrganizationGroups;
    }

    public static AssetGroup getAssetGroup(int id){
        // The checks run in this order, so an id at or below ID_ASSET_ORGANIZATION is looked up
        // among organization groups before the type test is reached. Any other negative id goes to
        // the system groups, and zero or positive ids go to the database groups. Derived groups
        // are rebuilt for each lookup.
        if (id <= AssetGroup.ID_ASSET_ORGANIZATION)
            return findAssetGroupInList(getAssetOrganizationGroups(), id);
        else if (id <= AssetGroup.ID_ASSET_TYPE)
            return findAssetGroupInList(getAssetTypeGroups(), id);
        else if (id < 0)
            return findAssetGroupInList(getSystemAssetGroups(), id);
        else
            return findAssetGroupInList(getAssetGroups(), id);
    }

    private static AssetGroup findAssetGroupInList(List<AssetGroup> assetGroups, int id){
        // A null or empty list gives null. Otherwise the first group with a matching id is
        // returned, and null if none matches.
        if (assetGroups == null || assetGroups.size() == 0)
            return null;
        for (AssetGroup assetGroup : assetGroups){
            if (assetGroup.getId() == id)
                return assetGroup;
        }
        return null;
    }

    public static void setAssetGroups(List<AssetGroup> assetGroups) {
        DataManager.assetGroups = assetGroups;
    }

    public static List<History> getHistories() {
        loadHistoriesFromDb();
        return histories == null ? new ArrayList<>() : histories;
    }

    /**
     * 取得展开的历史记录列表
     */
    public static List<History> getFlattenedHistories() {
        // Each parent is followed directly by its children, one level deep; children's own
        // children are not expanded. Non-parent histories appear once.
        List<History> flattenedHistories = new ArrayList<>();
        List<History> histories = getHistories();
        for (History history : histories){
            flattenedHistories.add(history);
            if (history.getType() == History.TYPE_PARENT)
                flattenedHistories.addAll(history.getChildren());
        }
        return flattenedHistories;
    }

    public static History getLastHistory(){
        History lastHistory = null;
        List<History> histories = getHistories();
        for (History history : histories){
            // Picks the history with the largest id, not the latest time. With equal ids the first
            // one seen stays, and an empty list gives null.
            if (lastHistory == null || lastHistory.getId() < history.getId())
                lastHistory = history;
        }
        return lastHistory;
    }

    public static List<History> getHistoriesByFilter(String keyWords, String deltaConditionType,
                                                     String deltaValue) {
        List<History> historiesByKeyWords = new ArrayList<>();
        List<History> histories = getHistories();
        for (History history : histories) {
            // The delta test uses the top-level history's own total delta, so a parent is judged
            // by its total rather than by its children.
            if (!filterHistoryByDelta(history, deltaConditionType, deltaValue))
                continue;
            if (history.getType() == History.TYPE_PARENT){
                // A parent matches if any child matches the keywords. The break keeps it from
                // being added once per matching child.
                for (History child : history.getChildren())
                {
                    if (filterHistoryByKeyWords(child, keyWords)){
                        historiesByKeyWords.add(history);
                        break;
                    }
                }
            }
            else if (filterHistoryByKeyWords(history, keyWords)){
                historiesByKeyWords.add(history);
            }
        }
        return historiesByKeyWords;
    }

    /**
     * 根据关键字筛选历史记录
     */
    private static boolean filterHistoryByKeyWords(History history, String keyWords){
        // Only add, edit and delete operations can match. Add and edit test the asset after the
        // change, and delete tests the asset before it. Any other operation returns false, so
        // keyword search drops it.
        switch (history.getOperation()){
            case History.OPERATION_ADD_ASSET:
            case History.OPERATION_EDIT_ASSET:
                return history.getAssetAfter().filter(keyWords);
            case History.OPERATION_DELETE_ASSET:
                return history.getAssetBefore().filter(keyWords);
            default:
                return false;
        }
    }

    /**
     * 根据历史记录的金额差额筛选历史记录
     */
    private static boolean filterHistoryByDelta(History history, String conditionType,
                                                String conditionValue) {
        // Either argument being null turns the delta filter off, and every history passes.
        if (conditionType == null || conditionValue == null)
            return true;
        long delta = history.getTotalAssetsDelta();
        // An empty value counts as 0. Non-numeric text makes Integer.valueOf throw
        // NumberFormatException. The long delta is compared against this int.
        int value = conditionValue == null || conditionValue.isEmpty() ? 0 :
                Integer.valueOf(conditionValue);
        // Each case rejects histories outside its range and otherwise breaks to true. For example,
        // "大于" (greater than) with "100" rejects delta 100 and keeps delta 150. A condition type
        // not listed here also passes.
        switch (conditionType) {
            case "全部":
                return true;
            case "不等于":
                if (delta == value)
                    return false;
                break;
            case "大于":
                if (delta <= value)
                    return false;
                break;
            case "大于等于":
                if (delta < value)
                    return false;
                break;
            case "小于":
                if (delta >= value)
                    return false;
                break;
            case "小于等于":
                if (delta > value)
                    return false;
                break;
        }
        return true;
    }

    public static List<History> getHistoriesByDate(String datePart, boolean ignoreZeroDelta) {
        List<History> historiesByDate = new ArrayList<>();
        List<History> histories = getHistories();
        for (History history : histories) {
            // Zero-delta histories are skipped only when ignoreZeroDelta is set.
            if (history.getTotalAssetsDelta() == 0 && ignoreZeroDelta)
                continue;
            // datePart is matched as a plain substring of the month date string with contains.
            if (Utils.toDateStringInMonth(history.getTime()).contains(datePart))
                historiesByDate.add(history);
        }
        return historiesByDate;
    }

    public static List<History> getHistoriesByDate(String datePart) {
        // Defaults to skipping histories whose total delta is zero.
        return getHistoriesByDate(datePart, true);
    }

    public static void setHistories(List<History> histories) {
        DataManager.histories = histories;
    }

    public static void setMonthReports(List<MonthReport> monthReports){
        DataManager.monthReports = monthReports;
    }

    public static List<MonthReport> getMonthReports(){
        loadMonthReportsFromHistories();
        return monthReports == null ? new ArrayList<>() : monthReports;
    }

    public static void setAnnualReports(List<AnnualReport> annualReports){
        DataManager.annualReports = annualReports;
    }

    public static List<AnnualReport> getAnnualReports(){
        loadAnnualReportsFromHistories();
        return annualReports == null ? new ArrayList<>() : annualReports;
    }

    /**
     * 初始化数据
     */
    public static void initData() {
        user = null;
        preferences = null;
        // Fresh empty lists replace the fields rather than clearing them, so lists handed out
        // earlier keep their contents.
        assets = new ArrayList<>();
        assetGroups = new ArrayList<>();
        histories = new ArrayList<>();
        monthReports = new ArrayList<>();
        annualReports = new ArrayList<>();
        // Raising every flag forces each getter to reload or rebuild on its next call.
        setAssetsDataChanged(true);
        setAssetGroupsDataChanged(true);
        setHistoriesDataChanged(true);
        setMonthReportsDataChanged(true);
        setAnnualReportsDataChanged(true);
    }

    public static boolean isDataChanged() {
        // True while any cache still waits for a reload or rebuild.
        return isAssetsDataChanged() || isAssetGroupsDataChanged() || isHistoriesDataChanged()
                || isMonthReportsDataChanged() || isAnnualReportsDataChanged();
    }

    public static boolean isAssetsDataChanged() {
        return assetsDataChanged;
    }

    public static void setAssetsDataChanged(boolean assetsDataChanged) {
        // The cascade goes only from assets to groups, and only when the flag is raised.
        DataManager.assetsDataChanged = assetsDataChanged;
        if (assetsDataChanged) // 资产数据更改会导致资产分组数据更改
            setAssetGroupsDataChanged(true);
    }

    public static boolean isAssetGroupsDataChanged() {
        return assetGroupsDataChanged;
    }

    public static void setAssetGroupsDataChanged(boolean assetGroupsDataChanged) {
        DataManager.assetGroupsDataChanged = assetGroupsDataChanged;
    }

    public static boolean isHistoriesDataChanged() {
        return historiesDataChanged;
    }

    public static void setHistoriesDataChanged(boolean historiesDataChanged) {
        DataManager.historiesDataChanged = historiesDataChanged;
        // The cascade runs only when the flag is raised, so clearing the histories flag leaves
        // both report flags as they were.
        if (historiesDataChanged){ // 历史记录数据更改会导致月报和年报数据更改
            setMonthReportsDataChanged(true);
            setAnnualReportsDataChanged(true);
        }
    }

    public static boolean isMonthReportsDataChanged(){
        return monthReportsDataChanged;
    }

    public static void setMonthReportsDataChanged(boolean monthReportsDataChanged){
        DataManager.monthReportsDataChanged = monthReportsDataChanged;
    }

    /**
     * 将历史记录列表转换为月报列表
     */
    private static List<MonthReport> toMonthReportList(List<History> histories){
        List<MonthReport> monthReports = new ArrayList<>();
        long income = 0;
        long expense = 0;
        History lastHistory = null;
        // Walks from the last index to the first. A report is closed only when the current
        // history's month is after the previous one's, so with a newest-first list the reports
        // come out oldest month first.
        for (int i = histories.size()-1; i >= 0; i --){
            History history = histories.get(i);
            if (lastHistory != null && Utils.toMonth(history.getTime()).after(Utils.toMonth(lastHistory.getTime()))){
                // Example with list [Mar10 +50, Feb20 -30, Feb5 +100]: Feb5 and Feb20 give income
                // 100 and expense -30. At Mar10 the month rises, so a Feb report is added with
                // Feb20's total amount and the sums reset. Mar's +50 then goes into the report
                // added after the loop.
                monthReports.add(new MonthReport(Utils.toDateStringInMonth(lastHistory.getTime()),
                        lastHistory.getTotalAssetsAmount(), income, expense));
                income = 0;
                expense = 0;
            }
            // Positive deltas add to income and negative deltas to expense, so expense is a sum of
            // negatives: -30 and -20 give -50. A zero delta adds to neither.
            income += history.getTotalAssetsDelta() > 0 ? history.getTotalAssetsDelta() : 0;
            expense += history.getTotalAssetsDelta() < 0 ? history.getTotalAssetsDelta() : 0;
            lastHistory = history;
        }
        // The last open month never meets the month-change test, so it is added here. Empty
        // histories give no report.
        if (lastHistory != null){ // 添加最近一个月记录
            monthReports.add(new MonthReport(Utils.toDateStringInMonth(lastHistory.getTime()),
                    lastHistory.getTotalAssetsAmount(), income, expense));
        }
        return monthReports;
    }

    public static boolean isAnnualReportsDataChanged(){
        return annualReportsDataChanged;
    }

    public static void setAnnualReportsDataChanged(boolean annualReportsDataChanged){
        DataManager.annualReportsDataChanged = annualReportsDataChanged;
    }

    /**
     * 将历史记录列表转换为年报列表
     */
    private static List<AnnualReport> toAnnualReportList(List<History> histories){
        List<AnnualReport> annualReports = new ArrayList<>();
        long income = 0;
        long expense = 0;
        History lastHistory = null;
        for (int i = histories.size()-1; i >= 0; i --){
            History history = histories.get(i);
            // Same walk as toMonthReportList, grouped by Utils.toYear and labelled with
            // toDateStringInYear. Each report carries the total amount of the last history seen in
            // that year.
            if (lastHistory != null && Utils.toYear(history.getTime()).after(Utils.toYear(lastHistory.getTime()))){
                annualReports.add(new AnnualReport(Utils.toDateStringInYear(lastHistory.getTime()),
                        lastHistory.getTotalAssetsAmount(), income, expense));
                income = 0;
                expense = 0;
            }
            income += history.getTotalAssetsDelta() > 0 ? history.getTotalAssetsDelta() : 0;
            expense += history.getTotalAssetsDelta() < 0 ? history.getTotalAssetsDelta() : 0;
            lastHistory = history;
        }
        if (lastHistory != null){ // 添加最近一年记录
            annualReports.add(new AnnualReport(Utils.toDateStringInYear(lastHistory.getTime()),
                    lastHistory.getTotalAssetsAmount(), income, expense));
        }
        return annualReports;
    }

    public static List<Asset> getNormalAssets() {
        return getAssetsByStatus(Asset.STATUS_NORMAL);
    }

    public static List<Asset> getPendingAssets() {
        return getAssetsByStatus(Asset.STATUS_PENDING);
    }

    public static List<Asset> getActiveAssets() {
        List<Asset> activeAssets = new ArrayList<>();
        // Pending assets come before normal ones, and assets with any other status are left out.
        // Each call scans the full asset list twice.
        activeAssets.addAll(getPendingAssets());
        activeAssets.addAll(getNormalAssets());
        return activeAssets;
    }

    public static List<Asset> getUpcomingExpiredAssets(int days) {
        List<Asset> upcomingExpiredAssets = new ArrayList<>();
        // Only normal-status assets are checked, so pending assets never appear in the expiring
        // list, whatever their dates.
        List<Asset> assets = getNormalAssets();
        for (Asset asset : assets) {
            if (asset.isUpcomingExpired(days))
                upcomingExpiredAssets.add(asset);
        }
        return upcomingExpiredAssets;
    }

    private static List<Asset> getAssetsByStatus(int status) {
        List<Asset> filteredAssets = new ArrayList<>();
        // Exact status match over all cached assets, keeping their cached order.
        List<Asset> assets = getAllAssets();
        for (Asset asset : assets) {
            if (asset.getStatus() == status)
                filteredAssets.add(asset);
        }
        return filteredAssets;
    }

    public static List<Asset> getAssetsByType(String investType) {
        List<Asset> filteredAssets = new ArrayList<>();
        // Only active assets, pending or normal, are searched. equals makes the match exact and
        // case-sensitive.
        List<Asset> assets = getActiveAssets();
        for (Asset asset : assets) {
            // The getters give "" for a null type, so equals never meets a null. The risk,
            // rate range and organization getters below never give null either.
            if (asset.getInvestType().equals(investType))
                filteredAssets.add(asset);
        }
        return filteredAssets;
    }

    public static List<Asset> getAssetsByRisk(String investRisk) {
        List<Asset> filteredAssets = new ArrayList<>();
        List<Asset> assets = getActiveAssets();
        for (Asset asset : assets) {
            if (asset.getInvestRisk().equals(investRisk))
                filteredAssets.add(asset);
        }
        return filteredAssets;
    }

    public static List<Asset> getAssetsByReturnRateRange(String returnRateRange) {
        List<Asset> filteredAssets = new ArrayList<>();
        List<Asset> assets = getActiveAssets();
        for (Asset asset : assets) {
            if (asset.getReturnRateRange().equals(returnRateRange))
                filteredAssets.add(asset);
        }
        return filteredAssets;
    }

    public static List<Asset> getAssetsByOrganization(String investOrganization) {
        List<Asset> filteredAssets = new ArrayList<>();
        List<Asset> assets = getActiveAssets();
        for (Asset asset : assets) {
            if (asset.getInvestOrganization().equals(investOrganization))
                filteredAssets.add(asset);
        }
        return filteredAssets;
    }

    @Nullable
    public static Asset getAsset(int assetId) {
        // Linear scan of all cached assets, returning the first with the id, or null.
        List<Asset> assets = getAllAssets();
        for (Asset asset : assets) {
            if (asset.getId() == assetId)
                return asset;
        }
        return null;
    }

    public static long getAllActiveAssetsAmount() {
        return getAssetsAmount(getActiveAssets());
    }

    public static long getAssetsAmount(List<Asset> assets) {
        // A null list gives 0; otherwise the invest amounts are summed as a long.
        if (assets == null)
            return 0;
        long totalAmount = 0;
        for (Asset asset : assets) {
            totalAmount += asset.getInvestAmount();
        }
        return totalAmount;
    }

    /**
     * 每日收益=每年收益/365
     */
    public static long getProfitPerDay(List<Asset> assets) {
        // Integer division drops the remainder: a yearly profit of 1000 gives 2 per day.
        return getProfitPerYear(assets) / 365;
    }

    /**
     * 每年收益=各资产每年收益之和
     */
    public static long getProfitPerYear(List<Asset> assets) {
        if (assets == null)
            return 0;
        long totalExpectedProfit = 0;
        for (Asset asset : assets) {
            totalExpectedProfit += asset.getProfitPerYear();
        }
        return totalExpectedProfit;
    }

    /**
     * 平均收益率=每年收益/总金额
     *
     * @return 平均收益率（%）
     */
    public static double getAnnualizedReturnRate(List<Asset> assets) {
        // Float arithmetic, in percent: a yearly profit of 500 over an amount of 10000 gives 5.0.
        // A zero total, such as from an empty or null list, makes the division yield NaN or
        // infinity instead of throwing.
        return getProfitPerYear(assets) * 100f / getAssetsAmount(assets);
    }

    public static List<Map<String, Object>> getAssetsData(List<Asset> assets) {
        // Amounts are shown unmasked.
        return getAssetsData(assets, false);
    }

    public static List<Map<String, Object>> getAssetsData(List<Asset> assets,
                                                          boolean amountMask) {
        List<Map<String, Object>> assetsData = new ArrayList<>();
        if (assets != null) {
            for (Asset asset : assets) {
                // amountMask is passed to each asset's map. A null list gives an empty list.
                assetsData.add(asset.getTableItemMap(amountMask));
            }
        }
        return assetsData;
    }

    public static List<Map<String, Object>> getAssetGroupsData(List<AssetGroup> assetGroups) {
        List<Map<String, Object>> assetGroupsData = new ArrayList<>();
        if (assetGroups != null) {
            for (AssetGroup assetGroup : assetGroups) {
                assetGroupsData.add(assetGroup.getTableItemMap());
            }
        }
        return assetGroupsData;
    }

    public static List<Map<String, Object>> getHistoriesData(List<History> histories,
                                                             boolean checkboxVisible) {
        return getHistoriesData(histories, checkboxVisible, false);
    }

    public static List<Map<String, Object>> getHistoriesData(List<History> histories,
                                                             boolean checkboxVisible,
                                                             boolean amountMask) {
        List<Map<String, Object>> historiesData = new ArrayList<>();
        if (histories != null) {
            for (History history : histories) {
                Map<String, Object> item = history.getTableItemMap(amountMask);
                // Each row map gets the checkbox flag in addition to the item's own keys.
                item.put("checkbox_visible", checkboxVisible);
                historiesData.add(item);
            }
        }
        return historiesData;
    }

    /**
     * 用于生成设置项目列表
     *
     * @param parentSettingId 设置组编号
     */
    public static List<Map<String, Object>> getSettingsData(int parentSettingId) {
        List<Map<String, Object>> settingsData = new ArrayList<>();
        // The id picks a settings screen: 0 is the top level and 100 the custom options. 101 lists
        // organizations, 102 lists types with their risk as status, 103 lists history tags, and
        // 200 the export actions. Any other id gives an empty list.
        switch (parentSettingId) {
            case 0:
                settingsData.add(createSettingEntry("帐户安全"));
                settingsData.add(createSettingEntry("自定义选项"));
                settingsData.add(createSettingEntry("备份/恢复"));
                settingsData.add(createSettingEntry("导出"));
                settingsData.add(createSettingEntry("关于资产管理©"));
                break;
            case 100:
                settingsData.add(createSettingEntry("即将到期的天数",
                        String.valueOf(getPreferences().getUpcomingExpireDays())));
                // Organization and type counts subtract one, in line with cases 101 and 102, which
                // leave out "其它" (other). Tags have no such entry, so their full size is shown.
                settingsData.add(createSettingEntry("自定义投资机构",
                        String.valueOf(getInvestOrganizationList().size()-1)));
                settingsData.add(createSettingEntry("自定义资产类型",
                        String.valueOf(getInvestTypeList().size()-1)));
                settingsData.add(createSettingEntry("自定义历史标签",
                        String.valueOf(getHistoryTagList().size())));
                break;
            case 101:
                for (String organization : getInvestOrganizationList()) {
                    // Exact match on "其它" keeps the catch-all entry out of the editable list.
                    if (!organization.equals("其它"))
                        settingsData.add(createSettingEntry(organization));
                }
                break;
            case 102:
                for (String type : getInvestTypeList()) {
                    if (!type.equals("其它"))
                        settingsData.add(createSettingEntry(type,
                                getPreferences().getRiskByType(type)));
                }
                break;
            case 103:
                for (String tag : getHistoryTagList()) {
                    settingsData.add(createSettingEntry(tag));
                }
                break;
            case 200:
                settingsData.add(createSettingEntry("导出资产数据"));
                settingsData.add(createSettingEntry("导出历史记录"));
                break;
        }
        return settingsData;
    }

    private static Map<String, Object> createSettingEntry(String name) {
        // Status defaults to "" so every entry carries both keys.
        return createSettingEntry(name, "");
    }

    private static Map<String, Object> createSettingEntry(String name, String status) {
        // Each entry is a new map holding only the name and status.
        Map<String, Object> settingEntry = new HashMap<>();
        settingEntry.put("setting_name", name);
        settingEntry.put("setting_status", status);
        return settingEntry;
    }

    @Nullable
    public static History getHistory(int historyId) {
        // Searches only the top-level list, so a child of a parent history is not found by its id.
        List<History> histories = getHistories();
        for (History history : histories) {
            if (history.getId() == historyId)
                return history;
        }
        return null;
    }

    private static boolean loadDefaultPreferencesForEmptyEntries() {
        // Creates empty Preferences when none were read, so the filling below always has an object
        // to work on.
        if (getPreferences() == null)
            setPreferences(new Preferences());
        boolean preferenceChanged = false;
        // Each of the four categories is filled on its own, only when null or empty. A category
        // with even one entry keeps it and gets no defaults.
        if (preferences.getAssetOrganizations() == null || preferences.getAssetOrganizations().size() == 0) {
            preferences.addAssetOrganization("招商银行");
            preferences.addAssetOrganization("工商银行");
            preferences.addAssetOrganization("农业银行");
            preferences.addAssetOrganization("中国银行");
            preferences.addAssetOrganization("建设银行");
            preferences.addAssetOrganization("交通银行");
            preferences.addAssetOrganization("其它");
            preferenceChanged = true;
        }

        if (preferences.getAssetTypes() == null || preferences.getAssetTypes().size() == 0) {
            preferences.addAssetType("活期存款", "低");
            preferences.addAssetType("定期存款", "低");
            preferences.addAssetType("理财", "中");
            preferences.addAssetType("保险", "中");
            preferences.addAssetType("信托", "中");
            preferences.addAssetType("基金", "中");
            preferences.addAssetType("股票", "高");
            preferences.addAssetType("私人借贷", "高");
            // The catch-all type is added with a null risk.
            preferences.addAssetType("其它", null);
            preferenceChanged = true;
        }

        if (preferences.getAssetRisks() == null || preferences.getAssetRisks().size() == 0) {
            preferences.addAssetRisk("低");
            preferences.addAssetRisk("中");
            preferences.addAssetRisk("高");
            preferenceChanged = true;
        }

        if (preferences.getHistoryTags() == null || preferences.getHistoryTags().size() == 0) {
            preferences.addHistoryTag("工资");
            preferences.addHistoryTag("奖金");
            preferences.addHistoryTag("投资收益");
            preferences.addHistoryTag("保险理赔");
            preferences.addHistoryTag("还信用卡");
            preferences.addHistoryTag("还花呗");
            preferences.addHistoryTag("取现");
            preferenceChanged = true;
        }
        // True when any category was filled, which tells loadPreferencesFromDb to write the
        // preferences back.
        return preferenceChanged;
    }

    public static List<String> getInvestOrganizationList(){
        // These read through getPreferences() without loading, so preferences must be loaded
        // first.
        return getPreferences().getAssetOrganizations();
    }

    public static List<String> getInvestRiskList(){
        return getPreferences().getAssetRisks();
    }

    public static List<String> getInvestTypeList(){
        return getPreferences().getAssetTypes();
    }

    public static String getInvestRiskByType(String type){
        return getPreferences().getRiskByType(type);
    }

    public static List<String> getHistoryTagList(){
        return getPreferences().getHistoryTags();
    }

    private static File getStorageDir(String dirName){
        // The folder sits under the external storage root, and mkdirs creates missing parents. The
        // File is returned whether or not mkdirs succeeded.
        File sdcard = Environment.getExternalStorageDirectory();
        File storageDir = new File(sdcard, dirName);
        if (!storageDir.exists())
            storageDir.mkdirs();
        return storageDir;
    }

    public static File getBackupDir(){
        // Backups and exports each use their own fixed folder name under the same root.
        return getStorageDir("AssetsMonitorBackup");
    }

    public static File getExportDir(){
        return getStorageDir("AssetsMonitorExport");
    }
}
