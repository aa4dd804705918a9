/*
 * Entry screen that decides whether to ask for a credential. onCreate first drops a duplicate
 * instance that only brings an existing task forward. It then starts DataManager on the database
 * helper and routes by the stored user. With no user it goes to account creation, with no password
 * policy straight to MainActivity, and otherwise it sets up the login form. Keyboard show and hide
 * events from the page layout shrink or grow the logo through repeated 10 ms handler steps. A
 * matching credential opens MainActivity and closes this screen.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnotor.assetsmonitor_family.R;
import com.selnotor.assetsmonitor_family.common.ActionResult;
import com.selnotor.assetsmonitor_family.common.CallbackInterface;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.User;
import com.selnotor.assetsmonitor_family.ui.components.LoginActivityLinearLayout;
import com.selnotor.assetsmonitor_family.ui.components.UserAuthentication;

public class LoginActivity extends BaseActivity {
    EditText etCredential;
    LoginActivityLinearLayout llPage;
    LinearLayout llLogo;
    LinearLayout llLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        bringBackgroundTask2Front();
        // Stopping here keeps a finishing duplicate from starting DataManager a second time or
        // launching other screens.
        if (isFinishing()) return;
        initDataManager();
        checkUser();
    }

    //
    // Initialization Related Methods
    //

    private void bringBackgroundTask2Front() {
        Intent intent = getIntent();
        // When an existing task is only being brought forward, this extra instance finishes, and
        // onCreate stops there.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    private void initDataManager() {
        // The helper is handed to DataManager.start, so the pages that follow read their data
        // through DataManager.
        AssetsDbHelper dbHelper = new AssetsDbHelper(this, "assets.db", null, 3);
        DataManager.start(dbHelper);
    }

    private void checkUser() {
        // If user does not exist, jump to the create user page
        if (DataManager.getUser() == null) {
            Intent intent = new Intent(this, CreateUserActivity.class);
            startActivity(intent);
            finish();
        }

        else if (DataManager.getUser().getPasswordPolicy() == User.PASSWORD_POLICY_NO_PASSWORD) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        else {
            initControls();
        }
    }

    private void initControls() {
        etCredential = findViewById(R.id.etCredential);
        llPage = findViewById(R.id.llPage);
        llLogo = findViewById(R.id.llLogo);
        llLogin = findViewById(R.id.llLogin);

        // The layout reports keyboard visibility through this callback. Showing the keyboard
        // shrinks the logo to make room, and hiding it grows the logo back.
        llPage.setCallbackOnSizeChange(new CallbackInterface() {
            @Override
            public void callBack(int callbackType, String value) {
                switch (callbackType) {
                    case LoginActivityLinearLayout.STATUS_SHOW_KEYBOARD:
                        startShrinkLogoAnimation();
                        break;
                    case LoginActivityLinearLayout.STATUS_HIDE_KEYBOARD:
                        startExpandLogoAnimation();
                        break;
                }
            }
        });

        // Tapping the logo opens the About screen.
        llLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    //
    // Event Handlers
    //

    public void onClickLoginButton(View v) {
        String sCredential = etCredential.getText().toString();
        // Checks the typed text against the stored user's name. DataManager already holds that
        // user because checkUser routed here.
        boolean isCredentialValid = UserAuthentication.validate(DataManager.getUser().getName(), sCredential);

        if (isCredentialValid) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            ActionResult result = new ActionResult(this, ActionResult.USER_LOGIN_FAILED);
            result.showMsg();
            // Selecting the whole entry after a failure lets the next typing replace it.
            etCredential.selectAll();
        }
    }

    //
    // Animation
    //

    private void startExpandLogoAnimation() {
        // Each step reschedules itself 10 ms later for as long as expandLogo reports more growth.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (expandLogo()) {
                    handler.postDelayed(this, 10);
                }
            }
        }, 0);
    }

    private void startShrinkLogoAnimation() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shrinkLogo()) {
                    handler.postDelayed(this, 10);
                }
            }
        }, 0);
    }

    private boolean expandLogo() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llLogo.getLayoutParams();

        // Height grows by 10% per step and is truncated to an int, so 100 becomes 110, then 121.
        // Growth stops once the height reaches dp2px(320), and the last step may pass that value
        // by up to 10%.
        if ( layoutParams.height < dp2px(320) ) {
            layoutParams.height = (int) (layoutParams.height * 1.1);
            llLogo.setLayoutParams(layoutParams);
            return true;
        } else {
            return false;
        }
    }

    private boolean shrinkLogo() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llLogo.getLayoutParams();

        // The reverse of expandLogo: 121 becomes 110, then 100. Shrinking stops once the height is
        // at or below dp2px(160).
        if ( layoutParams.height > dp2px(160) ) {
            layoutParams.height = (int) (layoutParams.height / 1.1);
            llLogo.setLayoutParams(layoutParams);
            return true;
        } else {
            return false;
        }
    }
}
