/*
 * Fills the shared status layout with fixed texts and images telling the user that a manual
 * verification is under review; its single button only closes the screen.
 */
package com.norberex.ly.ui.activities.authentication;

import android.widget.ImageView;
import android.widget.TextView;

import com.norberex.ly.R;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Uses the same activity_authentication_status layout as AuthenticationStatusActivity, so both
 * rely on the same view ids.
 */
@EActivity(R.layout.activity_authentication_status)
public class AuthenticationInReviewActivity extends BaseActivity {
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
        mStatusTopDescTextView.setText(R.string.authentication_in_review);
        mStatusCenterDescTextView.setText(R.string.hint_authentication_in_review);
        mHandlerDescButton.setText(R.string.back_to_personal_center);
        mStatusTopImageView.setImageResource(R.mipmap.pic7_personal);
        mStatusCenterImageView.setImageResource(R.mipmap.pic8_personal);
        mStatusBottomImageView.setImageResource(R.mipmap.pic9_personal);
    }

    /**
     * Closing is the only action, so the user returns to whatever screen opened this one.
     */
    @Click(R.id.mHandlerDescButton)
    public void onHandlerButtonClick() {
        finish();
    }
}
