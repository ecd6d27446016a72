/*
 * Collects a password in a bottom panel that slides up when the screen opens, and returns it to
 * the caller as the "data" extra with RESULT_OK. Pressing the keyboard's done key and using the
 * right-side action both go through onRightClick. The forget-password button opens the
 * pay-password change screen.
 */
package com.norberex.ly.ui.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.ui.activities.user.ModifyPayPasswordActivity_;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_input_password)
public class InputPasswordActivity extends BaseActivity {
    @ViewById
    EditText mPhoneNumberEditText;
    @ViewById
    View mBottomContainer;

    @AfterViews
    public void init() {
        // Slides the bottom panel in from below each time the views are bound.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_translate_from_bottom);
        mBottomContainer.startAnimation(anim);
        mPhoneNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Reuses the submit path with a null view; returning false below leaves the
                    // editor action unconsumed.
                    onRightClick(null);
                }
                return false;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the one at the end of onRightClick, so the screen
        // always closes with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onRightClick(View v) {
        String password = mPhoneNumberEditText.getText().toString();
        // An empty field shows a toast and keeps the screen open with no result set.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getApplicationContext(), "密码不能为空!");
            return;
        }

        Intent data = new Intent();
        data.putExtra("data", password);
        setResult(RESULT_OK, data);
        finish();
    }

    @Click(R.id.mForgetPasswordButton)
    void onForgetPasswordButtonClick() {
        ModifyPayPasswordActivity_.intent(this).start();
    }
}
