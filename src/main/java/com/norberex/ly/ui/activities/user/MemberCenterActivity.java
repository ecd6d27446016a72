/*
 * Builds the member screen once, in onCreate, from User.get(). It closes at once when there is no
 * user. Otherwise it derives the badge and label from the level string, hides the rate line when
 * the rate is empty, and fills the progress bar and its text from the accumulated and next-level
 * amounts.
 */
package com.norberex.ly.ui.activities.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.widget.TransparentNavigationBar;
import com.dalvanix.framework.context.BaseActivity;

/**
 * 会员中心: the signed-in user's member level with its badge, the level's rebate rate, and how far
 * the user is towards the next level.
 */
public class MemberCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);
        ((TransparentNavigationBar) findViewById(R.id.mTitleBar)).setTitleText(R.string.member_center_title);

        User user = User.get();
        if (user == null) {
            // With no user there is nothing to show; the return stops every view lookup below.
            finish();
            return;
        }
        // An empty level counts as 1, as on the mine tab; 11 to 13 are the named tiers.
        String vipLevel = user.getVipLevel();
        if (TextUtils.isEmpty(vipLevel)) {
            vipLevel = "1";
        }
        ImageView mVipLevelImageView = (ImageView) findViewById(R.id.mVipLevelImageView);
        // The badge is found by name, e.g. level 12 gives mipmap icon_vip12; getIdentifier returns
        // 0 when no drawable has that name.
        mVipLevelImageView.setImageResource(getResources()
                .getIdentifier("icon_vip" + vipLevel, "mipmap", getPackageName()));
        TextView mVipLevelTextView = (TextView) findViewById(R.id.mVipLevelTextView);
        if ("11".equals(vipLevel)) {
            mVipLevelTextView.setText("银钻");
        } else if ("12".equals(vipLevel)) {
            mVipLevelTextView.setText("金钻");
        } else if ("13".equals(vipLevel)) {
            mVipLevelTextView.setText("皇冠");
        } else {
            // Every other value, including levels outside 11 to 13, shows VIP plus the raw string,
            // e.g. "3" shows VIP3.
            mVipLevelTextView.setText("VIP" + vipLevel);
        }

        TextView mVipRateTextView = (TextView) findViewById(R.id.mVipRateTextView);
        if (TextUtils.isEmpty(user.getVipRate())) {
            mVipRateTextView.setVisibility(View.GONE);
        } else {
            mVipRateTextView.setText(getString(R.string.member_center_rate, user.getVipRate()));
        }

        ProgressBar mLevelProgressBar = (ProgressBar) findViewById(R.id.mLevelProgressBar);
        // The max is kept at 1 or more, so a next-level amount of 0 still gives a usable bar;
        // ProgressBar clamps a progress above max to max, so the bar then shows full.
        mLevelProgressBar.setMax(Math.max(user.getNextLevelAmount(), 1));
        mLevelProgressBar.setProgress(user.getCurrentTotalAmount());
        TextView mLevelProgressTextView = (TextView) findViewById(R.id.mLevelProgressTextView);
        // The text uses the unclamped amounts, e.g. 300 and 1000, so it can show 0 for the next
        // level while the bar uses 1.
        mLevelProgressTextView.setText(getString(R.string.member_center_progress,
                user.getCurrentTotalAmount(), user.getNextLevelAmount()));
    }
}
