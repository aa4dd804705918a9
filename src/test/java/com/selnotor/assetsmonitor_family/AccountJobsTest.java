/*
 * Drives the app from its launcher intent under Robolectric through an AppDriver, which plays the
 * system's back stack. Each test taps views by text or id and checks the activity left on top,
 * along with the stored user, the latest toast and the latest dialog. The helpers build on each
 * other: firstRun completes the first-run form with or without a password, restart closes
 * everything the way the exit button does and relaunches with a fresh driver, and typeIntoDialog
 * answers the latest input dialog. The user and password policy are read from DataManager, and the
 * restart checks expect them to survive a restart.
 */
package com.selnotor.assetsmonitor_family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.User;
import com.selnotor.assetsmonitor_family.ui.activities.AboutActivity;
import com.selnotor.assetsmonitor_family.ui.activities.ActivityContainer;
import com.selnotor.assetsmonitor_family.ui.activities.CreateUserActivity;
import com.selnotor.assetsmonitor_family.ui.activities.LoginActivity;
import com.selnotor.assetsmonitor_family.ui.activities.MainActivity;
import com.selnotor.assetsmonitor_family.ui.activities.SettingsActivity;
import com.selnotor.assetsmonitor_family.ui.activities.UserInfoActivity;
import com.selnotor.assetsmonitor_family.ui.components.EditableInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.selnotor.assetsmonitor_family.AppDriver.app;
import static com.selnotor.assetsmonitor_family.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3 and 18: first run, sign in, account security, about and exit. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Not final because restart swaps in a new driver, whose back stack starts empty like a cold
     * start.
     */
    private AppDriver driver = new AppDriver();

    /** Closes the app the way its exit button does and starts it again from the launcher. */
    private Activity restart() {
        // settle must run before the old driver is dropped: it destroys each finished activity, so
        // their onDestroy calls empty the container as its own comment describes.
        ActivityContainer.finishAllActivities();
        driver.settle();
        driver = new AppDriver();
        driver.launch();
        // follow walks whatever the launcher page starts (the first-run form, the sign-in page or
        // the home page) and returns the one left on top.
        return driver.follow();
    }

    private Activity firstRun(String password) {
        driver.launch();
        driver.follow();
        // A null password takes the no-password path; any other value is typed into etCredential
        // before the set-password button is tapped.
        if (password == null) {
            return driver.tap("不使用密码");
        }
        ((EditText) driver.top().findViewById(R.id.etCredential)).setText(password);
        return driver.tap("设置密码");
    }

    private void typeIntoDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click posts its work to the main looper, so it must be drained before toasts,
        // dialogs or started activities can be asserted.
        idle();
    }

    @Test
    public void firstRunSetsPasswordOrNone() {
        driver.launch();
        assertTrue(driver.follow() instanceof CreateUserActivity);
        // Tapping with the field still empty must keep the form on top and only show the toast.
        assertTrue(driver.tap("设置密码") instanceof CreateUserActivity);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) driver.top().findViewById(R.id.etCredential)).setText("secret");
        assertTrue(driver.tap("设置密码") instanceof MainActivity);
        User user = DataManager.getUser();
        assertEquals(User.PASSWORD_POLICY_NOT_NULL, user.getPasswordPolicy());
        // The stored credential is the MD5 digest of the entered text, never the text itself.
        assertEquals(Utils.getMD5Digest("secret"), user.getCredential());
    }

    @Test
    public void firstRunWithoutPasswordSkipsSignIn() {
        Activity main = firstRun(null);
        assertTrue(main instanceof MainActivity);
        assertEquals(User.PASSWORD_POLICY_NO_PASSWORD, DataManager.getUser().getPasswordPolicy());

        // the launcher bringing the running task forward: the extra sign-in page only closes
        AssetsDbHelper helper = DataManager.getAssetsDbHelper();
        Intent relaunch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT the launcher page is expected to finish itself.
        // start then either destroys it right after create or lets settle remove it, and in both
        // cases the home page stays on top.
        assertSame(main, driver.start(relaunch.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)));
        assertSame(main, driver.follow());
        assertSame(helper, DataManager.getAssetsDbHelper());
        // Under the no-password policy, a cold start goes straight to the home page.
        assertTrue(restart() instanceof MainActivity);
    }

    @Test
    public void signInChecksThePasswordAndTheLogoOpensAbout() {
        firstRun("secret");
        Activity login = restart();
        assertTrue(login instanceof LoginActivity);

        EditText credential = login.findViewById(R.id.etCredential);
        credential.setText("wrong");
        assertTrue(driver.tap("登录") instanceof LoginActivity);
        assertEquals("登录失败(密码错误)", ShadowToast.getTextOfLatestToast());
        // After a wrong password the whole text is selected, 0 to 5 for the five letters of
        // "wrong", so the user can type straight over it.
        assertEquals(0, credential.getSelectionStart());
        assertEquals(5, credential.getSelectionEnd());

        assertTrue(driver.tap(R.id.llLogo) instanceof AboutActivity);
        // The sign-in page was only stopped while About was open, so the credential view captured
        // earlier is still the live field.
        driver.back();

        credential.setText("secret");
        assertTrue(driver.tap("登录") instanceof MainActivity);
    }

    @Test
    public void accountSecuritySwitchesAndChangesThePassword() {
        firstRun("secret");
        assertTrue(driver.tap(R.id.btnSettings) instanceof SettingsActivity);
        // Row 0 of the settings list is account security, and opening it first asks for the
        // current password in a dialog.
        driver.tapItem(R.id.lvSettings, 0);
        typeIntoDialog("wrong");
        assertEquals("密码验证失败", ShadowToast.getTextOfLatestToast());
        // A failed check leaves the dialog showing for another try.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        typeIntoDialog("secret");
        assertTrue(driver.follow() instanceof UserInfoActivity);
        // shown read-only, the switch keeps its state
        EditableInfoItem policy = driver.top().findViewById(R.id.eiiPasswordPolicy);
        // Switching to read-only and back must not reset the switch, and getInput then reports it
        // as "on".
        policy.setReadOnly(true);
        assertTrue(((Switch) policy.findViewById(R.id.swtInput)).isChecked());
        policy.setReadOnly(false);
        assertEquals("on", policy.getInput());

        // policy off: the next start skips the form
        driver.top().findViewById(R.id.eiiPasswordPolicy).findViewById(R.id.swtInput).performClick();
        assertTrue(driver.tap(R.id.btnYes) instanceof SettingsActivity);
        // With the policy off, the next start skips the sign-in form.
        assertTrue(restart() instanceof MainActivity);

        // policy on with a new password: the next start asks for it
        driver.tap(R.id.btnSettings);
        assertTrue(driver.tapItem(R.id.lvSettings, 0) instanceof UserInfoActivity);
        // Switching the policy back on together with a new credential makes the next start ask for
        // that password.
        driver.top().findViewById(R.id.eiiPasswordPolicy).findViewById(R.id.swtInput).performClick();
        ((EditText) driver.top().findViewById(R.id.eiiCredential).findViewById(R.id.etInput)).setText("newpw");
        driver.tap(R.id.btnYes);
        Activity login = restart();
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.etCredential)).setText("newpw");
        assertTrue(driver.tap("登录") instanceof MainActivity);
    }

    @Test
    public void aboutShowsVersionAndToggleContact() {
        firstRun(null);
        driver.tap(R.id.btnSettings);
        // Row 4 of the settings list opens the About page.
        AboutActivity about = (AboutActivity) driver.tapItem(R.id.lvSettings, 4);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

        LinearLayout contact = about.findViewById(R.id.llContact);
        contact.performClick();
        // Two seconds of looper time let the expand animation finish before the height is read.
        // The contact block must reach at least 80 dp when expanded and at most 20 dp when
        // collapsed.
        shadowOf(about.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(contact.getLayoutParams().height >= about.dp2px(80));
        contact.performClick();
        shadowOf(about.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(contact.getLayoutParams().height <= about.dp2px(20));
    }

    @Test
    public void exitClosesEveryActivity() {
        firstRun(null);
        driver.tap(R.id.btnSettings);
        driver.tap("退出");
        // top is null because every activity finished and settle destroyed them all; DataManager
        // must also report that the app is no longer running.
        assertNull(driver.top());
        assertTrue(!DataManager.isRunning());
    }
}
