/*
 * Gives an image button a fading highlight on each press. On finger-down it paints its background
 * with a theme color, then lowers that color's alpha every 10 ms until the background is
 * transparent. The touch listener only starts the fade and passes the event on, so clicks still
 * work.
 */
package com.selnotor.assetsmonitor_family.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.selnotor.assetsmonitor_family.R;

/**
 * 添加触摸效果
 */
public class TouchEffectImageButton extends ImageButton {

    /**
     * Fade alpha read and written by the running fade between ticks; each new press resets it to
     * 0xFF.
     */
    int alpha;
    Context context;

    public TouchEffectImageButton(Context context) {
        super(context);
        this.context = context;
        this.setOnTouchListener(getOnTouchListener());
    }

    public TouchEffectImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOnTouchListener(getOnTouchListener());
    }

    private OnTouchListener getOnTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final int pressDownColor = ContextCompat.getColor(context, R.color.colorMediumLight) & 0xffffff; // 去掉透明通道，后面通过程序添加
                    alpha = 0xFF;
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The decrement of 16 plus the post-decrement below lowers alpha by 17
                            // per tick: the shown values are 239, 222 and so on down to 1. That
                            // gives 15 tinted frames before the 16th run sets transparency, about
                            // 150 ms.
                            alpha -= 16;
                            if (alpha > 0) {
                                v.setBackgroundColor((alpha-- << 24) | pressDownColor);
                                handler.postDelayed(this, 10); // 再次加入消息队列，延迟10毫秒执行
                            } else {
                                v.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    });
                }
                return false; // return false; 要不然事件就在这里拦截了,也就无法调用点击事件了
            }
        };
    }

}
