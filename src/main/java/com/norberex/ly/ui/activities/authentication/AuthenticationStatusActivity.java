/*
 * Shows the outcome of a verification on the status layout, choosing texts, images and button
 * behaviour from the isManual and successful extras that AuthenticationActivity passes. Success in
 * either mode shows the same images and a back button. An automatic failure shows the failure
 * images and the server message, and its button opens the form in manual mode.
 */
package com.norberex.ly.ui.activities.authentication;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberex.ly.R;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_authentication_status)
public class AuthenticationStatusActivity extends BaseActivity {
    /**
     * Both default to false, so a launch without extras is treated as an automatic failure.
     */
    @Extra
    boolean isManual = false, successful = false;
    /**
     * Carries the server message for an automatic failure; when empty or absent the generic
     * failure hint is shown instead.
     */
    @Extra
    String desc;
    @ViewById
    TextView mStatusTopDescTextView;
    @ViewById
    TextView mHandlerDescButton;
    @ViewById
    ImageView mStatusTopImageView;
    @ViewById
    TextView mStatusCenterDescTextView;
    @ViewById
    ImageView mStatusCenterImageView;
    @ViewById
    ImageView mStatusBottomImageView;

    @AfterViews
    public void init() {
        if (isManual) {
            if (successful) {
                mStatusTopDescTextView.setText(R.string.authentication_submit_successful);
                mStatusCenterDescTextView.setText(R.string.hint_authentication_submit_successful);
                mHandlerDescButton.setText(R.string.back_to_personal_center);
                mStatusTopImageView.setImageResource(R.mipmap.pic1_personal);
                mStatusCenterImageView.setImageResource(R.mipmap.pic2_personal);
                mStatusBottomImageView.setImageResource(R.mipmap.pic3_personal);
            }
        } else {
            if (successful) {
                mStatusTopDescTextView.setText(R.string.authentication_successful);
                mStatusCenterDescTextView.setText(R.string.authentication_successful);
                // The same string as the top text is reused in the centre, with "!" added.
                mStatusCenterDescTextView.append("!");
                mHandlerDescButton.setText(R.string.back_to_personal_center);
                mStatusTopImageView.setImageResource(R.mipmap.pic1_personal);
                mStatusCenterImageView.setImageResource(R.mipmap.pic2_personal);
                mStatusBottomImageView.setImageResource(R.mipmap.pic3_personal);
            } else {
                mStatusTopDescTextView.setText(R.string.authentication_fail);
                if (!TextUtils.isEmpty(desc)) {
                    mStatusCenterDescTextView.setText(desc);
                } else {
                    mStatusCenterDescTextView.setText(R.string.hint_authentication_fail);
                }
                // Here the button leads to manual verification rather than back, matching
                // onHandlerButtonClick.
                mHandlerDescButton.setText(R.string.manual_authentication);
                mStatusTopImageView.setImageResource(R.mipmap.pic4_personal);
                mStatusCenterImageView.setImageResource(R.mipmap.pic5_personal);
                mStatusBottomImageView.setImageResource(R.mipmap.pic6_personal);
            }
        }
    }

    @Click(R.id.mHandlerDescButton)
    public void onHandlerButtonClick() {
        if (isManual) {
            if (successful) {
                finish();
            }
        } else {
            if (successful) {
                finish();
            } else {
                // Opens the form with isManual true, then sets RESULT_OK before finishing so that
                // a caller that started this screen for a result receives it.
                AuthenticationActivity_.intent(this).isManual(true).start();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
}
