/*
 * Checks that AssetsDbHelper, opened at version 3 over a database written in an older schema,
 * gives the histories table a history_tags column, keeps every existing row, and, from version 1,
 * also creates the groups table. createOldDatabase writes the old file directly with
 * SQLiteDatabase. It reuses the helper's own CREATE statements with the tags column cut out,
 * inserts four history rows and stamps a version. Opening a helper on the same name then runs the
 * upgrade. A second helper on "fresh.db" gives the column layout of a newly created database to
 * compare against. Every helper goes into a list so that tearDown can close it.
 */
package com.selnotor.assetsmonitor_family.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SchemaUpgradeTest {
    /**
     * createOldDatabase resolves "assets.db" through this context's database path, and open later
     * passes the same name to the helper, so both reach one file.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<AssetsDbHelper> helpers = new ArrayList<>();

    @After
    public void tearDown() {
        for (AssetsDbHelper helper : helpers) {
            helper.close();
        }
    }

    private AssetsDbHelper open(String name) {
        // Version 3 is the target. The tests expect a file stamped 1 or 2 to come out at version 3
        // once the helper has opened it.
        AssetsDbHelper helper = new AssetsDbHelper(context, name, null, 3);
        helpers.add(helper);
        return helper;
    }

    /**
     * Lists exactly the columns the inserts fill. The old table has no history_tags, so naming it
     * in an insert would fail.
     */
    private static final String OLD_HISTORY_COLUMNS =
            "history_id, history_type, history_time, history_total_assets_delta, history_total_assets_amount, "
                    + "history_operation, history_comments, history_children, history_asset_after_id, "
                    + "history_asset_after_organization, history_asset_after_amount, "
                    + "history_asset_after_return_rate_expected";

    // An old-schema database: histories has no history_tags column.
    private void createOldDatabase(int version, boolean withGroups) {
        File file = context.getDatabasePath("assets.db");
        // The database directory may not exist yet, and openOrCreateDatabase cannot create a file
        // in a missing directory.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(AssetsDbHelper.STMT_CREATE_USER_TABLE);
        db.execSQL(AssetsDbHelper.STMT_CREATE_PREFERENCES_TABLE);
        db.execSQL(AssetsDbHelper.STMT_CREATE_ASSETS_TABLE);
        if (withGroups) {
            db.execSQL(AssetsDbHelper.STMT_CREATE_GROUPS_TABLE);
        }
        // Builds the old table by deleting the exact text "history_tags text, " from the current
        // statement. If that text ever changes, replace removes nothing, the old table already has
        // the column, and the upgrade path goes untested.
        String oldHistories = AssetsDbHelper.STMT_CREATE_HISTORIES_TABLE
                .replace(AssetsDbHelper.COL_HISTORY_TAGS + " text, ", "");
        db.execSQL(oldHistories);
        String insert = "insert into histories(" + OLD_HISTORY_COLUMNS + ") values ";
        // Ids have gaps (3, 5, 7, 9), so queryLastHistoryId must give 9 only if ids are copied
        // unchanged. Rows 5 and 7 have type 2 and are named as children of row 9 (type 1) through
        // its "5,7" string.
        db.execSQL(insert + "(3, 0, 1000, 500, 500, 1, 'first', null, 11, '招商银行', 500, 2.5)");
        db.execSQL(insert + "(5, 2, 2000, 300, 800, 1, 'child a', null, 12, '工商银行', 300, 3.0)");
        db.execSQL(insert + "(7, 2, 3000, -100, 700, 2, 'child b', null, 12, '工商银行', 200, 3.5)");
        db.execSQL(insert + "(9, 1, 3000, 200, 700, 0, 'merged', '5,7', null, null, null, null)");
        // Sets the SQLite user_version that the helper compares with 3 to choose its upgrade
        // steps.
        db.setVersion(version);
        db.close();
    }

    private static List<String> columns(AssetsDbHelper helper, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = helper.rawQuery("pragma table_info(" + table + ")");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }

    private static long count(AssetsDbHelper helper, String sql) {
        Cursor cursor = helper.rawQuery(sql);
        // Assumes a first row exists, which holds for the count(*) queries passed in.
        cursor.moveToNext();
        long value = cursor.getLong(0);
        cursor.close();
        return value;
    }

    /**
     * Returns null when the id is absent, so callers assert non-null before using it.
     */
    private static History byId(List<History> histories, int id) {
        for (History history : histories) {
            if (history.getId() == id) return history;
        }
        return null;
    }

    private static void assertHistoriesSurvived(AssetsDbHelper helper) {
        // All four rows survive. The new column is null in each of them, and the upgrade's
        // tmp_histories table must no longer exist.
        assertEquals(4, count(helper, "select count(*) from histories"));
        assertEquals(0, count(helper, "select count(*) from histories where history_tags is not null"));
        assertEquals(0, count(helper, "select count(*) from sqlite_master where name = 'tmp_histories'"));
        assertEquals(9, helper.queryLastHistoryId());

        List<History> histories = helper.readHistoriesFromDb();
        // Only rows 3 and 9 come back at top level. The type-2 rows 5 and 7 are reached through
        // the merged history's children.
        assertEquals(2, histories.size());
        History first = byId(histories, 3);
        assertNotNull(first);
        assertEquals(0, first.getType());
        assertEquals(500, first.getTotalAssetsDelta());
        assertEquals("first", first.getComments());
        assertNull(first.getTags());
        assertEquals(11, first.getAssetAfter().getId());
        assertEquals("招商银行", first.getAssetAfter().getInvestOrganization());
        assertEquals(2.5, first.getAssetAfter().getInvestReturnRateExpected(), 1e-6);

        History merged = byId(histories, 9);
        assertNotNull(merged);
        assertEquals(1, merged.getType());
        assertEquals(200, merged.getTotalAssetsDelta());
        assertEquals("5,7", merged.getChildrenString());
        // Index 1 is row 7, because children follow the order of the "5,7" string.
        History childB = merged.getChildren().get(1);
        assertEquals(-100, childB.getTotalAssetsDelta());
        assertEquals("child b", childB.getComments());
        assertEquals(200, childB.getAssetAfter().getInvestAmount());
        assertNull(childB.getTags());
    }

    @Test
    public void version2HistoriesAreCopiedIntoTheTableWithTags() {
        createOldDatabase(2, true);
        AssetsDbHelper helper = open("assets.db");
        AssetsDbHelper fresh = open("fresh.db");

        List<String> upgraded = columns(helper, "histories");
        assertTrue(upgraded.contains("history_tags"));
        // Equal lists mean the upgraded table has the same columns in the same order as one
        // created fresh.
        assertEquals(columns(fresh, "histories"), upgraded);
        assertEquals(3, helper.getReadableDatabase().getVersion());
        assertHistoriesSurvived(helper);
    }

    @Test
    public void version1DatabaseAlsoGainsTheGroupsTable() {
        // A version 1 file lacks the groups table altogether, so the upgrade must create it as
        // well as migrate histories.
        createOldDatabase(1, false);
        AssetsDbHelper helper = open("assets.db");
        AssetsDbHelper fresh = open("fresh.db");

        assertEquals(columns(fresh, "groups"), columns(helper, "groups"));
        assertEquals(columns(fresh, "histories"), columns(helper, "histories"));
        assertHistoriesSurvived(helper);
    }
}
