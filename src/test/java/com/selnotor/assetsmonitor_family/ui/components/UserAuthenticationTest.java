/*
 * Checks UserAuthentication.authenticate's result codes and validate's true or false for one
 * stored user under two password policies. setUp opens "assets.db" through a version-3 helper,
 * starts DataManager and inserts "alice" with the MD5 digest of "s3cret" as her stored password.
 * tearDown stops DataManager.
 */
package com.selnotor.assetsmonitor_family.ui.components;

import com.selnotor.assetsmonitor_family.common.Utils;
import com.selnotor.assetsmonitor_family.data.AssetsDbHelper;
import com.selnotor.assetsmonitor_family.data.DataManager;
import com.selnotor.assetsmonitor_family.data.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserAuthenticationTest {
    private User user;

    @Before
    public void setUp() {
        AssetsDbHelper helper = new AssetsDbHelper(RuntimeEnvironment.getApplication(), "assets.db", null, 3);
        DataManager.start(helper);
        DataManager.loadDataFromDb();
        user = new User(1, "alice", "alice@example.com", "13800000000",
                User.PASSWORD_POLICY_NOT_NULL, Utils.getMD5Digest("s3cret"), 0L);
        user.dbInsertUser();
    }

    @After
    public void tearDown() {
        DataManager.stop();
    }

    @Test
    public void passwordPolicyRequiresMatchingNameAndPassword() {
        assertEquals(UserAuthentication.ERROR_USER_NOT_EXIST, UserAuthentication.authenticate("bob", "s3cret"));
        assertEquals(UserAuthentication.SUCCESS_PASSWORD_VERIFIED, UserAuthentication.authenticate("alice", "s3cret"));
        assertEquals(UserAuthentication.ERROR_WRONG_PASSWORD, UserAuthentication.authenticate("alice", "S3cret"));

        assertTrue(UserAuthentication.validate("alice", "s3cret"));
        assertFalse(UserAuthentication.validate("alice", "wrong"));
        assertFalse(UserAuthentication.validate("bob", "s3cret"));
    }

    @Test
    public void noPasswordPolicyAcceptsAnyPasswordButStillChecksName() {
        user.setPasswordPolicy(User.PASSWORD_POLICY_NO_PASSWORD);
        // The policy change is saved with dbUpdateUser before the next authenticate call.
        user.dbUpdateUser();

        assertEquals(UserAuthentication.SUCCESS_NO_PASSWORD, UserAuthentication.authenticate("alice", "anything"));
        assertEquals(UserAuthentication.ERROR_USER_NOT_EXIST, UserAuthentication.authenticate("bob", "anything"));
        // Under this policy even an empty password validates, but an unknown name is still
        // rejected.
        assertTrue(UserAuthentication.validate("alice", ""));
    }
}
