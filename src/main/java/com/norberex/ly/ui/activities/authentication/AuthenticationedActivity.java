/*
 * Shows the stored user's verified real name and a masked ID number, or a not-logged-in toast when
 * there is no user.
 */
package com.norberex.ly.ui.activities.authentication;

import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.bean.User;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_authenticationed)
public class AuthenticationedActivity extends BaseActivity {
    @ViewById
    TextView mRealNameTextView;
    @ViewById
    TextView mIdCardNumberTextView;

    @AfterViews
    public void init() {
        // With no user, only the toast is shown and the text views keep their layout contents.
        if (User.get() == null) {
            ToastUtils.show(getApplicationContext(), R.string.toast_not_login);
        } else {
            mRealNameTextView.setText(User.get().idcardName);
            String idcard = User.get().idcard;
            StringBuilder stringBuilder = new StringBuilder();
            int j = idcard.length();
            // Keeps the first four and last three characters and masks the rest. For an
            // 18-character number j is 18, so indices 4 to 14 become eleven "*" and indices 0–3
            // and 15–17 stay visible.
            for (int i = 0; i < j; i++) {
                if (i > 3 && i < j - 3) {
                    stringBuilder.append("*");
                } else {
                    stringBuilder.append(idcard.charAt(i));
                }
            }
            mIdCardNumberTextView.setText(stringBuilder.toString());
        }
    }
}
