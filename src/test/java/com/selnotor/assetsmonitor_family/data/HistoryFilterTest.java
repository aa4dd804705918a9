/*
 * Checks DataManager.getHistoriesByFilter, which takes a keyword, a delta condition and a delta
 * value, on history rows written through TestDb. Results are compared as id or delta lists, newest
 * first. In every result a merged parent stands in for its children, and the children never appear
 * on their own.
 */
package com.selnotor.assetsmonitor_family.data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.selnotor.assetsmonitor_family.data.TestDb.at;
import static com.selnotor.assetsmonitor_family.data.TestDb.deltas;
import static com.selnotor.assetsmonitor_family.data.TestDb.ids;
import static com.selnotor.assetsmonitor_family.data.TestDb.snapshot;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HistoryFilterTest {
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
     * Keyword filter only; both delta arguments are null.
     */
    private static List<Integer> byKeyword(String keyword) {
        return ids(DataManager.getHistoriesByFilter(keyword, null, null));
    }

    /**
     * Delta filter only, with a null keyword.
     */
    private static List<Long> byDelta(String condition, String value) {
        return deltas(DataManager.getHistoriesByFilter(null, condition, value));
    }

    /**
     * Loads each child by id, builds a parent History from them and inserts it, returning the
     * parent's id. Building the parent is what marks the children as CHILD, as HistoryTest checks.
     */
    private int merge(int... childIds) {
        History[] children = new History[childIds.length];
        for (int i = 0; i < childIds.length; i++) {
            children[i] = DataManager.getHistory(childIds[i]);
        }
        return helper.insertHistory(new History(Arrays.asList(children)));
    }

    @Test
    public void keywordsMatchAssetAfterForAddAndEditAndAssetBeforeForDelete() {
        int add = TestDb.history(at(2020, 1, 1), 1, 1, History.OPERATION_ADD_ASSET, null, snapshot("招商银行"));
        int edit = TestDb.history(at(2020, 1, 2), 1, 1, History.OPERATION_EDIT_ASSET,
                snapshot("甲银行"), snapshot("乙银行"));
        int delete = TestDb.history(at(2020, 1, 3), 1, 1, History.OPERATION_DELETE_ASSET,
                snapshot("丙银行"), snapshot("丁银行"));
        // An entry with an unknown operation matches no keyword, and it is also absent from the
        // unfiltered list below.
        TestDb.history(at(2020, 1, 4), 1, 1, History.OPERATION_UNKNOWN, snapshot("戊银行"), snapshot("戊银行"));
        int c1 = TestDb.history(at(2020, 1, 5), 1, 1, History.OPERATION_ADD_ASSET, null, snapshot("己银行"));
        int c2 = TestDb.history(at(2020, 1, 6), 1, 1, History.OPERATION_EDIT_ASSET,
                snapshot("庚银行"), snapshot("辛银行"));
        int parent = merge(c1, c2);
        List<Integer> none = Collections.emptyList();

        assertEquals(Arrays.asList(add), byKeyword("招商"));
        assertEquals(Arrays.asList(edit), byKeyword("乙"));
        // For an edit only the snapshot after the change is searched, so the old name does not
        // match. For a delete only the snapshot before is searched, which is why 丁 finds nothing.
        assertEquals(none, byKeyword("甲"));
        assertEquals(Arrays.asList(delete), byKeyword("丙"));
        assertEquals(none, byKeyword("丁"));
        assertEquals(none, byKeyword("戊"));
        // A merged entry is listed once, never its children, when any child matches.
        assertEquals(Arrays.asList(parent), byKeyword("辛"));
        // With no keyword every top-level entry comes back newest first, the parent taking its
        // latest child's time (January 6). The unknown-operation entry is still left out.
        assertEquals(Arrays.asList(parent, delete, edit, add), byKeyword(null));
    }

    @Test
    public void deltaConditionsCutAtTheirBoundaryOnTheParentTotal() {
        Asset asset = snapshot("银行");
        long[] values = {-100, 99, 100, 101};
        for (int i = 0; i < values.length; i++) {
            TestDb.history(at(2020, 1, i + 1), values[i], 0, History.OPERATION_ADD_ASSET, null, asset);
        }
        // Children +300 and -250 give a parent delta of 50.
        int c1 = TestDb.history(at(2020, 2, 1), 300, 0, History.OPERATION_ADD_ASSET, null, asset);
        int c2 = TestDb.history(at(2020, 2, 2), -250, 0, History.OPERATION_ADD_ASSET, null, asset);
        merge(c1, c2);
        // Newest first: the February parent, then the January entries from day 4 back to day 1.
        List<Long> all = Arrays.asList(50L, 101L, 100L, 99L, -100L);

        assertEquals(all, byDelta("全部", "100"));
        // Each condition cuts exactly at 100. The parent is judged on its total of 50, so its +300
        // child never passes 大于 100.
        assertEquals(Arrays.asList(50L, 101L, 99L, -100L), byDelta("不等于", "100"));
        assertEquals(Arrays.asList(101L, 100L), byDelta("大于等于", "100"));
        assertEquals(Arrays.asList(50L, 100L, 99L, -100L), byDelta("小于等于", "100"));
        assertEquals(Arrays.asList(101L), byDelta("大于", "100"));
        assertEquals(Arrays.asList(50L, 99L, -100L), byDelta("小于", "100"));

        // A null condition, a null value or an unrecognised condition string each leave the list
        // unfiltered.
        assertEquals(all, byDelta(null, "100"));
        assertEquals(all, byDelta("大于", null));
        assertEquals(all, byDelta("其它", "100"));
        // An empty value still filters: with 大于 it drops only the -100 entry.
        assertEquals(Arrays.asList(50L, 101L, 100L, 99L), byDelta("大于", ""));
    }
}
