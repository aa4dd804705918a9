/*
 * Lists encrypted backups of the app database and creates new ones; it also restores, deletes or
 * shares a chosen backup. BaseActivity calls refreshPage on resume, and on Android M and later it
 * first asks for storage permissions. doRefreshPage then sorts the backup files newest first and
 * decrypts each into a temporary database to read its total and history count. It also compares
 * the newest backup's last history id with the live one to tell whether current data is backed up.
 * Tapping or long-pressing a row stores it in selectedBackup and opens a context menu, and each
 * action there goes through a confirmation dialog. Restoring stops DataManager, decrypts the
 * backup over assets.db and restarts the app.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.History;
import com.selnotor.assetsmonitor_family.ui.adapters.AdapterFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 备份与恢复界面
 */
public class BackupRestoreActivity extends BaseActivity {

    /**
     * False in each new instance and set true only in onRequestPermissionsResult, so refreshPage
     * keeps asking until both permissions are granted.
     */
    boolean permissionGranted;

    Button btnBackup;
    Button btnShowAll;
    TextView tvDisplayCount;
    TextView tvBackupPrompt;
    ListView lvBackups;

    /**
     * Rows shown while showAll is false; getBackupFiles cuts the sorted list to this many.
     */
    final int showCountDefault = 9; //默认显示备份的个数

    /**
     * Set true only by onClickShowAllButton and never reset, so the full list stays shown for the
     * rest of this instance.
     */
    boolean showAll; //是否显示全部文件
    /**
     * Set to the row the context menu opens for, by a tap or a long press; onContextItemSelected
     * reads it.
     */
    HashMap selectedBackup; //当前选择的备份

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        initControls();

        permissionGranted = false;
        showAll = false;
    }

    private void initControls() {
        btnBackup = findViewById(R.id.btnBackup);
        btnShowAll = findViewById(R.id.btnShowAll);
        tvDisplayCount = findViewById(R.id.tvDisplayCount);
        tvBackupPrompt = findViewById(R.id.tvBackupPrompt);
        lvBackups = findViewById(R.id.lvBackups);
        lvBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
                // The row is stored before the menu opens; onCreateContextMenu then stores it
                // again from the menu info position.
                selectedBackup = (HashMap) adapterView.getAdapter().getItem(position);
                adapterView.showContextMenuForChild(view);
            }
        });
        registerForContextMenu(lvBackups);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo is an AdapterContextMenuInfo because the menu is registered on the ListView,
        // and its position picks the row.
        selectedBackup = (HashMap) lvBackups.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.backup_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The absolute path that getBackupTableItemMap stored for the row.
        String backupFile = (String) selectedBackup.get("backup_file");
        switch (item.getItemId()) {
            case R.id.restore:
                onClickRestoreMenuItem(backupFile);
                break;
            case R.id.delete:
                onClickDeleteMenuItem(backupFile);
                break;
            case R.id.send:
                onClickSendMenuItem(backupFile);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    public void doRefreshPage() {
        List<File> backupFiles = getBackupFiles();
        History lastHistory = DataManager.getLastHistory();
        if (backupFiles.size() > 0 && lastHistory != null) {
            // files.get(0) is the newest backup after the descending sort, so equal ids mean its
            // last history entry is the live one. The prompt is only set when there is at least
            // one backup and one history entry; otherwise it keeps its earlier text.
            boolean backuped = Utils.toLong(getLastHistoryId(backupFiles.get(0))) == lastHistory.getId();
            tvBackupPrompt.setText(backuped ? "最新数据已备份" : "当前数据尚未备份，操作记录共" + DataManager.getAssetsDbHelper().queryHistoryCount() + "次");
        }
        // The directory is listed again, which also rewrites the count text; every row decrypts
        // its file to fill in its values.
        List<Map<String, Object>> backupsData = getBackupsData(getBackupFiles());
        //加载数据
        lvBackups.setAdapter(AdapterFactory.getBackupsAdapter(this, backupsData));
        // Runs after every temporary database for this refresh has been opened and closed,
        // clearing the journal files they left behind.
        removeJournalFiles();
    }

    @Override
    public void refreshPage() {
        // Below M, storage permissions are granted at install time, so there is nothing to ask
        // for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doRefreshPage();
        } else {
            if (permissionGranted) {
                doRefreshPage();
            } else {
                // Request code 0 is the one onRequestPermissionsResult checks; the page refreshes
                // only from that callback.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // A cancelled request delivers no results.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
                doRefreshPage();
            } else {
                Toast.makeText(this, "权限错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取资产备份文件
     *
     * @return List<File> 备份文件列表, 按备份时间排序
     */
    private List<File> getBackupFiles() {
        List<File> files = new ArrayList<>();
        for (File f : DataManager.getBackupDir().listFiles()) {
            // Both .db and .amf names are taken as backups, while new backups are written as .amf.
            if (f.getPath().endsWith(".db") || f.getPath().endsWith(".amf")) {
                files.add(f);
            }
        }
        //只默认显示前9个，按文件名（即备份时间）倒序排列
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file, File file2) {
                return file2.getName().compareTo(file.getName());
            }
        });
        String countString = String.valueOf(files.size());
        // For example, 12 files with showAll false show "9/12" and return the first 9, while 5
        // files show "5/5" and return all of them.
        if (!showAll && files.size() > showCountDefault) {
            tvDisplayCount.setText(showCountDefault + "/" + countString);
            return files.subList(0, showCountDefault);
        } else {
            tvDisplayCount.setText(countString + "/" + countString);
            return files;
        }
    }

    /**
     * 获取备份列表数据 list
     *
     * @param backupFiles 所有备份文件
     * @return List<Map>
     */
    private List<Map<String, Object>> getBackupsData(List<File> backupFiles) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (backupFiles != null && backupFiles.size() > 0) {
            for (File f : backupFiles) {
                Map<String, Object> item = getBackupTableItemMap(f);
                list.add(item);
            }
        }
        return list;
    }

    private Map<String, Object> getBackupTableItemMap(File f) {
        Map<String, Object> item = new HashMap<>();
        String fileName = f.getName();
        item.put("backup_file", f.getAbsolutePath());
        // The time is the text between the first and last dots, so "backup.T.amf" passes T to
        // Utils.toDateTimeString.
        item.put("backup_time", Utils.toDateTimeString(fileName.substring(fileName.indexOf(".") + 1, fileName.lastIndexOf("."))));
        // The two calls below each decrypt the same file into a temporary database, so every row
        // costs two decryptions.
        item.put("backup_history_count", getBackupHistoryCount(f));
        item.put("backup_total_assets_value", getBackupTotalAssetsValue(f));
        return item;
    }

    /**
     * 获取备份中的总资产
     *
     * @param f 备份文件
     */
    private String getBackupTotalAssetsValue(File f) {

        // The temporary copy lives in the app's database directory under the backup's own file
        // name. It is deleted after the query, and its journal file is left for
        // removeJournalFiles.
        File dbFile = getDatabasePath(f.getName());
        try {
            Utils.decryptFile(f, dbFile);
            //使用解密后的数据库 计算结余
            AssetsDbHelper dbHelper = new AssetsDbHelper(this, dbFile.getAbsolutePath(), null, 1);
            long balance = dbHelper.queryTotalAssetsValue();
            dbHelper.close();
            dbFile.delete(); //删除临时解密文件
            return Utils.toMoneyString(balance, DataManager.getPreferences().getAssetAmountMask());
        } catch (IOException e) {
            // On a decryption or I/O failure the row gets null in place of the total.
            return null;
        }
    }

    /**
     * 获取备份对应的操作记录数
     *
     * @param f 备份文件
     */
    private String getBackupHistoryCount(File f) {
        // Same temporary decryption as getBackupTotalAssetsValue, here counting history entries.
        File dbFile = getDatabasePath(f.getName());
        try {
            Utils.decryptFile(f, dbFile);
            AssetsDbHelper dbHelper = new AssetsDbHelper(this, dbFile.getAbsolutePath(), null, 1);
            long count = dbHelper.queryHistoryCount();
            dbHelper.close();
            dbFile.delete();
            return String.valueOf(count);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 获取备份对应的最后一次操作记录的ID
     *
     * @param f 备份文件
     */
    private String getLastHistoryId(File f) {
        // Used only for the newest backup, whose last history id doRefreshPage compares with the
        // live one.
        File dbFile = getDatabasePath(f.getName());
        try {
            Utils.decryptFile(f, dbFile);
            AssetsDbHelper dbHelper = new AssetsDbHelper(this, dbFile.getAbsolutePath(), null, 1);
            long id = dbHelper.queryLastHistoryId();
            dbHelper.close();
            dbFile.delete();
            return String.valueOf(id);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 删除 sqlite3 为临时解密的备份数据库创建的 journal 文件
     */
    private void removeJournalFiles() {
        // The parent of assets.db is the database directory where the temporary copies were made,
        // and their journal names start with the backup prefix.
        for (File f : getDbFile().getParentFile().listFiles()) {
            if (f.getName().endsWith("-journal") && f.getName().startsWith("backup")) {
                f.delete();
            }
        }
    }

    public void onClickBackupButton(View view) {
        // The button is disabled while the backup and refresh run on this thread, and enabled
        // again afterwards.
        btnBackup.setEnabled(false);
        boolean backedUp = backupDatabase();
        // Refreshing lists the new file and updates the backed-up prompt.
        refreshPage();
        btnBackup.setEnabled(true);
        if (backedUp) {
            Toast.makeText(this, "数据已备份", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickRestoreMenuItem(final String file) {
        new AlertDialog.Builder(this).setTitle("恢复数据").setMessage("使用备份数据覆盖当前的数据，并且重启应用程序")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onConfirmRestore(file);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onConfirmRestore(String backupFile) {
        // DataManager is stopped before assets.db is overwritten; while it is not running,
        // BaseActivity.onResume skips refreshPage.
        DataManager.stop(); //停止数据管理
        boolean restored = restoreDatabase(backupFile);
        // The app restarts whether or not the restore succeeded; the toast is shown only on
        // success.
        restartApplication();
        if (restored) {
            Toast.makeText(this, "数据已恢复", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickDeleteMenuItem(final String file) {
        new AlertDialog.Builder(this).setTitle("删除备份").setMessage("确定删除选择的备份数据吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onConfirmDelete(file);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onConfirmDelete(String backupFile) {
        File f = new File(backupFile);
        // After the file is removed, refreshPage rebuilds the list and the count.
        f.delete();
        refreshPage();
        Toast.makeText(this, "备份已删除", Toast.LENGTH_SHORT).show();
    }

    public void onClickSendMenuItem(String backupFile) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("*/*");
        // The package name serves as the FileProvider authority, and FileProvider needs a provider
        // declared with that authority to build the content Uri.
        Uri uri = FileProvider.getUriForFile(this, getPackageName(), new File(backupFile));
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(sendIntent);
    }

    public void onClickShowAllButton(View view) {
        btnShowAll.setEnabled(false);
        btnBackup.setEnabled(false);
        // The Show all button stays disabled, since showAll is never turned back off.
        showAll = true;
        refreshPage();
        btnBackup.setEnabled(true);
    }

    private File getBackupFile() {
        // This name pattern is what getBackupTableItemMap parses between the dots and what
        // removeJournalFiles matches by its "backup" prefix.
        String fileName = "backup." + Utils.getCurrentTimeString()+".amf";
        return new File(DataManager.getBackupDir(), fileName);
    }

    private File getDbFile() {
        return getDatabasePath("assets.db");
    }

    private boolean backupDatabase() {

        File dbFile = getDbFile();
        File cryptFile = getBackupFile();

        // A file with the same time string is replaced rather than kept.
        if (cryptFile.exists()) {
            cryptFile.delete();
        }

        try {
            cryptFile.createNewFile();
            // The live database is encrypted into the new file. Any exception counts as a failure
            // and shows the permission hint.
            Utils.encryptFile( dbFile,  cryptFile);
            Toast.makeText(this, cryptFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "备份失败，请检查是否禁用了此应用的读写权限", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    private boolean restoreDatabase(String backupFile) {
        File dbFile = getDbFile(), cryptFile = new File(backupFile);
        try {
            // Decrypts straight over assets.db; a false result is reported as a file format error.
            boolean ok = Utils.decryptFile( cryptFile,  dbFile);
            if (!ok) {
                Toast.makeText(this, "恢复失败，文件格式错误", Toast.LENGTH_SHORT).show();
            }
            return ok;
        } catch (Exception e) {
            Toast.makeText(this, "恢复失败，请检查是否禁用了此应用的读写权限", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void restartApplication() {
        // Finishes every activity registered in ActivityContainer, then launches the app's start
        // activity with FLAG_ACTIVITY_CLEAR_TASK so it starts fresh.
        ActivityContainer.finishAllActivities();
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
