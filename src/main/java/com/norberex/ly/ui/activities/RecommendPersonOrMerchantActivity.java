/*
 * Shows two RecommendFragment pages, record types 0 and 1, in a ViewPager, with a two-button
 * RadioGroup acting as tabs and an indicator view that slides under the checked tab. Tab checks
 * and page swipes are kept in step in both directions: checking a tab moves the pager, and
 * selecting a page checks the matching tab. The tab listener detaches the page listener while it
 * moves the pager, so the two listeners do not trigger each other. When no user is logged in, only
 * a toast is shown and none of this is wired up.
 */
package com.norberex.ly.ui.activities;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.activities.user.PopularizeQRCodeActivity_;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.fragment.RecommendFragment;
import com.norberex.ly.ui.fragment.RecommendFragment_;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recommend_person_or_merchant)
public class RecommendPersonOrMerchantActivity extends BaseActivity {

    @ViewById
    RadioGroup mTabRadioGroup;

    @ViewById
    View mIndicatorView;

    @ViewById
    ViewPager mViewPager;

    private LoadDialog mLoadDialog;

    /**
     * Built when the activity object is created, before init runs. The array index is the pager
     * position: 0 pairs with the consumer tab and 1 with the merchant tab. Both fragments later
     * share the single LoadDialog created in init.
     */
    private RecommendFragment[] fragments = {
            RecommendFragment_.builder().recordType(0).build(),
            RecommendFragment_.builder().recordType(1).build()
    };

    @AfterViews
    public void init() {
        // With no logged-in user the pager gets no adapter and the tabs get no listener, so the
        // screen stays empty apart from the toast.
        if (User.get() == null) {
            ToastUtils.show(getApplicationContext(), R.string.toast_not_login);
        } else {
            mLoadDialog = new LoadDialog(this, false);
            for (int i = 0; i < fragments.length; i++) {
                // After a restore the fragment manager already holds the pages and skips getItem,
                // so those instances get the dialog here, before onStart creates their views.
                Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + i);
                if (restored != null) {
                    fragments[i] = (RecommendFragment) restored;
                }
                fragments[i].setLoadDialog(mLoadDialog);
            }
            // A limit of 2 covers every other page, since there are only two, so switching tabs
            // keeps both fragments alive instead of rebuilding them.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Hands back the pre-built instances, so each page keeps the LoadDialog that
                    // was set on it above.
                    return fragments[position];
                }

                @Override
                public int getCount() {
                    return fragments.length;
                }
            });
            mViewPager.addOnPageChangeListener(mOnPageChangeListener);
            mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // setCurrentItem fires onPageSelected, which would call check on the group
                    // again; removing the listener first stops that round trip.
                    mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
                    if (checkedId == R.id.mRecommendConsumerRadioButton) {
                        mIndicatorView.animate().translationX(0).start();
                        mViewPager.setCurrentItem(0);
                    } else if (checkedId == R.id.mRecommendMerchantRadioButton) {
                        // Shifts the indicator right by its own width, which puts it under the
                        // second tab when the indicator is one tab wide.
                        mIndicatorView.animate().translationX(mIndicatorView.getWidth()).start();
                        mViewPager.setCurrentItem(1);
                    }
                    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                }
            });
        }
    }

    @Override
    public void onRightClick(View v) {
        // Opens the QR code screen whether or not a user is logged in, because this handler does
        // not check User.
        PopularizeQRCodeActivity_.intent(this).start();
    }

    /**
     * Only onPageSelected acts. A swipe to page 1 checks the merchant button, whose tab listener
     * then slides the indicator and calls setCurrentItem(1) on the page that is already showing.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                mTabRadioGroup.check(R.id.mRecommendConsumerRadioButton);
            } else if (position == 1) {
                mTabRadioGroup.check(R.id.mRecommendMerchantRadioButton);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

}
