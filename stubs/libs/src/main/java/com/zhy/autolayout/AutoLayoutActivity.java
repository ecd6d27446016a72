// Stand-in for AutoLayout (com.zhy.autolayout), not served by any registry: an AppCompat activity whose content and fragment views are scaled by AutoUtils.
package com.zhy.autolayout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.config.AutoLayoutConifg;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * Scales views after they are set or created, unlike AutoLayout, whose activity swaps FrameLayout,
 * LinearLayout and RelativeLayout tags for its Auto layouts during inflation.
 */
public class AutoLayoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AutoLayoutConifg.getInstance().init(this);
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                AutoUtils.autoSize(v);
            }
        }, true);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        autoSizeContent();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        autoSizeContent();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        autoSizeContent();
    }

    private void autoSizeContent() {
        ViewGroup content = findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            AutoUtils.autoSize(content.getChildAt(i));
        }
    }
}
