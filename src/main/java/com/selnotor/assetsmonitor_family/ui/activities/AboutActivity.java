/*
 * Shows the app's version name and a contact panel that opens and closes with a height animation
 * when tapped. onCreate looks up the views first and then fills in data, because initData writes
 * to tvVersion. Each tap flips isContactShow and starts a Handler loop that re-posts itself every
 * 10 ms, growing the panel's height by a factor of 1.1 until it reaches 80dp or shrinking it by
 * the same factor until it reaches 20dp.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotor.assetsmonitor_family.R;

public class AboutActivity extends BaseActivity {

    TextView tvVersion;
    TextView tvContact;
    LinearLayout llContact;

    boolean isContactShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initControls();
        initData();
    }

    private void initControls() {
        tvVersion = findViewById(R.id.tvVersion);

        tvContact = findViewById(R.id.tvContact);
        // OR-ing in the underline flag keeps the paint flags the text already has.
        tvContact.setPaintFlags(tvContact.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        llContact = findViewById(R.id.llContact);
        llContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickContact(v);
            }
        });
    }

    private void initData() {
        tvVersion.setText(getVersionString());
        isContactShow = false;
    }

    /**
     * Falls back to an empty string if the package manager cannot find this app's own package.
     */
    private String getVersionString() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private void onClickContact(View view) {
        if (isContactShow) {
            startHideContactAnimation();
        }else {
            startShowContactAnimation();
        }

        // The flag is flipped as soon as the animation starts, not when it ends, so the next tap
        // always runs the other direction.
        isContactShow = !isContactShow;
    }

    private void startShowContactAnimation() {
        // Created on the thread that handles the click, so the posted runnable and the layout
        // changes run on that thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable re-posts itself while expandContact reports that the height
                // changed, and the loop ends on the first false.
                if (expandContact()) {
                    handler.postDelayed(this, 10);
                }
            }
        }, 0);
    }

    private void startHideContactAnimation() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shrinkContact()) {
                    handler.postDelayed(this, 10);
                }
            }
        }, 0);
    }

    private boolean expandContact() {
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) llContact.getLayoutParams();
        if (linearParams.height < dp2px(80)) {
            // Truncating after multiplying gives, for example, 60 px then 66, 72 and 79; the step
            // that passes the limit can overshoot it by up to 10 percent before the check stops
            // the loop.
            linearParams.height =(int)(linearParams.height * 1.1);
            llContact.setLayoutParams(linearParams);
            return true;
        }

        return false;
    }

    /**
     * Height shrinks by dividing by 1.1 and truncating, for example 66 px to 59 to 53. It stops at
     * or just under 20dp.
     */
    private boolean shrinkContact() {
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) llContact.getLayoutParams();
        if (linearParams.height > dp2px(20)) {
            linearParams.height =(int)(linearParams.height / 1.1);
            llContact.setLayoutParams(linearParams);
            return true;
        }

        return false;
    }
}
