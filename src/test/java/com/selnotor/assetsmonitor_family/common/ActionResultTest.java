/*
 * Checks the ActionResult validators. Each check either succeeds with the shared success message
 * or fails with a message for its field, and showMsg raises a toast only for failures. The
 * validators take a context as their first argument, which Robolectric supplies, and ShadowToast
 * records the latest toast so the test can read its text.
 */
package com.selnotor.assetsmonitor_family.common;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActionResultTest {
    /**
     * The validators take a context as their first argument, and Robolectric supplies the
     * application as that context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A success must report isSuccess true, isFailed false and the common success text, so both
     * flags are checked and not just one.
     */
    private static void assertSucceeds(ActionResult result) {
        assertTrue(result.isSuccess());
        assertFalse(result.isFailed());
        assertEquals("操作成功", result.getMsg());
    }

    /**
     * A failure is the mirror case: both flags flipped, and the message must exactly equal the one
     * given.
     */
    private static void assertFails(ActionResult result, String msg) {
        assertFalse(result.isSuccess());
        assertTrue(result.isFailed());
        assertEquals(msg, result.getMsg());
    }

    @Test
    public void assetChecks() {
        assertSucceeds(ActionResult.checkAssetOrganization(context, "招商银行"));
        assertFails(ActionResult.checkAssetOrganization(context, ""), "投资机构不能为空");

        assertSucceeds(ActionResult.checkAssetAmount(context, "10000"));
        assertFails(ActionResult.checkAssetAmount(context, "100.5"), "投资额必须是整数");

        assertSucceeds(ActionResult.checkAssetReturnActual(context, "-20"));
        assertFails(ActionResult.checkAssetReturnActual(context, "abc"), "实际收益必须是整数");
    }

    @Test
    public void startMustBeBeforeEndUnlessADateIsMissing() {
        assertSucceeds(ActionResult.checkStartEndDate(context, "2024-01-01", "2024-06-30"));
        assertFails(ActionResult.checkStartEndDate(context, "2024-06-30", "2024-01-01"),
                "结束日期必须在开始日期之后");
        // Equal start and end dates fail as well, so the end must be strictly later than the
        // start.
        assertFails(ActionResult.checkStartEndDate(context, "2024-01-01", "2024-01-01"),
                "结束日期必须在开始日期之后");
        // A missing start (empty) or a missing end (null) skips the order check and passes.
        assertSucceeds(ActionResult.checkStartEndDate(context, "", "2024-01-01"));
        assertSucceeds(ActionResult.checkStartEndDate(context, "2024-01-01", null));
    }

    @Test
    public void userChecks() {
        assertSucceeds(ActionResult.checkUserName(context, "alice"));
        assertFails(ActionResult.checkUserName(context, ""), "用户名不能为空");

        assertSucceeds(ActionResult.checkUserEmail(context, "alice@example.com"));
        assertFails(ActionResult.checkUserEmail(context, "alice@example"), "电子邮箱格式错误");
        // A null email is reported as a format error, the same as a malformed address.
        assertFails(ActionResult.checkUserEmail(context, null), "电子邮箱格式错误");

        assertSucceeds(ActionResult.checkUserPassword(context, "secret"));
        assertFails(ActionResult.checkUserPassword(context, ""), "密码不能为空");
    }

    @Test
    public void showMsgToastsOnlyOnFailure() {
        ActionResult ok = ActionResult.checkUserName(context, "alice");
        // showMsg returns the same instance so calls can be chained, and on success no toast is
        // recorded at all.
        assertSame(ok, ok.showMsg());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A null password fails with the empty-password message, and that same text is what the
        // toast carries.
        ActionResult failed = ActionResult.checkUserPassword(context, null);
        assertSame(failed, failed.showMsg());
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }
}
