/*
 * Checks that launching the app through AppDriver, before any user exists, leads to the
 * create-user screen.
 */
package com.selnotor.assetsmonitor_family;

import com.selnotor.assetsmonitor_family.ui.activities.CreateUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOnEmptyDatabaseOpensCreateUser() {
        AppDriver driver = new AppDriver();
        driver.launch();
        assertTrue(driver.follow() instanceof CreateUserActivity);
    }
}
