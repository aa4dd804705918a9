/*
 * Robolectric tests for the settings area: the option lists and days value, both CSV exports, the
 * backup list and restore, and importing a backup file opened from outside. Each test builds its
 * data with the AssetJobsTest helpers, then walks the settings pages through AppDriver. Dialogs
 * are read through ShadowAlertDialog's latest dialog, and settings rows through the shared row
 * helper. Files are checked directly under the emulated external storage directory. The test for
 * the option lists replaces the driver with a new one to simulate a restart.
 */
package com.selnotor.assetsmonitor_family;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.ui.activities.AboutActivity;
import com.selnotor.assetsmonitor_family.ui.activities.ActivityContainer;
import com.selnotor.assetsmonitor_family.ui.activities.BackupRestoreActivity;
import com.selnotor.assetsmonitor_family.ui.activities.ExportAsCsvActivity;
import com.selnotor.assetsmonitor_family.ui.activities.HistoryInfoActivity;
import com.selnotor.assetsmonitor_family.ui.activities.ImportActivity;
import com.selnotor.assetsmonitor_family.ui.activities.LoginActivity;
import com.selnotor.assetsmonitor_family.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selnotor.assetsmonitor_family.AppDriver.app;
import static com.selnotor.assetsmonitor_family.AppDriver.idle;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.addAsset;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.day;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.fill;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.row;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.start;
import static com.selnotor.assetsmonitor_family.AssetJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 to 17: custom options, CSV export, backup and restore, import. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Compared by order with assertArrayEquals, so both permissions must be requested in this
     * exact order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Not final: the restart in the option-lists test swaps in a new driver after finishing every
     * activity.
     */
    private AppDriver driver = new AppDriver();

    private void back(int times) {
        for (int i = 0; i < times; i++) {
            driver.back();
        }
    }

    /**
     * Always the most recently shown AlertDialog, so each helper must run right after the step
     * that opened its dialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so work posted by the dialog, such as toasts and list refreshes, has
     * run before the next assertion.
     */
    private static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into the latest dialog's first input box and confirms it. */
    private static void input(String value) {
        ((EditText) dialog().findViewById(R.id.etInput)).setText(value);
        confirm();
    }

    /**
     * Counts adapter rows, not on-screen children, so it includes rows not laid out yet.
     */
    private static int count(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    /**
     * Rows are maps keyed by column names such as setting_name and setting_status.
     */
    private static Object setting(Activity activity, int position, String key) {
        return row(activity, R.id.lvSettings, position).get(key);
    }

    /**
     * Linear search from the top for the first row whose setting_name equals name; -1 when no row
     * matches, which deleteOption uses to prove a removal.
     */
    private static int settingRow(Activity activity, String name) {
        for (int i = 0; i < count(activity, R.id.lvSettings); i++) {
            if (name.equals(setting(activity, i, "setting_name"))) {
                return i;
            }
        }
        return -1;
    }

    /** The page asked for both storage permissions (the driver grants them). */
    private static void assertAsked(Activity page) {
        // Reads the last permission request recorded on this page's shadow, so it only checks what
        // this page asked for.
        assertArrayEquals(STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Collects the spinner's entries in adapter order so whole lists can be compared or searched
     * by value.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    /**
     * Files resolve against the emulated external storage directory, where the app writes its
     * exports and backups.
     */
    private static File storage(String dir) {
        return new File(Environment.getExternalStorageDirectory(), dir);
    }

    /**
     * Option rows 1 to 3 show the entry counts of the organization, type and tag lists as text;
     * row 0 holds the days value.
     */
    private void assertCounts(Activity options, String organizations, String types, String tags) {
        assertEquals(organizations, setting(options, 1, "setting_status"));
        assertEquals(types, setting(options, 2, "setting_status"));
        assertEquals(tags, setting(options, 3, "setting_status"));
    }

    /** From the options page: adds an entry to one of its lists. */
    private void addOption(int listRow, String name, String risk) {
        // listRow picks which list page opens: 1 organizations, 2 types, 3 tags.
        Activity list = driver.tapItem(R.id.lvSettings, listRow);
        driver.tap(R.id.btnAdd);
        if (risk != null) {
            // The add dialog's custom view wraps a group of input boxes; the second box holds the
            // risk spinner, present for types.
            ViewGroup boxes = (ViewGroup) ((FrameLayout) dialog().findViewById(android.R.id.custom)).getChildAt(0);
            Spinner spinner = boxes.getChildAt(1).findViewById(R.id.spnInput);
            // Selects the entry equal to the risk text by its index in the spinner's list.
            spinner.setSelection(items(spinner).indexOf(risk));
        }
        input(name);
        // The success toast ends with the name in brackets, e.g. [ 黄金 ] 已增加.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("[ " + name + " ] 已增加"));
        int added = settingRow(list, name);
        assertTrue(added >= 0);
        // For a type, the list row's status column shows the risk chosen in the dialog.
        if (risk != null) {
            assertEquals(risk, setting(list, added, "setting_status"));
        }
        driver.back();
    }

    /** From the options page: deletes an entry of one of its lists. */
    private void deleteOption(int listRow, String name) {
        Activity list = driver.tapItem(R.id.lvSettings, listRow);
        // Tapping an entry asks for confirmation with its name in the message.
        driver.tapItem(R.id.lvSettings, settingRow(list, name));
        assertEquals("确定删除 [ " + name + " ] 吗？", shadowOf(dialog()).getMessage().toString());
        confirm();
        assertEquals("删除完成", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, settingRow(list, name));
        driver.back();
    }

    @Test
    public void customOptionsSaveDaysAndEditTheLists() {
        MainActivity main = start(driver, null);
        addAsset(driver, "招商银行", "理财", "10000", -30, 10, "4.5");
        addAsset(driver, "工商银行", "定期存款", "20000", -10, 60, "2");
        // With the default days value, both assets count as soon due; after the value becomes 30
        // and the app restarts, the count drops to 1.
        assertEquals("即将到期(2)", row(main, R.id.lvSystemAssetGroups, 2).get(AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT));

        driver.tap(R.id.btnSettings);
        Activity options = driver.tapItem(R.id.lvSettings, 1);
        // The days value defaults to 90; the lists start with 6 organizations, 8 types and 7 tags.
        assertEquals("90", setting(options, 0, "setting_status"));
        assertCounts(options, "6", "8", "7");

        driver.tapItem(R.id.lvSettings, 0);
        input("30");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("30", setting(options, 0, "setting_status"));
        driver.tapItem(R.id.lvSettings, 0);
        // Non-numeric input is refused with a toast, and the stored 30 stays.
        input("abc");
        assertEquals("无效输入", ShadowToast.getTextOfLatestToast());
        assertEquals("30", setting(options, 0, "setting_status"));

        addOption(1, "家庭银行", null);
        addOption(2, "黄金", "高");
        addOption(3, "房租", null);
        // Each add raises its list's count by one, 6/8/7 to 7/9/8, and each delete below lowers it
        // back.
        assertCounts(options, "7", "9", "8");
        deleteOption(1, "交通银行");
        deleteOption(2, "私人借贷");
        deleteOption(3, "还花呗");
        assertCounts(options, "6", "8", "7");

        // a restart keeps the days and the lists
        ActivityContainer.finishAllActivities();
        driver.settle();
        driver = new AppDriver();
        driver.launch();
        // With no password set by start, the launch goes straight to MainActivity.
        main = (MainActivity) driver.follow();
        assertEquals("即将到期(1)", row(main, R.id.lvSystemAssetGroups, 2).get(AssetsDbHelper.VCOL_GROUP_NAME_WITH_COUNT));
        driver.tap(R.id.btnSettings);
        options = driver.tapItem(R.id.lvSettings, 1);
        assertEquals("30", setting(options, 0, "setting_status"));
        assertCounts(options, "6", "8", "7");
        Activity tags = driver.tapItem(R.id.lvSettings, 3);
        assertTrue(settingRow(tags, "房租") >= 0);
        assertEquals(-1, settingRow(tags, "还花呗"));
        // Back out of the tag list, the options page and the settings page to reach the main
        // screen.
        back(3);

        Activity form = driver.tap(R.id.btnAdd);
        // The new organization sits before 其它, and the deleted 交通银行 is gone from the form's
        // choices.
        assertEquals(Arrays.asList("招商银行", "工商银行", "农业银行", "中国银行", "建设银行", "家庭银行", "其它"),
                items(form.findViewById(R.id.eiiInvestOrganization).findViewById(R.id.spnInput)));
        List<Object> types = items(form.findViewById(R.id.eiiInvestType).findViewById(R.id.spnInput));
        assertTrue(types.contains("黄金"));
        assertFalse(types.contains("私人借贷"));
        // Choosing the type 黄金 preselects the risk 高 that was given when the type was added.
        fill(form, R.id.eiiInvestType, "黄金");
        assertEquals("高", ((Spinner) form.findViewById(R.id.eiiInvestRisk).findViewById(R.id.spnInput)).getSelectedItem());
    }

    /** Settings > 导出: passes the warning and opens one of the two export pages. */
    private ExportAsCsvActivity openExport(int position) {
        // Settings row 3 first shows a warning titled 重要提示; the export list opens only after it is
        // confirmed.
        driver.tap(R.id.btnSettings);
        driver.tapItem(R.id.lvSettings, 3);
        assertEquals("重要提示", shadowOf(dialog()).getTitle().toString());
        confirm();
        driver.follow();
        // position picks the export: 0 for assets, 1 for histories.
        return (ExportAsCsvActivity) driver.tapItem(R.id.lvSettings, position);
    }

    @Test
    public void exportShowsCopiesAndSavesTheCsv() throws IOException {
        MainActivity main = start(driver, null);
        // The comma in the organization name forces CSV quoting in the export.
        addAsset(driver, "招商银行,深圳", "理财", "10000", -30, 335, "4.5");
        addAsset(driver, "工商银行", "定期存款", "20000", -10, 10, "2");
        driver.tap(R.id.btnSettings);
        driver.tapItem(R.id.lvSettings, 1);
        driver.tapItem(R.id.lvSettings, 3);
        driver.tap(R.id.btnAdd);
        // Adds a tag containing double quotes, which the history CSV must escape by doubling them.
        input("年终\"奖\"");
        back(3);

        // merge both records on the history tab, then tag the merged one
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        driver.tap(R.id.btnMerge);
        // Lets the list lay out its rows, since getChildAt returns no row before layout.
        driver.frames(100);
        ListView histories = main.findViewById(R.id.lvHistories);
        histories.getChildAt(0).findViewById(R.id.cbChecked).performClick();
        histories.getChildAt(1).findViewById(R.id.cbChecked).performClick();
        driver.tap(R.id.btnYes);
        assertTrue(driver.tapItem(R.id.lvHistories, 0) instanceof HistoryInfoActivity);
        ((ViewGroup) driver.top().findViewById(R.id.tagContainer)).getChildAt(0).performClick();
        ViewGroup tags = dialog().findViewById(R.id.tagContainer);
        // Tag choice 0 and the newly added tag at choice 7 are selected; the history export shows
        // them as 工资 and 年终"奖".
        tags.getChildAt(0).performClick();
        tags.getChildAt(7).performClick();
        confirm();
        driver.back();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(0).select();
        idle();

        ExportAsCsvActivity assets = openExport(0);
        String csv = text(assets, R.id.tvExport);
        String gongHang = "工商银行,P,定期存款,低,20000," + day(-10) + "," + day(10) + ",2%,21,0%,0,";
        String zhaoHang = "\"招商银行,深圳\",P,理财,中,10000," + day(-30) + "," + day(335) + ",4.5%,450,0%,0,";
        // The totals header: 30000 in all, and a weighted annual rate of (10000 × 4.5% + 20000 ×
        // 2%) / 30000 = 850 / 30000 = 2.8333%.
        assertTrue(csv.startsWith("资产总额,日均收益,年化收益率\n30000,2,2.8333%\n\n投资机构,投资项目,"));
        // 工商银行 is listed before 招商银行, and the name containing a comma is wrapped in quotes.
        assertTrue(csv.endsWith(",实际收益,备注\n" + gongHang + "\n" + zhaoHang));

        driver.tap(R.id.btnClipboard);
        assertEquals(csv, app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        // Saves under AssetsMonitorExport as assets.<14 digits>.csv and toasts the full path.
        driver.tap(R.id.btnSave);
        File[] saved = storage("AssetsMonitorExport").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("assets\\.\\d{14}\\.csv"));
        assertEquals(saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        // The file starts with the UTF-8 byte order mark, and the remaining bytes decode to
        // exactly the text shown on the page.
        assertArrayEquals(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, Arrays.copyOf(bytes, 3));
        assertEquals(csv, new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8));
        driver.back();

        // the merged record first, then its children; the tag and child cells are escaped
        Activity history = driver.tapItem(R.id.lvSettings, 1);
        // Timestamps are replaced by T so the rows can be compared as fixed text.
        String[] lines = text(history, R.id.tvExport).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "T").split("\n");
        // Eleven commas, i.e. twelve empty cells: one asset block with no values.
        String none = ",,,,,,,,,,,";
        assertEquals(4, lines.length);
        // The header row has 33 columns.
        assertEquals(33, lines[0].split(",").length);
        // The merged row has both asset blocks empty; its tag list and its child ids 2,1 are
        // quoted, and the quotes inside the tag are doubled.
        assertEquals("3,1,T,30000,30000,合并,,\"工资,年终\"\"奖\"\"\",\"2,1\"," + none + "," + none, lines[1]);
        // A plain add has an empty before block and the asset's own export row as its after block.
        assertEquals("2,2,T,20000,30000,新增,,,," + none + "," + gongHang, lines[2]);
        assertEquals("1,2,T,10000,10000,新增,,,," + none + "," + zhaoHang, lines[3]);
        driver.tap(R.id.btnSave);
        assertEquals(1, storage("AssetsMonitorExport").list((dir, name) -> name.matches("histories\\.\\d{14}\\.csv")).length);
        back(3);

        // with amounts masked the page refuses
        driver.tap(R.id.tvTotalAssets);
        Activity refused = openExport(0);
        assertEquals("隐私模式已开启，导出功能暂不可用。", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(refused, R.id.tvExport));
    }

    /** Taps 备份/恢复 in the main settings; the page asks for permissions as it opens. */
    private BackupRestoreActivity openBackups() {
        // Settings row 2 is the backup page, which requests storage permissions while it opens.
        BackupRestoreActivity page = (BackupRestoreActivity) driver.tapItem(R.id.lvSettings, 2);
        assertAsked(page);
        return page;
    }

    /** Picks an entry of the context menu a backup row opened. */
    private static void choose(String title) {
        // The backup row's menu is shown as a dialog list of MenuItems; the first entry with a
        // matching title is clicked, and an AssertionError is thrown when none matches.
        ListView menu = dialog().getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                shadowOf(dialog()).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    @Test
    public void backupListsSendsDeletesAndRestores() throws IOException {
        // The "pw" password makes every later restart, after restore or import, stop at the login
        // page.
        start(driver, "pw");
        addAsset(driver, "招商银行", "理财", "10000", -30, 335, "4.5");
        driver.tap(R.id.btnSettings);
        BackupRestoreActivity page = openBackups();
        assertEquals("0/0", text(page, R.id.tvDisplayCount));

        driver.tap(R.id.btnBackup);
        File[] files = storage("AssetsMonitorBackup").listFiles();
        assertEquals(1, files.length);
        File backup = files[0];
        assertTrue(backup.getName().matches("backup\\.\\d{14}\\.amf"));
        // The backup file does not begin with the SQLite file header, so it is not a raw copy of
        // the database file.
        assertFalse(new String(Files.readAllBytes(backup.toPath()), StandardCharsets.ISO_8859_1).startsWith("SQLite format 3"));
        // The 14 digits after "backup." (characters 7 to 20 of the name) are the time shown in the
        // list.
        assertEquals(Utils.toDateTimeString(backup.getName().substring(7, 21)), row(page, R.id.lvBackups, 0).get("backup_time"));
        assertEquals("1", row(page, R.id.lvBackups, 0).get("backup_history_count"));
        assertEquals("￥10,000", row(page, R.id.lvBackups, 0).get("backup_total_assets_value"));
        assertEquals("最新数据已备份", text(page, R.id.tvBackupPrompt));

        // newer data than the backup, and ten older backups
        back(2);
        // This change makes the current data newer than the backup, which changes the page's
        // prompt.
        addAsset(driver, "工商银行", "定期存款", "20000", -10, 10, "2");
        // Ten copies named with stamps 20200101000000 to 20200101000009, all older than the real
        // backup.
        for (int i = 0; i < 10; i++) {
            Files.copy(backup.toPath(), storage("AssetsMonitorBackup/backup.2020010100000" + i + ".amf").toPath());
        }
        driver.tap(R.id.btnSettings);
        page = openBackups();
        assertEquals("当前数据尚未备份，操作记录共2次", text(page, R.id.tvBackupPrompt));
        // Of the 11 backups only 9 are shown at first; btnShowAll lists all of them.
        assertEquals("9/11", text(page, R.id.tvDisplayCount));
        assertEquals(9, count(page, R.id.lvBackups));
        driver.tap(R.id.btnShowAll);
        assertEquals("11/11", text(page, R.id.tvDisplayCount));
        assertEquals(11, count(page, R.id.lvBackups));
        // Newest first, so the oldest copy, 20200101000000, is last at row 10.
        assertEquals("2020-01-01 00:00:00", row(page, R.id.lvBackups, 10).get("backup_time"));

        // send the newest
        driver.tapItem(R.id.lvBackups, 0);
        choose("发送");
        Intent send = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file goes out through a content URI whose authority is the app's package name
        // and whose path ends in the backup's file name.
        assertTrue(uri.toString().matches("content://" + app().getPackageName() + "/.*/" + backup.getName()));

        // delete the second newest, by a long press
        ((ListView) page.findViewById(R.id.lvBackups)).getChildAt(1).performLongClick();
        idle();
        choose("删除");
        confirm();
        // Row 1 held the newest copy, 20200101000009, which is the file removed.
        assertFalse(storage("AssetsMonitorBackup/backup.20200101000009.amf").exists());
        assertEquals("10/10", text(page, R.id.tvDisplayCount));

        // restore the newest: the app starts again and shows the backed-up data
        driver.tapItem(R.id.lvBackups, 0);
        choose("恢复");
        confirm();
        // Restoring restarts the app at the login page; after signing in, the total is back to the
        // backup's ￥10,000.
        Activity login = driver.follow();
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.etCredential)).setText("pw");
        MainActivity main = (MainActivity) driver.tap("登录");
        assertEquals("￥10,000", text(main, R.id.tvTotalAssets));
        assertEquals(2, count(main, R.id.lvAssets));

        // a file that is no backup: restoring it says so and keeps the data
        Files.write(storage("AssetsMonitorBackup/backup.20200101000010.amf").toPath(), new byte[]{1, 2, 3, 4});
        driver.tap(R.id.btnSettings);
        page = openBackups();
        driver.tapItem(R.id.lvBackups, 1);
        choose("恢复");
        confirm();
        // The failure toast appears, the app still goes to login, and the total shows the data was
        // kept.
        assertEquals("恢复失败，文件格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) driver.follow().findViewById(R.id.etCredential)).setText("pw");
        assertEquals("￥10,000", text(driver.tap("登录"), R.id.tvTotalAssets));
    }

    private ImportActivity openImport(File file) {
        // A VIEW intent for the file, aimed at ImportActivity explicitly, as when another app
        // opens the file.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        view.setClass(app(), ImportActivity.class);
        driver.start(view);
        ImportActivity page = (ImportActivity) driver.follow();
        assertAsked(page);
        // The page shows the absolute path of the file it was given.
        assertEquals(file.getAbsolutePath(), text(page, R.id.tvImportFile));
        return page;
    }

    @Test
    public void importCopiesABackupAndStartsTheApp() throws IOException {
        start(driver, "pw");
        // The name follows the backup pattern backup.<14 digits>.amf, which the import accepts;
        // the contents need not be a real backup.
        File source = storage("Download/backup.20240102030405.amf");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), new byte[]{1, 2, 3, 4});

        ImportActivity page = openImport(source);
        page.onRequestPermissionsResult(0, new String[0], new int[0]); // a request the user cancelled
        // After a permission result with no grants, a toast reports the error but the import
        // button stays enabled.
        assertEquals("权限错误", ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.btnImport).isEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.btnStart).getVisibility());
        // Ticking delete-after-import makes the import move the file: copied into
        // AssetsMonitorBackup under the same name and removed from Download.
        driver.tap(R.id.cbDeleteAfterImport);
        driver.tap(R.id.btnImport);
        assertEquals("导入完成", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(storage("AssetsMonitorBackup/" + source.getName()).toPath()));
        assertFalse(source.exists());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnStart).getVisibility());

        page.findViewById(R.id.btnStart).performClick();
        // The start button sends a MAIN/LAUNCHER intent, which leads to login because a password
        // is set.
        Intent launch = shadowOf(app()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(driver.follow() instanceof LoginActivity);

        // any other name is refused; the about button still works
        File other = storage("Download/backup.2024.amf");
        Files.write(other.toPath(), new byte[]{1});
        page = openImport(other);
        assertEquals("该文件中未发现有效的资产管理数据", text(page, R.id.tvImportPrompt));
        assertFalse(page.findViewById(R.id.btnImport).isEnabled());
        assertFalse(page.findViewById(R.id.cbDeleteAfterImport).isEnabled());
        assertTrue(driver.tap("关于") instanceof AboutActivity);
    }
}
