/*
 * Screen bound by AndroidAnnotations to the set-pay-password layout; its after-views hook init is
 * empty, so only the layout appears.
 */
package com.norberex.ly.ui.activities.user;

import com.norberex.ly.R;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_set_pay_password)
public class SetPayPasswordActivity extends BaseActivity {

    @AfterViews
    public void init() {
    }

}
