/*
 * Exercises the asset flows on top of AppDriver: signing up, adding assets through the new-asset
 * form, reading home-list rows as adapter maps, cycling the profit figure, masking amounts, drawer
 * groups, editing and deleting an asset, and custom groups. The static helpers start, fill,
 * addAsset, row, text and shown are shared with ChartJobsTest. fill acts like a user: it picks a
 * matching spinner option, or chooses 其它 and types the value. Dates come from day(n), counted from
 * Utils.getCurrentTime, so expected strings such as the days-left text stay stable whatever day
 * the test runs.
 */
package com.selnotor.assetsmonitor_family;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.Asset;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.History;
import com.selnotor.assetsmonitor_family.ui.activities.AssetGroupInfoActivity;
import com.selnotor.assetsmonitor_family.ui.activities.AssetGroupsActivity;
import com.selnotor.assetsmonitor_family.ui.activities.AssetInfoActivity;
import com.selnotor.assetsmonitor_family.ui.activities.MainActivity;
import com.selnotor.assetsmonitor_family.ui.activities.NewAssetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.selnotor.assetsmonitor_family.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 4 to 8: home tab, drawer groups, new asset, asset details, custom groups. */
@RunWith(RobolectricTestRunner.class)
public class AssetJobsTest {
    private final AppDriver driver = new AppDriver();

    static String day(int fromToday) {
        // The L suffix keeps the product a long. For 400 days, 400 * 86400000 = 34,560,000,000,
        // which would overflow an int. day(10) is ten whole days after now, formatted by
        // Utils.toDateString.
        return Utils.toDateString(Utils.getCurrentTime() + fromToday * 86400000L);
    }

    /** Signs up with a password (or none) and lands on the home tab. */
    static MainActivity start(AppDriver driver, String password) {
        driver.launch();
        driver.follow();
        // Both paths are cast to MainActivity, so either way the tap is expected to land on the
        // home tab.
        if (password == null) {
            return (MainActivity) driver.tap("不使用密码");
        }
        ((EditText) driver.top().findViewById(R.id.etCredential)).setText(password);
        return (MainActivity) driver.tap("设置密码");
    }

    /** Fills a form field as a user does: picks a spinner option, or 其它 and then types. */
    static void fill(Activity activity, int id, String value) {
        fill(activity.getWindow().getDecorView(), id, value);
    }

    static void fill(View root, int id, String value) {
        View item = root.findViewById(id);
        Spinner spinner = item.findViewById(R.id.spnInput);
        // Each form item holds both a spinner and a text field. When the spinner is hidden, the
        // value goes straight into the text field.
        if (spinner.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (value.equals(spinner.getItemAtPosition(i))) {
                    spinner.setSelection(i);
                    // Idling lets the spinner's selection callback run; for example, picking a
                    // type fills in the risk.
                    idle();
                    return;
                }
            }
            // With no matching option, the recursive call selects 其它, which is expected to reveal
            // the text field, and then the value is typed. A value that is itself 其它 matches an
            // option and returns before anything is typed.
            fill(root, id, "其它");
        }
        ((EditText) item.findViewById(R.id.etInput)).setText(value);
    }

    static String shown(Activity activity, int id) {
        // tvInfo is the read-only display of an info item, which is what the detail page shows
        // outside edit mode.
        return ((TextView) activity.findViewById(id).findViewById(R.id.tvInfo)).getText().toString();
    }

    /** Adds an asset through the home tab's add button and NewAssetActivity. */
    static Activity addAsset(AppDriver driver, String organization, String type, String amount, int startDay, int endDay, String rate) {
        Activity form = driver.tap(R.id.btnAdd);
        fill(form, R.id.eiiInvestOrganization, organization);
        // The project is always "P", so the short description reads organisation + P + length in
        // days + type. For example, days -10 to 10 with 工商银行 and 定期存款 gives 工商银行P20天定期存款.
        fill(form, R.id.eiiInvestProject, "P");
        fill(form, R.id.eiiInvestType, type);
        fill(form, R.id.eiiInvestAmount, amount);
        fill(form, R.id.eiiInvestStartDate, day(startDay));
        fill(form, R.id.eiiInvestEndDate, day(endDay));
        fill(form, R.id.eiiInvestReturnRateExpected, rate);
        return driver.tap(R.id.btnYes);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(Activity activity, int listId, int position) {
        // List adapters hand back one map per row, keyed by the AssetsDbHelper column names, so
        // the cast is unchecked.
        return (Map<String, Object>) ((ListView) activity.findViewById(listId)).getAdapter().getItem(position);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean warned(Activity activity, int id) {
        View description = activity.findViewById(id).findViewById(R.id.tvDescription);
        // A field counts as flagged only when its description's background is the colorEmphasize
        // ColorDrawable and is not fully transparent; a zero alpha does not count as a warning.
        return description.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) description.getBackground()).getColor() == ContextCompat.getColor(activity, R.color.colorEmphasize)
                && description.getBackground().getAlpha() != 0;
    }

    @Test
    public void homeTabListsAssetsAndCyclesProfitAndMasks() {
        MainActivity main = start(driver, "pw");
        addAsset(driver, "招商银行", "理财", "10000", -30, 335, "4.5");
        addAsset(driver, "工商银行", "定期存款", "20000", -10, 10, "2");

        ListView assets = main.findViewById(R.id.lvAssets);
        // The list holds one header and then the rows ordered by end date, so the 10-day deposit
        // is row 1 and the 335-day product is row 2.
        assertEquals(3, assets.getAdapter().getCount()); // header and two rows, earliest end first
        Map<String, Object> first = row(main, R.id.lvAssets, 1);
        assertEquals("工商银行P20天定期存款", first.get(AssetsDbHelper.VCOL_ASSET_SHORT_DESC));
        assertEquals("￥20,000", first.get(AssetsDbHelper.COL_ASSET_AMOUNT));
        assertEquals(day(10) + " (10天后到期)", first.get(AssetsDbHelper.COL_ASSET_END_DATE));
        assertEquals("2%", first.get(AssetsDbHelper.COL_ASSET_RETURN_RATE_EXPECTED));
        assertEquals(day(335), row(main, R.id.lvAssets, 2).get(AssetsDbHelper.COL_ASSET_END_DATE));

        // The total is 10000 + 20000 = 30000.
        assertEquals("￥30,000", text(main, R.id.tvTotalAssets));
        assertEquals("年化收益", text(main, R.id.tvProfitInfoPrompt));
        // The annual profit is 10000 × 4.5% + 20000 × 2% = 450 + 400 = 850.
        assertEquals("￥850", text(main, R.id.tvProfitInfo));
        driver.tap(R.id.tvProfitInfo);
        assertEquals("日均收益", text(main, R.id.tvProfitInfoPrompt));
        // The daily profit is 850 / 365 ≈ 2.33, shown as ￥2.
        assertEquals("￥2", text(main, R.id.tvProfitInfo));
        driver.tap(R.id.tvProfitInfo);
        assertEquals("年化收益率", text(main, R.id.tvProfitInfoPrompt));
        // The yearly rate is 850 / 30000 ≈ 2.833%, shown as 2.83%.
        assertEquals("2.83%", text(main, R.id.tvProfitInfo));
        driver.tap(R.id.tvProfitInfo);
        // A third tap wraps the cycle back to the annual profit.
        assertEquals("￥850", text(main, R.id.tvProfitInfo));

        driver.tap(R.id.tvTotalAssets);
        // Tapping the total turns on the mask, which also hides the amounts in the list rows and
        // on the detail page.
        assertEquals("￥*****", text(main, R.id.tvTotalAssets));
        assertEquals("￥*****", row(main, R.id.lvAssets, 1).get(AssetsDbHelper.COL_ASSET_AMOUNT));
        Activity info = driver.tapItem(R.id.lvAssets, 1);
        assertEquals("*****", shown(info, R.id.eiiInvestAmount));
        // editing only the comment keeps the real amounts
        driver.tap(R.id.btnEdit);
        fill(info, R.id.eiiComments, "续存");
        driver.tap(R.id.btnYes);
        assertEquals("修改已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(20000, DataManager.getLastHistory().getAssetAfter().getInvestAmount());
        assertEquals("*****", shown(info, R.id.eiiInvestAmount));
        driver.back();

        // unmasking asks for the password
        driver.tap(R.id.tvTotalAssets);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("pw");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("￥30,000", text(main, R.id.tvTotalAssets));
        assertFalse(DataManager.getPreferences().getAssetAmountMask());
    }

    @Test
    public void drawerListsGroupsAndShowsTheChosenOne() {
        MainActivity main = start(driver, null);
        addAsset(driver, "招商银行", "理财", "10000", -30, 335, "4.5");
        addAsset(driver, "工商银行", "理财", "20000", -10, 10, "2");
        addAsset(driver, "工商银行", "股票", "5000", -10, 400, "8");

        driver.tap(R.id.btnLeftDrawer);
        // Drawing frames for a second lets the drawer's open animation run to the end.
        driver.frames(1000);
        DrawerLayout drawer = main.findViewById(R.id.dlLeftDrawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals("全部资产(3)", row(main, R.id.lvSystemAssetGroups, 0).get(AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT));
        assertEquals("待处理(0)", row(main, R.id.lvSystemAssetGroups, 1).get(AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT));
        // The single near-expiry asset matches the one ending in 10 days; the others end 335 and
        // 400 days out.
        assertEquals("即将到期(1)", row(main, R.id.lvSystemAssetGroups, 2).get(AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT));
        // Two types (理财 and 股票) and two organisations make two rows in each list.
        assertEquals(2, ((ListView) main.findViewById(R.id.lvAssetTypeGroups)).getAdapter().getCount());
        assertEquals(2, ((ListView) main.findViewById(R.id.lvAssetOrganizationGroups)).getAdapter().getCount());
        // every row of every group list shows whole in the height HomePage sizes the list to
        for (int id : new int[]{R.id.lvSystemAssetGroups, R.id.lvAssetTypeGroups, R.id.lvAssetOrganizationGroups}) {
            ListView list = main.findViewById(id);
            assertEquals(list.getAdapter().getCount(), list.getChildCount());
            // Every row must be laid out as a child, and the last one must end within the list's
            // height, so nothing is cut off or left to scroll.
            assertTrue(list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
        }

        // the organisation groups come in first-appearance order: 工商银行 ends first
        assertEquals("工商银行(2)", row(main, R.id.lvAssetOrganizationGroups, 0).get(AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT));
        driver.tapItem(R.id.lvAssetOrganizationGroups, 0);
        driver.frames(1000);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("工商银行(2)", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        // Choosing the group closes the drawer, puts the name with its count in the title, and
        // limits the total to 20000 + 5000 = 25000. The list then holds one header and two rows.
        assertEquals("￥25,000", text(main, R.id.tvTotalAssets));
        assertEquals(3, ((ListView) main.findViewById(R.id.lvAssets)).getAdapter().getCount());
    }

    @Test
    public void newAssetChecksItsInputAndRecordsTheAdd() {
        MainActivity main = start(driver, null);
        Activity form = driver.tap(R.id.btnAdd);
        assertTrue(form instanceof NewAssetActivity);
        assertEquals(7, ((Spinner) form.findViewById(R.id.eiiInvestOrganization).findViewById(R.id.spnInput)).getCount());
        fill(form, R.id.eiiInvestType, "股票");
        // Picking the type 股票 must preset the risk spinner to 高.
        assertEquals("高", ((Spinner) form.findViewById(R.id.eiiInvestRisk).findViewById(R.id.spnInput)).getSelectedItem());

        fill(form, R.id.eiiInvestOrganization, "其它");
        // Choosing 其它 reveals the text field, and saving with it empty is rejected and flags the
        // organisation.
        assertEquals(View.VISIBLE, form.findViewById(R.id.eiiInvestOrganization).findViewById(R.id.etInput).getVisibility());
        driver.tap(R.id.btnYes);
        assertEquals("投资机构不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(warned(form, R.id.eiiInvestOrganization));

        fill(form, R.id.eiiInvestOrganization, "新机构");
        fill(form, R.id.eiiInvestType, "黄金");
        fill(form, R.id.eiiInvestRisk, "高");
        fill(form, R.id.eiiInvestAmount, "12.5");
        driver.tap(R.id.btnYes);
        assertEquals("投资额必须是整数", ShadowToast.getTextOfLatestToast());
        // Each save re-checks every field, so the organisation flag clears once it passes and only
        // the amount is flagged.
        assertFalse(warned(form, R.id.eiiInvestOrganization));
        assertTrue(warned(form, R.id.eiiInvestAmount));

        fill(form, R.id.eiiInvestAmount, "8000");
        fill(form, R.id.eiiInvestStartDate, day(10));
        // An end date five days before the start must be rejected.
        fill(form, R.id.eiiInvestEndDate, day(5));
        driver.tap(R.id.btnYes);
        assertEquals("结束日期必须在开始日期之后", ShadowToast.getTextOfLatestToast());
        assertTrue(warned(form, R.id.eiiInvestEndDate));

        // The dates 10 to 100 give 90 days, which yields 新机构90天黄金 in the home list.
        fill(form, R.id.eiiInvestEndDate, day(100));
        assertTrue(driver.tap(R.id.btnYes) instanceof MainActivity);
        Asset saved = DataManager.getActiveAssets().get(0);
        assertEquals("新机构", saved.getInvestOrganization());
        assertEquals("黄金", saved.getInvestType());
        assertEquals(8000, saved.getInvestAmount());
        History added = DataManager.getLastHistory();
        assertEquals("新增", added.getOperationString());
        // As the only asset, the add record has both a delta and a running total of 8000.
        assertEquals(8000, added.getTotalAssetsDelta());
        assertEquals(8000, added.getTotalAssetsAmount());
        assertEquals(saved.getId(), added.getAssetAfter().getId());
        assertTrue(DataManager.getInvestOrganizationList().contains("新机构"));
        // A typed organisation joins the organisation list, and the new type remembers the risk it
        // was saved with.
        assertEquals("高", DataManager.getInvestRiskByType("黄金"));
        assertEquals("新机构90天黄金", row(main, R.id.lvAssets, 1).get(AssetsDbHelper.VCOL_ASSET_SHORT_DESC));
    }

    @Test
    public void assetDetailsEditCancelAndDelete() {
        MainActivity main = start(driver, null);
        // A start 365 days ago and an end today make a one-year term, so the expected return is
        // 10000 × 4.5% = 450. With no actual return yet, the actual rate is 0.
        addAsset(driver, "招商银行", "理财", "10000", -365, 0, "4.5");
        Activity info = driver.tapItem(R.id.lvAssets, 1);
        assertTrue(info instanceof AssetInfoActivity);
        assertEquals("招商银行", shown(info, R.id.eiiInvestOrganization));
        assertEquals("10000", shown(info, R.id.eiiInvestAmount));
        assertEquals("450", shown(info, R.id.eiiInvestReturnExpected));
        assertEquals("0", shown(info, R.id.eiiInvestReturnRateActual));

        driver.tap(R.id.btnEdit);
        fill(info, R.id.eiiInvestAmount, "12000");
        fill(info, R.id.eiiInvestReturnActual, "abc");
        driver.tap(R.id.btnYes);
        assertEquals("实际收益必须是整数", ShadowToast.getTextOfLatestToast());
        // An invalid actual return blocks the save, and cancelling restores the stored 10000 on
        // the display.
        driver.tap(R.id.btnNo);
        assertEquals("10000", shown(info, R.id.eiiInvestAmount));

        driver.tap(R.id.btnEdit);
        fill(info, R.id.eiiInvestAmount, "12000");
        fill(info, R.id.eiiInvestReturnActual, "500");
        driver.tap(R.id.btnYes);
        assertEquals("12000", shown(info, R.id.eiiInvestAmount));
        // The actual rate is 500 / 12000 ≈ 4.1667% over that year.
        assertEquals("4.1667", shown(info, R.id.eiiInvestReturnRateActual));
        assertEquals(12000, DataManager.getAsset(DataManager.getActiveAssets().get(0).getId()).getInvestAmount());
        History edit = DataManager.getLastHistory();
        assertEquals("修改", edit.getOperationString());
        // The edit record's delta is 12000 - 10000 = 2000.
        assertEquals(2000, edit.getTotalAssetsDelta());

        driver.tap(R.id.btnDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(driver.follow() instanceof MainActivity);
        assertTrue(DataManager.getActiveAssets().isEmpty());
        assertEquals("删除", DataManager.getLastHistory().getOperationString());
        // Deleting records the full -12000 and leaves only the header row in the home list.
        assertEquals(-12000, DataManager.getLastHistory().getTotalAssetsDelta());
        assertEquals(1, ((ListView) main.findViewById(R.id.lvAssets)).getAdapter().getCount());
    }

    private void confirmInput(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The group-name dialog holds a bare EditText as the first child of its custom frame, not
        // an etInput field.
        EditText input = (EditText) ((android.widget.FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void customGroupsCreateFillRenameAndDelete() {
        MainActivity main = start(driver, null);
        addAsset(driver, "招商银行", "理财", "10000", -30, 335, "4.5");
        addAsset(driver, "工商银行", "理财", "20000", -10, 10, "2");

        driver.tap(R.id.btnLeftDrawer);
        assertTrue(driver.tap("管理自定义分组") instanceof AssetGroupsActivity);
        driver.tap(R.id.btnAdd);
        confirmInput("家庭");
        Activity group = driver.follow();
        assertTrue(group instanceof AssetGroupInfoActivity);
        // Each tap moves the top available asset into the group and shifts the next one to
        // position 0, so two taps empty the list.
        driver.tapItem(R.id.lvAvailableAssets, 0);
        driver.tapItem(R.id.lvAvailableAssets, 0);
        assertEquals(0, ((ListView) group.findViewById(R.id.lvAvailableAssets)).getAdapter().getCount());
        // Tapping a group row moves that asset back out, leaving one asset in the group.
        driver.tapItem(R.id.lvGroupAssets, 0);
        assertEquals(1, ((ListView) group.findViewById(R.id.lvGroupAssets)).getAdapter().getCount());
        driver.tap(R.id.btnEdit);
        confirmInput("家庭理财");
        assertEquals("家庭理财(1)", ((TextView) group.findViewById(R.id.tvTitle)).getText().toString());

        // Going back must carry the new name and count into the groups list and then into the
        // drawer's custom group list.
        Activity groups = driver.back();
        assertEquals("家庭理财(1)", row(groups, R.id.lvAssetGroups, 0).get(AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT));
        driver.back();
        assertEquals("家庭理财(1)", row(main, R.id.lvCustomAssetGroups, 0).get(AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT));
        driver.tapItem(R.id.lvCustomAssetGroups, 0);
        assertEquals("￥10,000", text(main, R.id.tvTotalAssets));

        driver.tap("管理自定义分组");
        driver.tapItem(R.id.lvAssetGroups, 0);
        driver.tap(R.id.btnDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        groups = driver.follow();
        // After the confirmed delete the groups page is followed back to, and its list is empty.
        assertEquals(0, ((ListView) groups.findViewById(R.id.lvAssetGroups)).getAdapter().getCount());
    }
}
