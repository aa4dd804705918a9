/*
 * Exercises DataManager's asset queries, group builders, money helpers and settings summary
 * against a test database that TestDb opens in setUp and closes in tearDown. Most tests first call
 * storeMix, which stores six assets with known end dates, amounts and statuses. Results are
 * compared as id lists through the ids helpers, so list order matters and a null result compares
 * equal to an empty list.
 */
package com.selnotor.assetsmonitor_family.data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.selnotor.assetsmonitor_family.data.AssetTest.daysFromToday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    /**
     * Returned by TestDb.open; used here only to insert assets and a custom group directly.
     */
    private AssetsDbHelper helper;
    /**
     * Filled by storeMix, each holding the id given on insert so that later assertions can compare
     * by id.
     */
    private Asset normalSoon;
    private Asset normalLater;
    private Asset pending;
    private Asset expiredNormal;

    @Before
    public void setUp() {
        helper = TestDb.open();
    }

    @After
    public void tearDown() {
        TestDb.close();
    }

    /**
     * Stores one asset that started 200 days ago and ends endInDays from today, where a negative
     * count means already past. It then copies the database id onto the object. Every other
     * constructor argument is fixed.
     */
    private Asset store(int endInDays, String org, String type, long amount, int status) {
        Asset asset = new Asset(0, daysFromToday(-200), daysFromToday(endInDays), org, "P", type, "中",
                amount, 4.0, 0, 1L, 1L, status, null);
        asset.setId(helper.insertAsset(asset));
        return asset;
    }

    /** Two normal, one pending, one normal-but-expired (read back as pending), one inactive, one unknown. */
    private void storeMix() {
        normalSoon = store(20, "BankA", "理财", 1000, Asset.STATUS_NORMAL);
        normalLater = store(100, "BankB", "基金", 2000, Asset.STATUS_NORMAL);
        pending = store(-5, "BankB", "理财", 4000, Asset.STATUS_PENDING);
        expiredNormal = store(-2, "BankA", "存款", 8000, Asset.STATUS_NORMAL);
        store(50, "BankC", "股票", 16000, Asset.STATUS_INACTIVE);
        store(40, "BankD", "信托", 32000, Asset.STATUS_UNKNOWN);
    }

    /**
     * Maps assets to their ids in list order. A null list yields an empty list rather than
     * failing, so a null result can be compared with an expected empty one.
     */
    private static List<Integer> ids(List<Asset> assets) {
        List<Integer> ids = new ArrayList<>();
        if (assets != null) {
            for (Asset asset : assets) {
                ids.add(asset.getId());
            }
        }
        return ids;
    }

    /**
     * Varargs form, used to write the expected side of an assertion.
     */
    private static List<Integer> ids(Asset... assets) {
        return ids(Arrays.asList(assets));
    }

    @Test
    public void activeAssetsArePendingThenNormalAndLeaveOutOtherStatuses() {
        storeMix();
        // All six assets are returned here, including the inactive and unknown ones that the
        // active queries drop.
        assertEquals(6, DataManager.getAllAssets().size());
        assertEquals(ids(pending, expiredNormal), ids(DataManager.getPendingAssets()));
        assertEquals(ids(normalSoon, normalLater), ids(DataManager.getNormalAssets()));
        // Active is the pending list followed by the normal list, each in the order the two calls
        // above return.
        assertEquals(ids(pending, expiredNormal, normalSoon, normalLater), ids(DataManager.getActiveAssets()));
        // 15000 is 4000 + 8000 + 1000 + 2000; the inactive 16000 and unknown 32000 are left out.
        assertEquals(15000, DataManager.getAllActiveAssetsAmount());
    }

    @Test
    public void systemGroupsUseUpcomingExpiryDaysFromPreferences() {
        storeMix();
        // With 30 days, normalSoon (ends in 20) is upcoming and normalLater (ends in 100) is not.
        // The already-ended pending assets stay out of that group, and so do the inactive (50) and
        // unknown (40) ones.
        DataManager.getPreferences().setUpcomingExpireDays(30);
        List<AssetGroup> groups = DataManager.getSystemAssetGroups();
        assertEquals(3, groups.size());
        assertEquals(AssetGroup.ID_ALL_ASSETS, groups.get(0).getId());
        assertEquals("全部资产", groups.get(0).getName());
        assertEquals(ids(pending, expiredNormal, normalSoon, normalLater), ids(groups.get(0).getAssets()));
        assertEquals(AssetGroup.ID_PENDING_ASSETS, groups.get(1).getId());
        assertEquals("待处理", groups.get(1).getName());
        assertEquals(ids(pending, expiredNormal), ids(groups.get(1).getAssets()));
        assertEquals(AssetGroup.ID_UPCOMING_EXPIRED_ASSETS, groups.get(2).getId());
        assertEquals("即将到期", groups.get(2).getName());
        assertEquals(ids(normalSoon), ids(groups.get(2).getAssets()));

        // Raising the window to 150 brings normalLater in. The second call reflects the new
        // setting, so the groups are not reused from the first call.
        DataManager.getPreferences().setUpcomingExpireDays(150);
        assertEquals(ids(normalSoon, normalLater), ids(DataManager.getSystemAssetGroups().get(2).getAssets()));
    }

    @Test
    public void typeAndOrganisationGroupsFollowFirstAppearanceAmongActiveAssets() {
        storeMix();
        // Active order: pending(理财, BankB), expiredNormal(存款, BankA), normalSoon(理财, BankA), normalLater(基金, BankB)
        List<AssetGroup> types = DataManager.getAssetTypeGroups();
        assertEquals(3, types.size());
        // Type group ids are -1000 plus the position where the type first appears in the active
        // order: 理财 via pending, then 存款, then 基金.
        assertEquals(-1000, types.get(0).getId());
        assertEquals("理财", types.get(0).getName());
        assertEquals(ids(pending, normalSoon), ids(types.get(0).getAssets()));
        assertEquals(-1001, types.get(1).getId());
        assertEquals("存款", types.get(1).getName());
        assertEquals(ids(expiredNormal), ids(types.get(1).getAssets()));
        assertEquals(-1002, types.get(2).getId());
        assertEquals("基金", types.get(2).getName());
        assertEquals(ids(normalLater), ids(types.get(2).getAssets()));

        // Organisation groups are numbered the same way from -2000, and BankB is first because
        // pending is the first active asset. Inactive BankC and unknown BankD get no group.
        List<AssetGroup> orgs = DataManager.getAssetOrganizationGroups();
        assertEquals(2, orgs.size());
        assertEquals(-2000, orgs.get(0).getId());
        assertEquals("BankB", orgs.get(0).getName());
        assertEquals(ids(pending, normalLater), ids(orgs.get(0).getAssets()));
        assertEquals(-2001, orgs.get(1).getId());
        assertEquals("BankA", orgs.get(1).getName());
        assertEquals(ids(expiredNormal, normalSoon), ids(orgs.get(1).getAssets()));
    }

    @Test
    public void getAssetGroupResolvesEachIdRangeAndUnknownIdsToNull() {
        storeMix();
        // A stored custom group is looked up by its database id, apart from the negative system,
        // type and organisation ranges.
        int customId = helper.insertAssetGroup(new AssetGroup(0, "Custom", new ArrayList<>(
                Collections.singletonList(normalSoon))));

        assertEquals("全部资产", DataManager.getAssetGroup(-1).getName());
        assertEquals("待处理", DataManager.getAssetGroup(-2).getName());
        assertEquals("即将到期", DataManager.getAssetGroup(-3).getName());
        assertEquals("理财", DataManager.getAssetGroup(-1000).getName());
        assertEquals("基金", DataManager.getAssetGroup(-1002).getName());
        assertEquals("BankB", DataManager.getAssetGroup(-2000).getName());
        assertEquals("BankA", DataManager.getAssetGroup(-2001).getName());
        AssetGroup custom = DataManager.getAssetGroup(customId);
        assertEquals("Custom", custom.getName());
        assertEquals(ids(normalSoon), ids(custom.getAssets()));

        // Each value sits just outside a range. -4 follows the three system groups. -999 and -1003
        // bound the three type ids, and -1999 and -2002 bound the two organisation ids. The list
        // also covers 0 and the id after the only custom group.
        for (int unknown : new int[]{-4, -999, -1003, -1999, -2002, 0, customId + 1}) {
            assertNull("id " + unknown, DataManager.getAssetGroup(unknown));
        }
    }

    @Test
    public void totalsProfitsAndAnnualisedRate() {
        // These assets are never inserted; the helpers work on the list alone, so only amount and
        // expected rate matter.
        Asset a = new Asset(1, null, null, "O", "P", "T", "R", 100000, 4.0, 0, 0L, 0L, 1, null);
        Asset b = new Asset(2, null, null, "O", "P", "T", "R", 50000, 6.0, 0, 0L, 0L, 1, null);
        List<Asset> both = Arrays.asList(a, b);
        assertEquals(150000, DataManager.getAssetsAmount(both));
        assertEquals(0, DataManager.getAssetsAmount(null));
        // 4% of 100000 is 4000 and 6% of 50000 is 3000, giving 7000 a year.
        assertEquals(7000, DataManager.getProfitPerYear(both));
        assertEquals(0, DataManager.getProfitPerYear(null));
        // 7000 / 150000 as a percentage is 4.6667, so the rate is weighted by amount rather than
        // being the plain mean of 4.0 and 6.0.
        assertEquals(4.6667, DataManager.getAnnualizedReturnRate(both), 1e-4);
        // An empty list gives NaN, while the amount and profit helpers above return 0 for null.
        assertTrue(Double.isNaN(DataManager.getAnnualizedReturnRate(new ArrayList<>())));

        Asset yearly36600 = new Asset(3, null, null, "O", "P", "T", "R", 366000, 10.0, 0, 0L, 0L, 1, null);
        Asset yearly364 = new Asset(4, null, null, "O", "P", "T", "R", 3640, 10.0, 0, 0L, 0L, 1, null);
        // 10% of 366000 is 36600 a year, which comes to 100 a day. 10% of 3640 is 364 a year, less
        // than one a day, and comes out as 0, so the daily figure is truncated to a whole number.
        assertEquals(100, DataManager.getProfitPerDay(Collections.singletonList(yearly36600)));
        assertEquals(0, DataManager.getProfitPerDay(Collections.singletonList(yearly364)));
    }

    @Test
    public void settingsGroup100CountsLeaveOutOtherEntry() {
        // Settings group 100 has four rows, each a map whose setting_status is text. With defaults
        // the organisation count is 6 and the type count is 8. These are one less than the 7
        // organisations and 9 types, each list ending in 其它, that PreferencesTest expects from the
        // defaults. The tag count matches its 7 tags, which have no such entry.
        List<Map<String, Object>> defaults = DataManager.getSettingsData(100);
        assertEquals(4, defaults.size());
        assertEquals("即将到期的天数", defaults.get(0).get("setting_name"));
        assertEquals("90", defaults.get(0).get("setting_status"));
        assertEquals("自定义投资机构", defaults.get(1).get("setting_name"));
        assertEquals("6", defaults.get(1).get("setting_status"));
        assertEquals("自定义资产类型", defaults.get(2).get("setting_name"));
        assertEquals("8", defaults.get(2).get("setting_status"));
        assertEquals("自定义历史标签", defaults.get(3).get("setting_name"));
        assertEquals("7", defaults.get(3).get("setting_status"));

        Preferences preferences = DataManager.getPreferences();
        preferences.setUpcomingExpireDays(45);
        preferences.addAssetOrganization("O'Brien Bank");
        preferences.addAssetType("债券", "低");
        preferences.deleteHistoryTag("取现");
        // Each change shows on the next call: 45 days, one organisation added (6 to 7), one type
        // added (8 to 9) and one tag deleted (7 to 6).
        List<Map<String, Object>> changed = DataManager.getSettingsData(100);
        assertEquals("45", changed.get(0).get("setting_status"));
        assertEquals("7", changed.get(1).get("setting_status"));
        assertEquals("9", changed.get(2).get("setting_status"));
        assertEquals("6", changed.get(3).get("setting_status"));
    }
}
