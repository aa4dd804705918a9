/*
 * Robolectric tests that drive the app through AppDriver to check the history tab, its keyword and
 * delta search, merge mode and the history details page. Before each test, makeHistories builds
 * four history entries: two adds, an edit and a delete. It then leaves the shared main activity on
 * the history tab. The row-reading helpers rebuild rows from the list adapter instead of the
 * on-screen children. Because of that, a test can inspect or tick any row without waiting for
 * layout.
 */
package com.selnotor.assetsmonitor_family;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.History;
import com.selnotor.assetsmonitor_family.ui.activities.HistoryInfoActivity;
import com.selnotor.assetsmonitor_family.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import co.lujun.androidtagview.TagContainerLayout;

import static com.selnotor.assetsmonitor_family.AppDriver.idle;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.addAsset;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.fill;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.row;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9, 10 and 11: history tab, search, merge, history details. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    /**
     * One driver per test instance; every helper and test step goes through it, so its notion of
     * the front activity must stay in step with the taps.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * Set by makeHistories and reused by every test to reach the history list, the tab layout and
     * the row helpers.
     */
    private MainActivity main;

    /**
     * Advances the main looper's clock by one minute and runs whatever was posted in that span;
     * the setup calls it between changes so consecutive edits are not recorded at the same
     * instant.
     */
    static void later() {
        shadowOf(AppDriver.app().getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    /** Adds 招商银行 10000 and 工商银行 20000, raises the first to 12000, deletes the second. */
    @Before
    public void makeHistories() {
        // The null second argument is passed to AssetJobsTest.start, unlike the "pw" used in other
        // tests; the returned MainActivity stays in the main field.
        main = AssetJobsTest.start(driver, null);
        // After this add the running total is 10000; the second add below brings it to 30000.
        addAsset(driver, "招商银行", "理财", "10000", -30, 335, "4");
        later();
        addAsset(driver, "工商银行", "基金", "20000", -30, 400, "5");
        later();
        // Opens the 招商银行 asset's page; position 1 is the one the following edit changes from 10000
        // to 12000.
        driver.tapItem(R.id.lvAssets, 1);
        driver.tap(R.id.btnEdit);
        // The edit form is whatever driver.top() reports as the front view, so the tap on btnEdit
        // must come first.
        fill(driver.top(), R.id.eiiInvestAmount, "12000");
        driver.tap(R.id.btnYes);
        // Returns to the asset list; by now the total is 32000 (12000 + 20000).
        driver.back();
        later();
        // Opens the 工商银行 asset so its delete, confirmed below, drops the total to 12000 and
        // records a delta of -20000.
        driver.tapItem(R.id.lvAssets, 2);
        driver.tap(R.id.btnDelete);
        confirm();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Lets the tab switch finish so lvHistories has its adapter filled before any test reads
        // it.
        idle();
    }

    /**
     * Clicks the positive button of the most recent AlertDialog, then calls driver.follow(), whose
     * result elsewhere is the activity now in front.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.follow();
    }

    /**
     * Looked up on every call, so it stays current after merges, unmerges or searches rebuild the
     * list.
     */
    private ListView histories() {
        return main.findViewById(R.id.lvHistories);
    }

    /**
     * Concatenates each row's operation text from top to bottom. After the setup it reads
     * 删除修改新增新增: the setup's add, add, edit, delete in reverse order.
     */
    private String operations() {
        StringBuilder operations = new StringBuilder();
        for (int i = 0; i < histories().getAdapter().getCount(); i++) {
            operations.append(row(main, R.id.lvHistories, i).get(AssetsDbHelper.COL_HISTORY_OPERATION));
        }
        return operations.toString();
    }

    /**
     * Builds a fresh row view from the adapter with no convertView and clicks its checkbox; the
     * later assertions rely on that click reaching the adapter's selection even though the view is
     * never attached.
     */
    private void check(int position) {
        View view = histories().getAdapter().getView(position, null, histories());
        ((CheckBox) view.findViewById(R.id.cbChecked)).performClick();
    }

    @Test
    public void historyTabListsNewestFirstAndSearches() {
        // Newest first: the delete, then the edit, then the 工商银行 add, then the 招商银行 add.
        assertEquals("删除修改新增新增", operations());
        // Deleting the 20000 asset moves the total from 32000 to 12000, hence the -20,000 delta
        // and the 12,000 amount below.
        assertEquals("￥-20,000", row(main, R.id.lvHistories, 0).get(AssetsDbHelper.COL_HISTORY_TOTAL_ASSETS_DELTA));
        assertEquals("￥12,000", row(main, R.id.lvHistories, 0).get(AssetsDbHelper.COL_HISTORY_TOTAL_ASSETS_AMOUNT));
        TextView delta = histories().getAdapter().getView(0, null, histories()).findViewById(R.id.tvHistoryTotalAssetsDelta);
        assertEquals(ContextCompat.getColor(main, R.color.colorNegativeDelta), delta.getCurrentTextColor());
        // Row 1 is the edit from 10000 to 12000, a +2000 delta, so it takes the positive colour.
        delta = histories().getAdapter().getView(1, null, histories()).findViewById(R.id.tvHistoryTotalAssetsDelta);
        assertEquals(ContextCompat.getColor(main, R.color.colorPositiveDelta), delta.getCurrentTextColor());

        driver.tap(R.id.btnSearch);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText keyWords = dialog.findViewById(R.id.eiiKeyWords).findViewById(R.id.etInput);
        keyWords.setText("工商");
        // The clear button next to the keyword box must empty it before the real keyword is typed.
        dialog.findViewById(R.id.btnClearInput).performClick();
        assertEquals("", keyWords.getText().toString());
        keyWords.setText("招商");
        // Restricts results to deltas greater than the value typed next, 5000.
        fill(dialog.getWindow().getDecorView(), R.id.eiiDeltaRange, "大于");
        ((EditText) dialog.findViewById(R.id.eiiDeltaValue).findViewById(R.id.etInput)).setText("5000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Of the 招商 entries, only the +10000 add passes the filter; the edit's +2000 is at most
        // 5000.
        assertEquals("新增", operations());
        assertEquals("￥+10,000", row(main, R.id.lvHistories, 0).get(AssetsDbHelper.COL_HISTORY_TOTAL_ASSETS_DELTA));
    }

    @Test
    public void mergeNeedsTwoEntriesAndStoresOneMergedEntry() {
        // Merge mode shows the row checkboxes, which the next assertion checks on a freshly built
        // row.
        driver.tap(R.id.btnMerge);
        assertEquals(View.VISIBLE, histories().getAdapter().getView(0, null, histories()).findViewById(R.id.cbChecked).getVisibility());
        check(0);
        // Confirming with a single row ticked is refused with a toast and leaves merge mode on, so
        // the next tick adds a second row.
        driver.tap(R.id.btnYes);
        assertEquals("至少选择两条历史记录才能进行合并", ShadowToast.getTextOfLatestToast());
        check(1);
        // The prompt sums the ticked deltas: -20000 + 2000 gives 已选2项/￥-18,000.
        assertEquals("已选2项/￥-18,000", ((TextView) ((View) histories().getParent()).findViewById(R.id.tvPrompt)).getText().toString());
        // Cancelling leaves merge mode, so the checkboxes are hidden again.
        driver.tap(R.id.btnNo);
        assertEquals(View.GONE, histories().getAdapter().getView(0, null, histories()).findViewById(R.id.cbChecked).getVisibility());

        // The earlier ticks were cleared by the cancel, so both rows are ticked again.
        driver.tap(R.id.btnMerge);
        check(0);
        check(1);
        driver.tap(R.id.btnYes);
        // The delete and the edit become one 合并 entry at the top carrying their summed delta, and
        // the stored entry keeps both as children.
        assertEquals("合并新增新增", operations());
        assertEquals("￥-18,000", row(main, R.id.lvHistories, 0).get(AssetsDbHelper.COL_HISTORY_TOTAL_ASSETS_DELTA));
        assertEquals(2, DataManager.getLastHistory().getChildren().size());
    }

    @Test
    public void detailsShowChangesSplitUndoAndTags() {
        // the edit shows before --> after
        Activity info = driver.tapItem(R.id.lvHistories, 1);
        // Row 1 is the edit entry, so its details page shows the amount change.
        assertTrue(info instanceof HistoryInfoActivity);
        assertEquals("10000  -->  12000", shown(info, R.id.eiiInvestAmount));
        assertEquals("招商银行", shown(info, R.id.eiiInvestOrganization));
        // The delete button is hidden on this entry, which is not the newest; row 0 below shows it
        // visible.
        assertEquals(View.GONE, info.findViewById(R.id.btnDelete).getVisibility());

        // tags: tap the tag row, toggle two tags, confirm
        TagContainerLayout tags = info.findViewById(R.id.tagContainer);
        // With no tags yet, the container holds only the prompt tag, which opens the chooser.
        assertEquals("点击添加自定义标签", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TagContainerLayout choices = dialog.findViewById(R.id.tagContainer);
        // Choices 0 and 2 are toggled on; choice 1 stays off, which the colour checks below
        // compare against.
        choices.getChildAt(0).performClick();
        choices.getChildAt(2).performClick();
        int selected = ContextCompat.getColor(info, R.color.colorMediumLight);
        assertEquals(selected, ((GradientDrawable) choices.getChildAt(0).getBackground()).getColor().getDefaultColor());
        assertTrue(selected != ((GradientDrawable) choices.getChildAt(1).getBackground()).getColor().getDefaultColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The chosen tags appear after the prompt tag, so position 1 holds the second choice,
        // 投资收益.
        assertEquals("投资收益", ((TextView) tags.getChildAt(1)).getText().toString());
        // The stored entry is re-read by the id of the History passed in the intent; tags are
        // saved comma-joined in choice order.
        assertEquals("工资,投资收益", DataManager.getHistory(((History) info.getIntent().getSerializableExtra("history")).getId()).getTags());
        driver.back();

        // merge the two adds, show a child, then split them again
        driver.tap(R.id.btnMerge);
        check(2);
        check(3);
        driver.tap(R.id.btnYes);
        info = driver.tapItem(R.id.lvHistories, 2);
        // The merged entry's page reuses the lvHistories id for its list of children.
        ListView children = info.findViewById(R.id.lvHistories);
        assertEquals(2, children.getAdapter().getCount());
        shadowOf(children).performItemClick(0);
        String first = shown(info, R.id.eiiInvestOrganization);
        shadowOf(children).performItemClick(1);
        // Compared as sets because the test does not fix the order of the children; each child
        // click shows that child's organization.
        assertEquals(new HashSet<>(Arrays.asList("招商银行", "工商银行")),
                new HashSet<>(Arrays.asList(first, shown(info, R.id.eiiInvestOrganization))));
        // Unmerging restores the two adds in place, so the operation string matches the original
        // setup again.
        driver.tap(R.id.btnUnmerge);
        confirm();
        assertEquals("删除修改新增新增", operations());

        // undo the latest plain entry, a delete: the asset is active again
        info = driver.tapItem(R.id.lvHistories, 0);
        // Only here, on the newest plain entry (the delete), is the delete button visible.
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnDelete).getVisibility());
        driver.tap(R.id.btnDelete);
        confirm();
        // Undoing the delete brings 工商银行 back, so both assets are active and the delete entry
        // leaves the list.
        assertEquals(2, DataManager.getActiveAssets().size());
        assertEquals("修改新增新增", operations());
    }
}
