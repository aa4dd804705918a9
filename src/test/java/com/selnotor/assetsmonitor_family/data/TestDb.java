/*
 * Test fixture. open deletes any earlier "assets.db", builds a version-3 helper, starts
 * DataManager on it and loads its data. It then keeps the helper in a static field that history,
 * setTime and typeInDb use, so open must run before those and close after them. The other members
 * build noon timestamps, inserted assets, unsaved asset snapshots and id or delta lists for
 * assertions.
 */
package com.selnotor.assetsmonitor_family.data;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fixture helper for tests: a fresh database behind DataManager, assets and histories in it.
 */
public final class TestDb {
    private static final String NAME = "assets.db";
    /**
     * Set only by open. Until then it is null, and every method that uses it would throw.
     */
    private static AssetsDbHelper helper;

    public static AssetsDbHelper open() {
        Context app = RuntimeEnvironment.getApplication();
        // Deleting first means rows from an earlier open on the same name do not carry over into
        // the next test.
        app.deleteDatabase(NAME);
        helper = new AssetsDbHelper(app, NAME, null, 3);
        DataManager.start(helper);
        DataManager.loadDataFromDb();
        return helper;
    }

    public static void close() {
        DataManager.stop();
    }

    public static long at(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // Months are 1-based here and converted to Calendar's 0-based field. clear() zeroes
        // milliseconds, so at(2020, 1, 5) is exactly 12:00:00.000 on 5 January 2020 in the default
        // time zone.
        cal.set(year, month - 1, day, 12, 0, 0);
        return cal.getTimeInMillis();
    }

    public static Asset asset(String org, String type, String risk, long amount, double rate, int status) {
        Asset asset = new Asset(0, null, null, org, "项目", type, risk, amount, rate, 0, 1, 1, status, null);
        // Inserts with id 0, then takes the id returned by dbInsertAsset.
        asset.setId(asset.dbInsertAsset());
        return asset;
    }

    public static Asset snapshot(String org) {
        // Built with id 1 and never inserted. It serves only as a before or after asset of a
        // history.
        return new Asset(1, null, null, org, "", "", "", 0, 0, 0, 1, 1, Asset.STATUS_NORMAL, null);
    }

    public static int history(long time, long delta, long total, int operation, Asset before, Asset after) {
        // Returns the id that insertHistory gives the new row.
        return helper.insertHistory(new History(0, History.TYPE_NORMAL, time, delta, total, operation,
                null, null, null, before, after));
    }

    public static void setTime(int historyId, long time) {
        // Writes straight to the table, bypassing DataManager. That is why the flag below tells
        // DataManager the histories changed.
        helper.getWritableDatabase().execSQL("update histories set history_time = ? where history_id = ?",
                new Object[]{time, historyId});
        DataManager.setHistoriesDataChanged(true);
    }

    /** history_type of a row, or -1 when the row is gone. */
    public static int typeInDb(int historyId) {
        Cursor c = helper.getReadableDatabase().rawQuery(
                "select history_type from histories where history_id = ?",
                new String[]{String.valueOf(historyId)});
        // Gives -1 when no row has that id.
        int type = c.moveToNext() ? c.getInt(0) : -1;
        c.close();
        return type;
    }

    public static List<Integer> ids(List<History> histories) {
        List<Integer> ids = new ArrayList<>();
        for (History history : histories) {
            ids.add(history.getId());
        }
        return ids;
    }

    public static List<Long> deltas(List<History> histories) {
        List<Long> deltas = new ArrayList<>();
        for (History history : histories) {
            deltas.add(history.getTotalAssetsDelta());
        }
        return deltas;
    }
}
