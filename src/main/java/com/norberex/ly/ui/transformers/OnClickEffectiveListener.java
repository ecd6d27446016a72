/*
 * Click listener base that passes a click on to onClickEffective only if more than 1000 ms have
 * passed since the last click it passed on; each instance keeps its own time.
 */
package com.norberex.ly.ui.transformers;

import android.view.View;

/**
 * ClickEffectiveListener
 * <p>
 * 防止短时间内多次点击,响应多次事件
 */
public abstract class OnClickEffectiveListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0L;

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onClickEffective(view);
        }
    }

    public abstract void onClickEffective(View view);
}
