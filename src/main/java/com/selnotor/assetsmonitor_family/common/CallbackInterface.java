/*
 * A single-method callback that hands a numeric code and a text message back to the caller.
 */
package com.selnotor.assetsmonitor_family.common;

public interface CallbackInterface {
    void callBack(int msgCode, String msgContent);
}
