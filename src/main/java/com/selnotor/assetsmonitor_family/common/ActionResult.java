/*
 * Wraps an outcome code with an Android Context so a caller can test for success and, on failure,
 * show a toast with the matching Chinese message. Each static check method runs one Utils
 * predicate on raw form input and maps the answer to SUCCESS or to one specific error code. Codes
 * are grouped in blocks of a thousand per area. The context is used only by showMsg, which returns
 * this so calls can chain, as in checkUserName(ctx, name).showMsg().isFailed().
 */
package com.selnotor.assetsmonitor_family.common;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

// 操作的返回结果
public class ActionResult {
    public final static int SUCCESS = 0;

    // 用户部分（从1000开始编号）
    public final static int CREATE_USER_BASE = 1000;
    public final static int USER_NAME_INVALID = 1001;
    public final static int USER_EMAIL_INVALID = 1002;
    public final static int USER_PASSWORD_INVALID = 1003;

    // 登录部分（从2000开始编号）
    public final static int LOGIN_BASE = 2000;
    public final static int USER_LOGIN_FAILED = 2001;

    // 新增投资部分（从3000开始编号）
    public final static int CREATE_ASSET_BASE = 3000;
    public final static int ASSET_AMOUNT_INVALID = 3002;
    public final static int ASSET_START_END_DATE_INVALID = 3003;
    public final static int ASSET_RETURN_ACTUAL_INVALID = 3004;
    /**
     * Its value is 3001 even though it is declared last; the msgs map and callers depend only on
     * the numeric values, not on declaration order.
     */
    public final static int ASSET_ORGANIZATION_INVALID = 3001;

    // 历史部分（从4000开始编码）
    public final static int HISTORY_BASE = 4000;
    public final static int MERGE_HISTORY_INVALID = 4001;

    // 投资历史部分（从5000开始）
    public final static int ASSET_INFO_BASE = 5000;

    /**
     * Filled once by the static block below. A code with no entry, such as any of the *_BASE
     * values, makes getMsg return null.
     */
    private static final Map<Integer, String> msgs = new HashMap<Integer, String>();
    static {
        msgs.put(SUCCESS, "操作成功");
        msgs.put(USER_NAME_INVALID, "用户名不能为空");
        msgs.put(USER_EMAIL_INVALID, "电子邮箱格式错误");
        msgs.put(USER_PASSWORD_INVALID, "密码不能为空");
        msgs.put(USER_LOGIN_FAILED, "登录失败(密码错误)");
        msgs.put(ASSET_ORGANIZATION_INVALID, "投资机构不能为空");
        msgs.put(ASSET_AMOUNT_INVALID, "投资额必须是整数");
        msgs.put(ASSET_START_END_DATE_INVALID, "结束日期必须在开始日期之后");
        msgs.put(ASSET_RETURN_ACTUAL_INVALID, "实际收益必须是整数");
        msgs.put(MERGE_HISTORY_INVALID, "至少选择两条历史记录才能进行合并");
    }

    private Context context;
    private int state;

    public ActionResult(Context context, int state) {
        this.context = context;
        this.state = state;
    }

    public boolean isSuccess() {
        return state == SUCCESS;
    }

    public boolean isFailed() {
        return state != SUCCESS;
    }

    /**
     * A state with no msgs entry, for example 5000, gives null here.
     */
    public String getMsg() {
        return msgs.get(state);
    }

    /**
     * A success shows nothing. The method returns this so a caller can validate, report and test
     * in one expression.
     */
    public ActionResult showMsg() {
        if ( isFailed() ) {
            Toast.makeText(context, getMsg(), Toast.LENGTH_SHORT).show();
        }
        return this;
    }

    public static ActionResult checkUserName(Context context, String name) {
        if ( Utils.checkStringValidation(name) ) {
            return new ActionResult(context, SUCCESS);
        } else {
            return new ActionResult(context, USER_NAME_INVALID);
        }
    }

    public static ActionResult checkUserEmail(Context context, String email) {
        if ( Utils.checkEmailValidation(email) ) {
            return new ActionResult(context, SUCCESS);
        } else {
            return new ActionResult(context, USER_EMAIL_INVALID);
        }
    }

    public static ActionResult checkUserPassword(Context context, String password) {
        if ( Utils.checkStringValidation(password) ) {
            return new ActionResult(context, SUCCESS);
        } else {
            return new ActionResult(context, USER_PASSWORD_INVALID);
        }
    }

    public static ActionResult checkAssetOrganization(Context context, String organization) {
        if ( Utils.checkStringValidation(organization) ) {
            return new ActionResult(context, SUCCESS);
        } else {
            return new ActionResult(context, ASSET_ORGANIZATION_INVALID);
        }
    }

    /**
     * Accepts only an optional minus sign followed by digits, so "1,000" or "12.5" gives
     * ASSET_AMOUNT_INVALID.
     */
    public static ActionResult checkAssetAmount(Context context, String amount) {
        if ( Utils.checkIntegerStringValidation(amount) ) {
            return new ActionResult(context, SUCCESS);
        } else {
            return new ActionResult(context, ASSET_AMOUNT_INVALID);
        }
    }

    /**
     * Date order is checked only when both strings are non-empty; if either is null or empty the
     * check passes. Both are parsed as yyyy-MM-dd by Utils.toDate, and before() is strict, so
     * equal start and end dates give ASSET_START_END_DATE_INVALID. An unparseable string becomes
     * the fixed fallback instant from toDate rather than an error.
     */
    public static ActionResult checkStartEndDate(Context context, String start, String end) {
        if ( Utils.checkStringValidation(start) && Utils.checkStringValidation(end) ) {
            if ( Utils.toDate(start).before(Utils.toDate(end)) ) {
                return new ActionResult(context, SUCCESS);
            }
            else {
                return new ActionResult(context, ASSET_START_END_DATE_INVALID);
            }
        }
        return new ActionResult(context, SUCCESS);
    }

    public static ActionResult checkAssetReturnActual(Context context, String amount) {
        if ( Utils.checkIntegerStringValidation(amount) ) {
            return new ActionResult(context, SUCCESS);
        } else {
            return new ActionResult(context, ASSET_RETURN_ACTUAL_INVALID);
        }
    }

}
