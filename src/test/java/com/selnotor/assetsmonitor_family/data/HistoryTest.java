/*
 * Tests the History model against a test database. It covers how the delta and running total are
 * worked out when a History is built from asset snapshots, and how merging builds a parent and
 * rewrites the stored types of its entries. It also covers how restoreChildren and revert undo
 * changes, and how entries read back through DataManager. TestDb.history inserts rows with fixed
 * times, deltas and totals, while helper.insertHistory stores a History built in the test.
 * typeInDb reads a row's stored type straight from the database.
 */
package com.selnotor.assetsmonitor_family.data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selnotor.assetsmonitor_family.data.TestDb.at;
import static com.selnotor.assetsmonitor_family.data.TestDb.ids;
import static com.selnotor.assetsmonitor_family.data.TestDb.typeInDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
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
     * Reads one entry back through DataManager; a null result is taken as proof that the row is
     * gone.
     */
    private static History byId(int id) {
        return DataManager.getHistory(id);
    }

    @Test
    public void deltaFollowsOperationAndTotalIsActiveAmountAtConstruction() {
        // Three assets give a known active total: 700 pending, 1000 inactive, 5000 normal.
        TestDb.asset("银行", "理财", "中", 700, 3, Asset.STATUS_PENDING);
        TestDb.asset("银行", "理财", "中", 1000, 3, Asset.STATUS_INACTIVE);
        Asset before = TestDb.asset("银行", "理财", "中", 5000, 3, Asset.STATUS_NORMAL);

        History add = new History(History.OPERATION_ADD_ASSET, null, before);
        // An add takes the full amount of the snapshot after the change as its delta.
        assertEquals(5000, add.getTotalAssetsDelta());
        assertEquals(5700, add.getTotalAssetsAmount());   // pending counts, inactive does not

        Asset after = new Asset(before);
        after.setInvestAmount(8000);
        // The edit is written to the asset table before the History is built, because the total is
        // the active amount read at construction: 700 + 8000 = 8700.
        after.dbUpdateAsset();
        History edit = new History(History.OPERATION_EDIT_ASSET, before, after);
        // 3000 is the after amount minus the before amount, 8000 - 5000.
        assertEquals(3000, edit.getTotalAssetsDelta());
        assertEquals(8700, edit.getTotalAssetsAmount());

        Asset gone = new Asset(after);
        gone.setStatus(Asset.STATUS_INACTIVE);
        gone.dbUpdateAsset();
        History delete = new History(History.OPERATION_DELETE_ASSET, after, gone);
        // A delete takes minus the before amount. With this asset now inactive, only the 700
        // pending asset remains in the total.
        assertEquals(-8000, delete.getTotalAssetsDelta());
        assertEquals(700, delete.getTotalAssetsAmount());

        // Any other operation gives a delta of 0.
        assertEquals(0, new History(History.OPERATION_UNKNOWN, before, after).getTotalAssetsDelta());
    }

    @Test
    public void mergeMakesChildrenDissolvesParentsAndTakesSumAndLatestChild() {
        // Times are out of id order: h1 on the 10th, h3 on the 15th and h2 on the 20th, each with
        // its own stored total.
        int h1 = TestDb.history(at(2020, 1, 10), 3000, 3000, History.OPERATION_ADD_ASSET, null, null);
        int h2 = TestDb.history(at(2020, 1, 20), -1000, 2000, History.OPERATION_ADD_ASSET, null, null);
        int h3 = TestDb.history(at(2020, 1, 15), 500, 2500, History.OPERATION_ADD_ASSET, null, null);

        // The latest child comes first in this list.
        History first = new History(Arrays.asList(byId(h3), byId(h1)));
        assertEquals(History.TYPE_PARENT, first.getType());
        // The delta is the children's sum, 500 + 3000. Time and total come from h3, the latest by
        // time.
        assertEquals(3500, first.getTotalAssetsDelta());
        assertEquals(at(2020, 1, 15), first.getTime());
        assertEquals(2500, first.getTotalAssetsAmount());
        // Children keep the order they were passed in, not time order.
        assertEquals(Arrays.asList(h3, h1), ids(first.getChildren()));
        // Both children are marked CHILD in the database as soon as the parent is constructed,
        // before the parent itself is inserted. h2 is not in the merge and stays NORMAL.
        assertEquals(History.TYPE_CHILD, typeInDb(h3));
        assertEquals(History.TYPE_CHILD, typeInDb(h1));
        assertEquals(History.TYPE_NORMAL, typeInDb(h2));
        int p1 = helper.insertHistory(first);

        // Merging the parent again with h2 (latest, last here); a CHILD entry in the list is skipped.
        History oldParent = byId(p1);
        // Index 1 is h1, which is already one of oldParent's children.
        History child = oldParent.getChildren().get(1);
        History second = new History(Arrays.asList(oldParent, byId(h2), child));
        // oldParent is dissolved into its children h3 and h1, and h2 is appended. The extra h1
        // passed as a CHILD entry is not added a second time.
        assertEquals(Arrays.asList(h3, h1, h2), ids(second.getChildren()));
        // 2500 is the old parent's 3500 plus h2's -1000; time and total now come from h2 on the
        // 20th.
        assertEquals(2500, second.getTotalAssetsDelta());
        assertEquals(at(2020, 1, 20), second.getTime());
        assertEquals(2000, second.getTotalAssetsAmount());
        // -1 is what the restore test also expects for a deleted parent, so building the new
        // parent removed the old one.
        assertEquals(-1, typeInDb(p1));
        assertEquals(History.TYPE_CHILD, typeInDb(h2));
        int p2 = helper.insertHistory(second);

        // Only the newest parent is listed at top level, and its children read back in the order
        // they were merged.
        assertEquals(Arrays.asList(p2), ids(DataManager.getHistories()));
        assertEquals(Arrays.asList(h3, h1, h2), ids(byId(p2).getChildren()));
    }

    @Test
    public void restoreChildrenMakesThemNormalAndDeletesParent() {
        int h1 = TestDb.history(at(2020, 1, 10), 100, 100, History.OPERATION_ADD_ASSET, null, null);
        int h2 = TestDb.history(at(2020, 1, 11), 200, 300, History.OPERATION_ADD_ASSET, null, null);
        int p = helper.insertHistory(new History(Arrays.asList(byId(h1), byId(h2))));

        // Deletes the parent row and sets each child back to NORMAL, so both show up again at top
        // level, newest first.
        byId(p).restoreChildren();

        assertEquals(-1, typeInDb(p));
        assertEquals(History.TYPE_NORMAL, typeInDb(h1));
        assertEquals(History.TYPE_NORMAL, typeInDb(h2));
        assertEquals(Arrays.asList(h2, h1), ids(DataManager.getHistories()));
    }

    @Test
    public void revertUndoesEachOperationAndRemovesHistoryButIgnoresMergedEntries() {
        Asset added = TestDb.asset("招商银行", "理财", "中", 5000, 3, 1);
        int hAdd = helper.insertHistory(new History(History.OPERATION_ADD_ASSET, null, added));

        Asset edited = TestDb.asset("工商银行", "理财", "中", 5000, 3, 1);
        Asset editedAfter = new Asset(edited);
        editedAfter.setInvestAmount(8000);
        editedAfter.dbUpdateAsset();
        int hEdit = helper.insertHistory(new History(History.OPERATION_EDIT_ASSET, edited, editedAfter));

        Asset deleted = TestDb.asset("中国银行", "理财", "中", 4000, 3, 1);
        Asset deletedAfter = new Asset(deleted);
        deletedAfter.setStatus(Asset.STATUS_INACTIVE);
        deletedAfter.dbUpdateAsset();
        int hDelete = helper.insertHistory(new History(History.OPERATION_DELETE_ASSET, deleted, deletedAfter));

        // Reverting an add sets the asset inactive rather than removing its row, and deletes the
        // history entry.
        byId(hAdd).revert();
        assertEquals(Asset.STATUS_INACTIVE, DataManager.getAsset(added.getId()).getStatus());
        assertNull(byId(hAdd));

        // Reverting an edit writes the before snapshot back, restoring 5000.
        byId(hEdit).revert();
        assertEquals(5000, DataManager.getAsset(edited.getId()).getInvestAmount());
        assertNull(byId(hEdit));

        // Reverting a delete brings the asset back to STATUS_NORMAL.
        byId(hDelete).revert();
        assertEquals(Asset.STATUS_NORMAL, DataManager.getAsset(deleted.getId()).getStatus());
        assertNull(byId(hDelete));

        // Parent and child entries are left alone, and so is their asset.
        Asset kept = TestDb.asset("建设银行", "理财", "中", 900, 3, 1);
        int c1 = helper.insertHistory(new History(History.OPERATION_ADD_ASSET, null, kept));
        int c2 = helper.insertHistory(new History(History.OPERATION_ADD_ASSET, null, kept));
        // Both children are adds of the same asset, so a revert that acted on either would have
        // made it inactive.
        int p = helper.insertHistory(new History(Arrays.asList(byId(c1), byId(c2))));
        History parent = byId(p);
        // Reverting the parent, or a child read through it, changes no row.
        parent.revert();
        parent.getChildren().get(0).revert();
        assertEquals(History.TYPE_PARENT, typeInDb(p));
        assertEquals(History.TYPE_CHILD, typeInDb(c1));
        assertEquals(Asset.STATUS_NORMAL, DataManager.getAsset(kept.getId()).getStatus());
    }

    @Test
    public void readBackKeepsSnapshotsTagsAndLinksChildrenToFullRecords() {
        Asset before = new Asset(0, "2020-01-01", "2021-01-01", "招商银行", "稳利", "理财", "中",
                5000, 4.5, 120, 11, 22, Asset.STATUS_NORMAL, "备注");
        // Inserted so both snapshots carry a real asset id. The after snapshot is never written
        // back, so its 6000 exists only in the snapshot.
        before.setId(before.dbInsertAsset());
        Asset after = new Asset(before);
        after.setInvestAmount(6000);

        History edit = new History(History.OPERATION_EDIT_ASSET, before, after);
        edit.setTags(Arrays.asList("工资", "奖金"));
        // Tags are joined with commas in list order.
        assertEquals("工资,奖金", edit.getTags());
        int hEdit = helper.insertHistory(edit);
        History add = new History(History.OPERATION_ADD_ASSET, null, after);
        add.setTags(new ArrayList<String>());
        // An empty tag list reads back as null, not as an empty list.
        assertNull(add.getTagList());
        int hAdd = helper.insertHistory(add);
        int c1 = TestDb.history(at(2020, 3, 1), 10, 10, History.OPERATION_ADD_ASSET, null, after);
        int c2 = TestDb.history(at(2020, 3, 2), 20, 30, History.OPERATION_ADD_ASSET, null, after);
        int p = helper.insertHistory(new History(Arrays.asList(byId(c1), byId(c2))));
        // Gives the edit and the add fixed early-2020 times, before the parent's March 2 taken
        // from its latest child, so the order below depends only on these dates.
        TestDb.setTime(hEdit, at(2020, 2, 1));
        TestDb.setTime(hAdd, at(2020, 1, 1));

        assertEquals(Arrays.asList(p, hEdit, hAdd), ids(DataManager.getHistories()));

        History readEdit = byId(hEdit);
        assertEquals(History.OPERATION_EDIT_ASSET, readEdit.getOperation());
        // 1000 is 6000 - 5000, worked out from the stored snapshots.
        assertEquals(1000, readEdit.getTotalAssetsDelta());
        assertEquals(Arrays.asList("工资", "奖金"), readEdit.getTagList());
        Asset readBefore = readEdit.getAssetBefore();
        assertEquals(before.getId(), readBefore.getId());
        assertEquals("稳利", readBefore.getInvestProject());
        assertEquals(5000, readBefore.getInvestAmount());
        assertEquals(4.5, readBefore.getInvestReturnRateExpected(), 1e-6);
        assertEquals("备注", readBefore.getComments());
        assertEquals(6000, readEdit.getAssetAfter().getInvestAmount());

        History readAdd = byId(hAdd);
        // An add has no before snapshot, and its empty tags are still null after storage.
        assertNull(readAdd.getAssetBefore());
        assertNull(readAdd.getTagList());

        List<History> children = byId(p).getChildren();
        // Children read back as full records in merge order, each with type CHILD, its own delta
        // and its asset snapshot.
        assertEquals(Arrays.asList(c1, c2), ids(children));
        assertEquals(History.TYPE_CHILD, children.get(1).getType());
        assertEquals(20, children.get(1).getTotalAssetsDelta());
        assertNotNull(children.get(1).getAssetAfter());

        // Tags are updatable in place.
        readEdit.setTags(Arrays.asList("取现"));
        // dbUpdateHistory rewrites the existing row, so the same id reads back the new tag.
        readEdit.dbUpdateHistory();
        assertEquals(Arrays.asList("取现"), byId(hEdit).getTagList());
    }

    @Test
    public void flattenedHistoriesListChildrenRightAfterTheirParent() {
        // c1 is newer than c2, so the parent takes January 5 and sorts between newest and oldest.
        int oldest = TestDb.history(at(2020, 1, 1), 1, 1, History.OPERATION_ADD_ASSET, null, null);
        int c1 = TestDb.history(at(2020, 1, 5), 1, 2, History.OPERATION_ADD_ASSET, null, null);
        int c2 = TestDb.history(at(2020, 1, 3), 1, 3, History.OPERATION_ADD_ASSET, null, null);
        int newest = TestDb.history(at(2020, 1, 10), 1, 4, History.OPERATION_ADD_ASSET, null, null);
        int p = helper.insertHistory(new History(Arrays.asList(byId(c1), byId(c2))));

        // Each parent is followed at once by its children in merge order, rather than the children
        // being placed by their own times.
        assertEquals(Arrays.asList(newest, p, c1, c2, oldest), ids(DataManager.getFlattenedHistories()));
    }

    @Test
    public void lastHistoryIsTheLargestIdNotTheNewest() {
        // With no entries the last history is null.
        assertNull(DataManager.getLastHistory());
        int newer = TestDb.history(at(2020, 5, 1), 1, 1, History.OPERATION_ADD_ASSET, null, null);
        int older = TestDb.history(at(2020, 1, 1), 1, 1, History.OPERATION_ADD_ASSET, null, null);

        assertEquals(newer, DataManager.getHistories().get(0).getId());
        // getHistories puts the newer time first, but getLastHistory returns older, which was
        // inserted second and has the larger id.
        assertEquals(older, DataManager.getLastHistory().getId());
    }
}
