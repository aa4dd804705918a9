/*
 * Shows a file that another app opened with this app and, after confirmation, copies it into the
 * app's backup directory. onCreate finds the views and then calls handleImport. On Android M and
 * later, handleImport first requests storage permissions, and doHandleImport runs only once both
 * are granted. doHandleImport fills importFile and targetFile and checks the file name. The import
 * button handler reads both fields to copy the file. It can then delete the source and reveal a
 * start button that relaunches the app and closes this screen.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;

import java.io.File;

public class ImportActivity extends BaseActivity {
    TextView tvImportPrompt;
    TextView tvImportFile;
    Button btnImport;
    Button btnStart;
    CheckBox cbDeleteAfterImport;

    /**
     * Set only by doHandleImport when the launching intent is a view action. targetFile keeps the
     * source's file name but sits in DataManager's backup directory.
     */
    File importFile;
    File targetFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        initControls();
        handleImport();
    }

    //
    // Initialization
    //

    private void initControls() {
        tvImportPrompt = findViewById(R.id.tvImportPrompt);
        tvImportFile = findViewById(R.id.tvImportFile);
        btnImport = findViewById(R.id.btnImport);
        btnStart = findViewById(R.id.btnStart);
        cbDeleteAfterImport = findViewById(R.id.cbDeleteAfterImport);
    }

    //
    // Private Methods Related to Importing Data
    //

    private void handleImport() {
        // Runtime permission requests only exist from Android M on. Older versions import at once,
        // while newer ones continue in onRequestPermissionsResult under request code 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doHandleImport();
        } else {
            requestPermissions(
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // Index 0 is read and index 1 is write, in the order they were requested. Both
                // must be granted; a cancelled request delivers no results.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    doHandleImport();
                } else {
                    Toast.makeText(this, "权限错误", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void doHandleImport() {
        // Any action other than a view leaves both file fields null and the screen unchanged.
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String sPath = intent.getData().getPath();
            // A path beginning with "/root/" loses its first five characters and keeps the slash,
            // so "/root/sdcard/a.db" becomes "/sdcard/a.db".
            sPath = (sPath.startsWith("/root/") ? sPath.substring(5, sPath.length()) : sPath);
            importFile = new File(sPath);
            targetFile = new File(DataManager.getBackupDir(), importFile.getName());
            tvImportFile.setText(importFile.getAbsolutePath());

            // Check whether it is a valid backup file or not
            if (!checkDbFileValidation(importFile)) {
                tvImportPrompt.setText("该文件中未发现有效的资产管理数据");
                btnImport.setEnabled(false);
                cbDeleteAfterImport.setEnabled(false);
            }
        }
    }

    //
    // Event Handlers
    //

    public void onClickImportButton(View v) {
        try {
            // Any exception from the copy ends the handler after a toast. Nothing is deleted and
            // the controls stay enabled, so the user can try again.
            Utils.fileCopy(importFile, targetFile);
        } catch (Exception e) {
            Toast.makeText(this, "导入失败，请检查是否禁用了此应用的读写权限", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, "导入完成", Toast.LENGTH_SHORT).show();
        // The source is removed only after a successful copy, and only if the user ticked the box.
        if (cbDeleteAfterImport.isChecked()) {
            importFile.delete();
        }
        // Disabling the controls stops a second copy. The start button becomes the only way
        // forward.
        btnImport.setEnabled(false);
        cbDeleteAfterImport.setEnabled(false);
        btnStart.setVisibility(View.VISIBLE);
    }

    public void onClickStartButton(View v) {
        startApplication();
        finish();
    }

    public void onClickAboutButton(View v) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    //
    // Utilities
    //

    private void startApplication() {
        // Builds the launcher intent for this app's own package. onClickStartButton then finishes
        // this screen behind it.
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName() );
        startActivity(intent);
    }

    private boolean checkDbFileValidation(File dbFile) {
        String sDbName = dbFile.getName();
        // The name must be "backup.", exactly fourteen digits, then ".db" or ".amf". For example,
        // "backup.12345678901234.amf" passes, while thirteen digits or a ".zip" ending fail.
        return sDbName.matches("backup\\.[0-9]{14}\\.(db|amf)");
    }

    private boolean checkTableExists(AssetsDbHelper dbHelper, String tableName) {
        // Quotes in the table name are doubled so they stay inside the SQL string literal
        String sSqlCountTables = "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = '"
                + (tableName == null ? null : tableName.replace("'", "''")) + "'";
        Cursor cursor = dbHelper.rawQuery(sSqlCountTables);
        // An empty cursor is treated as no table. The cursor is closed on both return paths.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }

        int count = cursor.getInt(0);
        cursor.close();

        return count > 0;
    }
}
