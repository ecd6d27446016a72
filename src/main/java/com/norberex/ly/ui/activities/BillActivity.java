/*
 * Bill screen showing three record lists, with record types 0, 1 and 2, in a ViewPager kept in
 * sync with a three-button RadioGroup tab bar. A sliding indicator view marks the selected tab.
 * Swiping a page checks the matching radio button. Checking a button moves the indicator and the
 * page, and the page listener is detached during that move. All three fragments share one
 * LoadDialog created in init. The defaultType extra picks the starting tab.
 */
package com.norberex.ly.ui.activities;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norberex.ly.R;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.fragment.BillListFragment;
import com.norberex.ly.ui.fragment.BillListFragment_;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 用户账单
 */
@EActivity(R.layout.activity_bill)
public class BillActivity extends BaseActivity {

    /**
     * Starting tab: 1 opens the second page, 2 opens the third, and 0 or any other value stays on
     * the first page.
     */
    @Extra
    int defaultType = 0;
    @ViewById
    View mIndicatorView;
    @ViewById
    RadioGroup mTabRadioGroup;
    @ViewById
    RadioButton mExpenseRecordRadioButton;
    @ViewById
    RadioButton mWithdrawRecordRadioButton;
    @ViewById
    ViewPager mViewPager;
    private LoadDialog mLoadDialog;
    /**
     * Page index equals array index equals the record type given to each fragment, so the adapter,
     * the radio mapping and defaultType all rely on this order.
     */
    private BillListFragment[] mBillFragment = new BillListFragment[]{
            BillListFragment_.builder().recordType(0).build(),
            BillListFragment_.builder().recordType(1).build(),
            BillListFragment_.builder().recordType(2).build()
    };
    /**
     * Maps pages 0 and 1 to their buttons; any other position falls to the third button.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                mTabRadioGroup.check(R.id.mExpenseRecordRadioButton);
            } else if (position == 1) {
                mTabRadioGroup.check(R.id.mWithdrawRecordRadioButton);
            } else {
                mTabRadioGroup.check(R.id.mIncomeRecordRadioButton);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @AfterViews
    public void init() {
        mLoadDialog = new LoadDialog(this);
        mBillFragment[0].setLoadDialog(mLoadDialog);
        mBillFragment[1].setLoadDialog(mLoadDialog);
        mBillFragment[2].setLoadDialog(mLoadDialog);
        // A limit of 3 keeps all the other pages alive, so switching tabs does not recreate the
        // fragments.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mBillFragment[position];
            }

            @Override
            public int getCount() {
                return mBillFragment.length;
            }
        });

        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The page listener is removed while the page is changed from code, so the
                // resulting page selection does not call back into the RadioGroup. It is added
                // back afterwards.
                mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
                if (checkedId == R.id.mExpenseRecordRadioButton) {
                    mIndicatorView.animate().translationX(0).start();
                    mViewPager.setCurrentItem(0);
                } else if (checkedId == R.id.mWithdrawRecordRadioButton) {
                    // The indicator moves by whole multiples of its own width, so tab index n
                    // shifts it by n times the width, for example 0, w and 2w.
                    mIndicatorView.animate().translationX(mIndicatorView.getWidth()).start();
                    mViewPager.setCurrentItem(1);
                } else {
                    mIndicatorView.animate().translationX(mIndicatorView.getWidth() * 2).start();
                    mViewPager.setCurrentItem(2);
                }
                mViewPager.addOnPageChangeListener(mOnPageChangeListener);
            }
        });

        // Here the offset is computed from screen width instead of indicator width. This assumes
        // the indicator is one third of the screen, for example 360 and 720 px on a 1080 px
        // screen.
        if (defaultType == 1) {
            mViewPager.setCurrentItem(1);
            mTabRadioGroup.check(R.id.mWithdrawRecordRadioButton);
            mIndicatorView.animate().translationX(getScreenSize().widthPixels / 3).start();
        } else if (defaultType == 2) {
            mViewPager.setCurrentItem(2);
            mTabRadioGroup.check(R.id.mIncomeRecordRadioButton);
            mIndicatorView.animate().translationX(getScreenSize().widthPixels / 3 * 2).start();
        }
    }
}
