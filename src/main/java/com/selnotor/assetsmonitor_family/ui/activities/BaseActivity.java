/*
 * Base for the app's screens. Each instance is registered with ActivityContainer from onCreate to
 * onDestroy, so restartApplication can finish them all. Each resume calls the overridable
 * refreshPage, but only while DataManager is running.
 */
package com.selnotor.assetsmonitor_family.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selnotor.assetsmonitor_family.data.DataManager;

/**
 * 基类Activity
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityContainer.addActivity(this); //加入到 ActivityContainer 管理程序的生存周期
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while DataManager is not running, for example after a restore has stopped it.
        if(DataManager.isRunning()) {
            refreshPage();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityContainer.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 点击返回按钮
     * 共用该方法
     */
    public void onClickNavBackButton(View view) {
        finish();
    }

    /**
     * 刷新页面
     */
    public void refreshPage() {
        //to be overridden
    }

    /**
     * dp转px
     * @param dp dp值
     * @return px值
     */
    public int dp2px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }
}
