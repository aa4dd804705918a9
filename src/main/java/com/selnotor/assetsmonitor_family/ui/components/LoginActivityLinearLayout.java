/*
 * Reports sharp changes in the layout's height to a callback: shrinking below 80% of the old
 * height counts as the keyboard appearing, and growing beyond 120% counts as it leaving.
 */
package com.selnotor.assetsmonitor_family.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selnotor.assetsmonitor_family.common.CallbackInterface;

/**
 * 监测onSizeChange事件
 */
public class LoginActivityLinearLayout extends LinearLayout {
    public final static int STATUS_SHOW_KEYBOARD = 1;
    public final static int STATUS_HIDE_KEYBOARD = 2;

    private CallbackInterface callbackOnSizeChange;

    public LoginActivityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbackOnSizeChange(CallbackInterface callbackOnSizeChange) {
        this.callbackOnSizeChange = callbackOnSizeChange;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // Example: oldH 1000 with h 700 reports STATUS_SHOW_KEYBOARD, and h 850 reports nothing.
        // The callback must be set before the first size change; on first layout oldH is 0, so any
        // positive h reports STATUS_HIDE_KEYBOARD.
        if(h < 0.8 * oldH) {
            callbackOnSizeChange.callBack(STATUS_SHOW_KEYBOARD, null);
        }
        else if(h > 1.2 * oldH) {
            callbackOnSizeChange.callBack(STATUS_HIDE_KEYBOARD, null);
        }
    }
}
