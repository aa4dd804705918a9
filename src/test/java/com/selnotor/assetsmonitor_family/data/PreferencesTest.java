/*
 * Tests the Preferences lists and their round trip through the preferences table. Unlike the other
 * test classes here, it builds its own AssetsDbHelper, starts DataManager with it and stops
 * DataManager after each test. Organisations and types always end with 其它 and ignore duplicates,
 * and each type carries a risk level. DataManager.loadPreferencesFromDb fills defaults only for
 * empty categories and writes them back.
 */
package com.selnotor.assetsmonitor_family.data;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private AssetsDbHelper helper;

    @Before
    public void setUp() {
        // DataManager.start makes this helper the database behind every DataManager call below.
        helper = new AssetsDbHelper(RuntimeEnvironment.getApplication(), "assets.db", null, 3);
        DataManager.start(helper);
    }

    @After
    public void tearDown() {
        DataManager.stop();
    }

    /**
     * Reads the largest preference_id. Comparing it before and after a load is how the test sees
     * whether rows were added.
     */
    private long maxPreferenceId() {
        Cursor cursor = helper.rawQuery("select max(preference_id) from preferences");
        cursor.moveToNext();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    @Test
    public void otherIsKeptLastAndDuplicatesAreIgnored() {
        Preferences p = new Preferences();
        // 其它 added first still ends up last, and adding an organisation already present changes
        // nothing.
        p.addAssetOrganization("其它");
        p.addAssetOrganization("招商银行");
        p.addAssetOrganization("工商银行");
        p.addAssetOrganization("招商银行");
        assertEquals(Arrays.asList("招商银行", "工商银行", "其它"), p.getAssetOrganizations());

        p.addAssetType("其它", null);
        p.addAssetType("股票", "高");
        p.addAssetType("股票", "高");
        assertEquals(Arrays.asList("股票", "其它"), p.getAssetTypes());

        // A list that never received 其它 still has it appended at the end.
        Preferences absent = new Preferences();
        absent.addAssetOrganization("建设银行");
        absent.addAssetType("基金", "中");
        assertEquals(Arrays.asList("建设银行", "其它"), absent.getAssetOrganizations());
        assertEquals(Arrays.asList("基金", "其它"), absent.getAssetTypes());

        // Risks and history tags also ignore duplicates but get no 其它 entry.
        p.addAssetRisk("低");
        p.addAssetRisk("低");
        p.addHistoryTag("工资");
        p.addHistoryTag("工资");
        assertEquals(Collections.singletonList("低"), p.getAssetRisks());
        assertEquals(Collections.singletonList("工资"), p.getHistoryTags());
    }

    @Test
    public void typeRiskSurvivesEmptyRiskAndIsDroppedWithTheType() {
        Preferences p = new Preferences();
        p.addAssetType("股票", "高");
        // An empty risk leaves the stored risk as it was, while a non-empty one replaces it.
        p.addAssetType("股票", "");
        assertEquals("高", p.getRiskByType("股票"));
        p.addAssetType("股票", "中");
        assertEquals("中", p.getRiskByType("股票"));

        // Deleting a type drops its risk too, so re-adding it with an empty risk leaves none.
        p.deleteAssetType("股票");
        assertFalse(p.getAssetTypes().contains("股票"));
        assertNull(p.getRiskByType("股票"));
        p.addAssetType("股票", "");
        assertNull(p.getRiskByType("股票"));
    }

    @Test
    public void nonPositiveUpcomingExpireDaysReadAs90() {
        Preferences p = new Preferences();
        // Zero and negative values read back as 90; positive values are kept.
        p.setUpcomingExpireDays(0);
        assertEquals(90, p.getUpcomingExpireDays());
        p.setUpcomingExpireDays(-5);
        assertEquals(90, p.getUpcomingExpireDays());
        p.setUpcomingExpireDays(30);
        assertEquals(30, p.getUpcomingExpireDays());
    }

    @Test
    public void writeThenReadKeepsEveryCategoryAndTheMask() {
        Preferences p = new Preferences();
        p.addAssetOrganization("招商银行");
        p.addAssetType("定期存款", "低");
        p.addAssetType("股票", "高");
        p.addAssetRisk("低");
        p.addAssetRisk("高");
        p.addHistoryTag("奖金");
        p.setUpcomingExpireDays(30);
        // The amount mask is stored along with the lists.
        p.setAssetAmountMask(true);
        helper.writePreferencesToDb(p);

        // Reading back appends 其它 to organisations and types, keeps each type's risk and keeps
        // every list in insertion order.
        Preferences read = helper.readPreferencesFromDb();
        assertTrue(read.getAssetAmountMask());
        assertEquals(30, read.getUpcomingExpireDays());
        assertEquals(Arrays.asList("招商银行", "其它"), read.getAssetOrganizations());
        assertEquals(Arrays.asList("定期存款", "股票", "其它"), read.getAssetTypes());
        assertEquals("低", read.getRiskByType("定期存款"));
        assertEquals("高", read.getRiskByType("股票"));
        assertEquals(Arrays.asList("低", "高"), read.getAssetRisks());
        assertEquals(Collections.singletonList("奖金"), read.getHistoryTags());

        // Toggling flips the mask, and writing again replaces the stored value.
        read.toggleAssetAmountMask();
        helper.writePreferencesToDb(read);
        assertFalse(helper.readPreferencesFromDb().getAssetAmountMask());
    }

    @Test
    public void loadPreferencesFillsDefaultsOnlyForEmptyCategories() {
        // Only two rows are stored. Judging by the results below, the row with 1 becomes an
        // organisation and the row with 3 a risk, so types and tags start empty.
        helper.insertPreference(1, null, null, "我的银行", null, null);
        helper.insertPreference(3, null, null, "极低", null, null);

        DataManager.loadPreferencesFromDb();
        Preferences p = DataManager.getPreferences();
        assertEquals(Arrays.asList("我的银行", "其它"), p.getAssetOrganizations());
        assertEquals(Collections.singletonList("极低"), p.getAssetRisks());
        // Types were empty, so the full default list is used, with 股票 at 高 and 其它 with no risk.
        // Tags likewise get seven defaults.
        assertEquals(Arrays.asList("活期存款", "定期存款", "理财", "保险", "信托", "基金", "股票", "私人借贷", "其它"),
                p.getAssetTypes());
        assertEquals("高", p.getRiskByType("股票"));
        assertNull(p.getRiskByType("其它"));
        assertEquals(7, p.getHistoryTags().size());
        assertTrue(p.getHistoryTags().contains("工资"));

        // The filled defaults were written back.
        Preferences stored = helper.readPreferencesFromDb();
        assertEquals(p.getAssetTypes(), stored.getAssetTypes());
        assertEquals(p.getHistoryTags(), stored.getHistoryTags());
        // Risks were not empty, so the single stored risk is kept and no default risks are added.
        assertEquals(Collections.singletonList("极低"), stored.getAssetRisks());

        // Nothing is empty any more, so a second load does not rewrite the table.
        long lastId = maxPreferenceId();
        DataManager.loadPreferencesFromDb();
        assertEquals(lastId, maxPreferenceId());
        // The organisation list also survives the second load unchanged.
        assertEquals(Arrays.asList("我的银行", "其它"), DataManager.getPreferences().getAssetOrganizations());
    }

    @Test
    public void loadPreferencesOnEmptyTableUsesAllDefaults() {
        // A table with no rows reads back as null rather than as empty Preferences.
        assertNull(helper.readPreferencesFromDb());
        DataManager.loadPreferencesFromDb();
        Preferences p = DataManager.getPreferences();
        // Every category takes its defaults: risks become 低, 中, 高, and the seven default
        // organisations are written back.
        assertEquals(Arrays.asList("低", "中", "高"), p.getAssetRisks());
        assertEquals(p.getAssetOrganizations(), helper.readPreferencesFromDb().getAssetOrganizations());
        assertEquals(7, p.getAssetOrganizations().size());
    }
}
