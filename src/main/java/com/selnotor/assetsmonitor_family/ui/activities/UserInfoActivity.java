/*
 * Shows and edits the current user's password protection and credential. The enablePassword field
 * mirrors the policy switch: it is set from the stored policy, updated by the switch callback, and
 * used by loadData to make the credential box editable only while protection is on. The yes button
 * stores the policy and, if a new credential was typed, its MD5 digest, then updates the database
 * and closes. The no button closes without saving.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.CallbackInterface;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.User;
import com.selnotor.assetsmonitor_family.ui.components.EditableInfoItem;
import com.selnotor.assetsmonitor_family.ui.components.TitleBar;

public class UserInfoActivity extends BaseActivity {

    // controls
    TitleBar titleBar;
    EditableInfoItem eiiPasswordPolicy;
    EditableInfoItem eiiCredential;

    // variables
    boolean enablePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // setup and show current data
        initControls();
        initData();
        loadData();
    }

    private void initControls() {
        titleBar = findViewById(R.id.titleBar);
        eiiPasswordPolicy = findViewById(R.id.eiiPasswordPolicy);
        eiiCredential = findViewById(R.id.eiiCredential);

        eiiPasswordPolicy.setCallbackOnSwitchStateChange(new CallbackInterface() {
            @Override
            public void callBack(int callBackId, String resultForCallback) {
                // The switch reports its state as "on" or "off"; reloading toggles whether the
                // credential box is read-only.
                enablePassword = resultForCallback.equals("on");
                loadData();
            }
        });
    }

    private void initData() {
        enablePassword = DataManager.getUser().getPasswordPolicy() == User.PASSWORD_POLICY_NOT_NULL;

        // The stored credential is never shown, so the hint marks it as unchanged.
        eiiCredential.setHint("未修改");
    }

    private void loadData() {
        eiiPasswordPolicy.setText(enablePassword ? "on" : "off"); // "on" means enable password protection
        eiiCredential.setReadOnly(!enablePassword);
    }

    public void onClickYesButton(View v) {
        User user = DataManager.getUser();

        // save edited data to db
        user.setPasswordPolicy(eiiPasswordPolicy.getInput().equals("on") ? User.PASSWORD_POLICY_NOT_NULL : User.PASSWORD_POLICY_NO_PASSWORD);
        // Only input that passes Utils.checkStringValidation replaces the stored digest, so
        // leaving the box blank keeps the old credential.
        if (Utils.checkStringValidation(eiiCredential.getInput())) {
            user.setCredential(Utils.getMD5Digest(eiiCredential.getInput()));
        }
        user.dbUpdateUser();

        Toast.makeText(this, "用户信息已保存", Toast.LENGTH_SHORT).show();

        // terminate this activity
        finish();
    }

    public void onClickNoButton(View v) {
        finish();
    }
}
