/*
 * Runs first-time user setup: the user either sets a password, or skips it. Both paths store one
 * new user record with a password policy and an MD5 digest, start the main screen and finish this
 * one.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.ActionResult;
import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.User;

@SuppressWarnings("unused")
public class CreateUserActivity extends BaseActivity {

    EditText etCredential;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_user);
        initControls();
    }

    private void initControls() {
        etCredential = findViewById(R.id.etCredential);
    }

    /**
     * An input that fails the validity check only shows the invalid-password message and leaves
     * this screen open.
     */
    public void onClickSetPasswordButton(View view) {
        String credential = etCredential.getText().toString();
        if (Utils.checkStringValidation(credential)) {
            createUser(credential);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // finish removes this screen from the back stack, so Back from the main screen does
            // not return to setup.
            finish();
        } else {
            ActionResult result = new ActionResult(this, ActionResult.USER_PASSWORD_INVALID);
            result.showMsg();
        }
    }

    public void onClickNoPasswordButton(View view) {
        // A null credential fails the validity check in createUser, so the no-password policy is
        // stored.
        createUser(null);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void createUser(String credential) {
        // The policy comes from the same check as the button handler, so any input that fails it
        // counts as having no password.
        int passwordPolicy = Utils.checkStringValidation(credential) ? User.PASSWORD_POLICY_NOT_NULL : User.PASSWORD_POLICY_NO_PASSWORD;
        String credentialMD5 = Utils.getMD5Digest(credential);
        // The password policy and digest are the only values taken from the input; the other
        // arguments are zero or empty.
        User user = new User(0, "", "", "", passwordPolicy, credentialMD5, 0L);
        user.dbInsertUser();
    }
}
