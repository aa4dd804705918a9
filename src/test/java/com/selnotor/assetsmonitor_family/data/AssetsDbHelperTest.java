/*
 * Robolectric tests of AssetsDbHelper against a database that TestDb opens before each test and
 * closes after it. Each test writes objects through the helper or through Asset.dbInsertAsset,
 * reads them back through the helper's list readers and compares them field by field. Quotes,
 * semicolons and percent signs in the text check that values are stored exactly as given, and some
 * checks read raw columns through rawQuery. The tests cover assets, groups and their stored asset
 * ids, the preferences table, the single user row and the total of asset amounts.
 */
package com.selnotor.assetsmonitor_family.data;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selnotor.assetsmonitor_family.data.AssetTest.daysFromToday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AssetsDbHelperTest {
    /**
     * Assigned anew in setUp for every test, and usable only until tearDown closes the database.
     */
    private AssetsDbHelper helper;

    @Before
    public void setUp() {
        helper = TestDb.open();
    }

    @After
    public void tearDown() {
        TestDb.close();
    }

    /**
     * Scans the full list returned by readAssetsFromDb for the id; null means no asset with that
     * id was read back.
     */
    private Asset readAsset(int id) {
        for (Asset asset : helper.readAssetsFromDb()) {
            if (asset.getId() == id) {
                return asset;
            }
        }
        return null;
    }

    /**
     * The same linear scan, over the list from readAssetGroupsFromDb.
     */
    private AssetGroup readGroup(int id) {
        for (AssetGroup group : helper.readAssetGroupsFromDb()) {
            if (group.getId() == id) {
                return group;
            }
        }
        return null;
    }

    /**
     * Returns the first column of the first row as text, and fails the test if the query yields no
     * rows. The cursor is closed in finally, even when the assertion throws.
     */
    private String queryString(String sql) {
        Cursor cursor = helper.rawQuery(sql);
        try {
            assertTrue(cursor.moveToNext());
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores an asset that started 10 days ago and ends in 100 days, so a normal one is not
     * expired. The id returned by dbInsertAsset is recorded on the asset so groups can refer to
     * it.
     */
    private Asset storeAsset(long amount, int status) {
        Asset asset = new Asset(0, daysFromToday(-10), daysFromToday(100), "Org", "P", "T", "低",
                amount, 3.0, 0, 1L, 1L, status, null);
        asset.setId(asset.dbInsertAsset());
        return asset;
    }

    @Test
    public void assetRoundTripKeepsAllFieldsIncludingQuotes() {
        String start = daysFromToday(-30);
        String end = daysFromToday(335);
        // Apostrophes, an ampersand, a semicolon and a percent sign in the text fields, plus
        // millisecond timestamps beyond the int range, must all come back unchanged.
        Asset asset = new Asset(0, start, end, "O'Brien & Sons", "It's 'special'", "理财", "中",
                123456L, 4.5, 789L, 1700000000123L, 1700000999456L, Asset.STATUS_NORMAL, "Don't; 50%");
        int id = helper.insertAsset(asset);
        // insertAsset returns the new row id, which is positive.
        assertTrue(id > 0);

        Asset read = readAsset(id);
        assertNotNull(read);
        assertEquals(start, read.getInvestStartDate());
        assertEquals(end, read.getInvestEndDate());
        assertEquals("O'Brien & Sons", read.getInvestOrganization());
        assertEquals("It's 'special'", read.getInvestProject());
        assertEquals("理财", read.getInvestType());
        assertEquals("中", read.getInvestRisk());
        assertEquals(123456L, read.getInvestAmount());
        assertEquals(4.5, read.getInvestReturnRateExpected(), 0.0);
        assertEquals(789L, read.getInvestReturnActual());
        assertEquals(1700000000123L, read.getCreateTime());
        assertEquals(1700000999456L, read.getEditTime());
        assertEquals(Asset.STATUS_NORMAL, read.getStatus());
        assertEquals("Don't; 50%", read.getComments());

        read.setInvestOrganization("D'Arcy");
        read.setInvestAmount(5000L);
        read.setStatus(Asset.STATUS_INACTIVE);
        // Only three fields change, and the project check below shows that updateAsset rewrites
        // the row without losing the other fields.
        helper.updateAsset(read);
        Asset updated = readAsset(id);
        assertEquals("D'Arcy", updated.getInvestOrganization());
        assertEquals(5000L, updated.getInvestAmount());
        assertEquals(Asset.STATUS_INACTIVE, updated.getStatus());
        assertEquals("It's 'special'", updated.getInvestProject());
    }

    @Test
    public void assetExpectedRateSurvivesRoundTripExactly() {
        // 1,000,000 at 4.35% for 365 days is 43,500 before saving; it must stay so after reading.
        Asset asset = new Asset(0, daysFromToday(10), daysFromToday(375), "Org", "P", "T", "低",
                1000000L, 4.35, 0, 1L, 1L, Asset.STATUS_NORMAL, null);
        // The expected return is checked before saving, so the check after reading has a known
        // value to compare against.
        assertEquals(43500, asset.getInvestReturnAmountExpected());
        Asset read = readAsset(helper.insertAsset(asset));
        assertEquals(43500, read.getInvestReturnAmountExpected());
        assertEquals(4.35, read.getInvestReturnRateExpected(), 1e-9);
    }

    @Test
    public void assetGroupRoundTripStoresIdsAndDropsInactiveAssetsOnRead() {
        Asset a1 = storeAsset(100, Asset.STATUS_NORMAL);
        Asset a2 = storeAsset(200, Asset.STATUS_PENDING);
        Asset inactive = storeAsset(300, Asset.STATUS_INACTIVE);
        AssetGroup group = new AssetGroup(0, "Kid's fund", new ArrayList<>(Arrays.asList(a1, a2, inactive)),
                AssetGroup.STATUS_NORMAL, "O'Brien's");
        // insertAssetGroup returns the new id, but the group object's id must be set by hand
        // before the group can be updated or deleted.
        int id = helper.insertAssetGroup(group);
        group.setId(id);

        // The group_assets column holds the member ids joined by commas in list order, including
        // the inactive member.
        assertEquals(a1.getId() + "," + a2.getId() + "," + inactive.getId(),
                queryString("select group_assets from groups where group_id = " + id));
        AssetGroup read = readGroup(id);
        assertNotNull(read);
        assertEquals("Kid's fund", read.getName());
        assertEquals(AssetGroup.STATUS_NORMAL, read.getStatus());
        assertEquals("O'Brien's", read.getComments());
        // Reading drops the inactive member, leaving two of the three stored ids, in their stored
        // order.
        assertEquals(2, read.getAssets().size());
        assertEquals(a1.getId(), read.getAssets().get(0).getId());
        assertEquals(a2.getId(), read.getAssets().get(1).getId());

        group.setName("Renamed");
        // removeAsset takes an asset id, and the change reaches the database only through
        // updateAssetGroup.
        group.removeAsset(a1.getId());
        helper.updateAssetGroup(group);
        AssetGroup updated = readGroup(id);
        assertEquals("Renamed", updated.getName());
        assertEquals(1, updated.getAssets().size());
        assertEquals(a2.getId(), updated.getAssets().get(0).getId());

        group.setAssets(new ArrayList<>());
        helper.updateAssetGroup(group);
        // A group saved with no assets reads back with a null list, not an empty one.
        assertNull(readGroup(id).getAssets());

        helper.deleteAssetGroup(group);
        assertNull(readGroup(id));
        // This group was the only one, so after the delete the whole list is empty.
        assertTrue(helper.readAssetGroupsFromDb().isEmpty());
    }

    @Test
    public void preferencesRoundTripAndRewriteReplacesWholeTable() {
        Preferences prefs = new Preferences();
        prefs.addAssetOrganization("O'Brien Bank");
        prefs.addAssetOrganization("Bank B");
        prefs.addAssetType("T1", "低");
        // A type can be stored with a null risk, and the risk reads back as null.
        prefs.addAssetType("T2", null);
        prefs.addAssetRisk("低");
        prefs.addAssetRisk("高");
        prefs.addHistoryTag("tag'1");
        prefs.setUpcomingExpireDays(45);
        prefs.setAssetAmountMask(true);
        helper.writePreferencesToDb(prefs);

        Preferences read = helper.readPreferencesFromDb();
        // Reading appends one extra entry after the written organizations and after the written
        // types, while risks and tags come back exactly as written.
        assertEquals(Arrays.asList("O'Brien Bank", "Bank B", "其它"), read.getAssetOrganizations());
        assertEquals(Arrays.asList("T1", "T2", "其它"), read.getAssetTypes());
        assertEquals("低", read.getRiskByType("T1"));
        assertNull(read.getRiskByType("T2"));
        assertEquals(Arrays.asList("低", "高"), read.getAssetRisks());
        assertEquals(Arrays.asList("tag'1"), read.getHistoryTags());
        assertEquals(45, read.getUpcomingExpireDays());
        assertTrue(read.getAssetAmountMask());

        Preferences smaller = new Preferences();
        smaller.addAssetOrganization("Only");
        smaller.addAssetType("T3", "高");
        smaller.addAssetRisk("中");
        smaller.addHistoryTag("t");
        smaller.setUpcomingExpireDays(12);
        // The second write has fewer values and never sets the mask.
        helper.writePreferencesToDb(smaller);

        // Only + 其它, T3 + 其它, one risk, one tag, expire days, mask
        assertEquals("8", queryString("select count(*) from preferences"));
        Preferences reread = helper.readPreferencesFromDb();
        assertEquals(Arrays.asList("Only", "其它"), reread.getAssetOrganizations());
        assertEquals(Arrays.asList("T3", "其它"), reread.getAssetTypes());
        assertEquals("高", reread.getRiskByType("T3"));
        // T1 from the first write is gone and the mask reads false, so the rewrite left no earlier
        // rows behind.
        assertNull(reread.getRiskByType("T1"));
        assertEquals(Arrays.asList("中"), reread.getAssetRisks());
        assertEquals(Arrays.asList("t"), reread.getHistoryTags());
        assertEquals(12, reread.getUpcomingExpireDays());
        assertFalse(reread.getAssetAmountMask());

        helper.deletePreferencesFromDb();
        // After deletePreferencesFromDb, the reader returns null rather than defaults.
        assertNull(helper.readPreferencesFromDb());
    }

    @Test
    public void userInsertReadAndUpdate() {
        // With no user row stored, the reader returns null.
        assertNull(helper.readUserFromDb());
        helper.insertUser(new User(7, "O'Brien", "ob@example.com", "13800000000",
                User.PASSWORD_POLICY_NOT_NULL, "abc'def", 12345L));
        User read = helper.readUserFromDb();
        assertEquals(7, read.getId());
        assertEquals("O'Brien", read.getName());
        assertEquals("ob@example.com", read.getMail());
        assertEquals("13800000000", read.getPhone());
        assertEquals(User.PASSWORD_POLICY_NOT_NULL, read.getPasswordPolicy());
        assertEquals("abc'def", read.getCredential());
        assertEquals(12345L, read.getLastLoginTime());

        // updateUser matches the row by id 7 and overwrites every field, storing null for the
        // phone and the credential.
        helper.updateUser(new User(7, "Li", "li@example.com", null, User.PASSWORD_POLICY_NO_PASSWORD, null, 67890L));
        User updated = helper.readUserFromDb();
        assertEquals(7, updated.getId());
        assertEquals("Li", updated.getName());
        assertEquals("li@example.com", updated.getMail());
        assertNull(updated.getPhone());
        assertEquals(User.PASSWORD_POLICY_NO_PASSWORD, updated.getPasswordPolicy());
        assertNull(updated.getCredential());
        assertEquals(67890L, updated.getLastLoginTime());
    }

    @Test
    public void totalAssetsValueLeavesOutInactiveAssets() {
        // An empty table totals 0.
        assertEquals(0, helper.queryTotalAssetsValue());
        storeAsset(1000, Asset.STATUS_NORMAL);
        storeAsset(2000, Asset.STATUS_PENDING);
        storeAsset(4000, Asset.STATUS_INACTIVE);
        storeAsset(8000, Asset.STATUS_UNKNOWN);
        // Normal, pending and unknown assets count toward the total, 1000 + 2000 + 8000 = 11000,
        // and the inactive 4000 is left out.
        assertEquals(11000, helper.queryTotalAssetsValue());
        // a total past the int range
        storeAsset(3000000000L, Asset.STATUS_NORMAL);
        // 3,000,000,000 exceeds the int maximum of 2,147,483,647, so the sum must be kept as a
        // long: 3,000,000,000 + 11,000 = 3,000,011,000.
        assertEquals(3000011000L, helper.queryTotalAssetsValue());
    }
}
