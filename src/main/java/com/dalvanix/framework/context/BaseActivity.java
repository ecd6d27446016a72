package com.dalvanix.framework.context;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;

import com.dalvanix.framework.extension.ActivityKt;
import com.dalvanix.framework.extension.ContextKt;

/**
 * Base of the app's activities: member forms of the extension helpers for Java callers, fragment
 * switching, and the title bar callbacks (the bars' back and right views call onBackClick and
 * onRightClick through android:onClick in their layouts).
 */
public class BaseActivity extends ManagedActivity {

    public Activity getCurrentContext() {
        return ActivityKt.currentActivity(this);
    }

    public ManagedApplication getManagedApplication() {
        return (ManagedApplication) getApplication();
    }

    /**
     * 获取屏幕尺寸
     */
    public DisplayMetrics getScreenSize() {
        return ActivityKt.getScreenSize(this);
    }

    /**
     * 显示指定fragment，隐藏其余所有fragment
     */
    public void switchSupportFragment(Fragment fragment) {
        ActivityKt.switchSupportFragment(this, fragment);
    }

    /**
     * 将多个fragment依次添加到同一容器中，之后用switchSupportFragment切换显示
     */
    public void addFragment(int containerResId, Fragment... fragments) {
        for (Fragment fragment : fragments) {
            ActivityKt.addSupportFragment(this, containerResId, fragment, null);
        }
    }

    /**
     * 替换指定容器中的fragment
     */
    public void replaceSupportFragment(int containerResId, Fragment fragment) {
        ActivityKt.replaceSupportFragment(this, containerResId, fragment, null);
    }

    public Drawable getDrawableByRes(int drawableRes) {
        return ContextKt.getDrawableByRes(this, drawableRes);
    }

    public int getColorByRes(int colorRes) {
        return ContextKt.getColorByRes(this, colorRes);
    }

    /**
     * 标题栏返回按钮
     */
    public void onBackClick(View v) {
        finish();
    }

    /**
     * 标题栏右侧按钮，由子类实现
     */
    public void onRightClick(View v) {
    }
}
