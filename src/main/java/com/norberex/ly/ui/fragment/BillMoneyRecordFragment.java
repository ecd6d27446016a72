/*
 * Three-tab money record screen that keeps a RadioGroup and a ViewPager in step. Pressing a button
 * moves the pager, and swiping checks the matching button. Pages map as 0 expense record, 1
 * exchange record and 2 withdraw record, and both switch statements carry this mapping, so they
 * must change together. Pages come from mBillFragment, whose length is the page count. The view
 * built by the first onCreateView is reused afterwards.
 */
package com.norberex.ly.ui.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RadioGroup;

import com.norberex.ly.R;
import com.dalvanix.framework.context.BasicSupportFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_bill_money_record)
public class BillMoneyRecordFragment extends BasicSupportFragment {
    @ViewById(R.id.root)
    View root;
    @ViewById
    ViewPager mViewPager;
    @ViewById
    RadioGroup mTabRadioGroup;
    private BillListFragment[] mBillFragment = new BillListFragment[0];

    public BillMoneyRecordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once the injected root exists, it is detached from its previous parent and returned, so
        // the layout is not inflated again. The superclass handles only the first call.
        if (root != null) {
            ViewParent parent = root.getParent();
            if (parent != null) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(root);
            }
            return root;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @AfterViews
    public void init() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Indexes straight into mBillFragment, so getItem and getCount must keep to the
                // same array.
                return mBillFragment[position];
            }

            @Override
            public int getCount() {
                return mBillFragment.length;
            }
        });
        // Removing before adding keeps only one registration of the page listener if init runs
        // again on the same pager.
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The page listener is off while the pager is moved from code, so onPageSelected
                // does not call check back into the group in the middle of the change. It is
                // restored afterwards.
                mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
                // The case order is not the page order: exchange goes to page 1, expense to 0 and
                // withdraw to 2. Any other id leaves the page unchanged.
                switch (checkedId) {
                    case R.id.mExchangeRecordRadioButton:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.mExpenseRecordRadioButton:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.mWithdrawRecordRadioButton:
                        mViewPager.setCurrentItem(2);
                        break;
                }
                mViewPager.addOnPageChangeListener(mOnPageChangeListener);
            }
        });
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Inverse of the button mapping above. Positions outside 0–2 leave the checked button
            // as it is.
            switch (position) {
                case 0:
                    mTabRadioGroup.check(R.id.mExpenseRecordRadioButton);
                    break;
                case 1:
                    mTabRadioGroup.check(R.id.mExchangeRecordRadioButton);
                    break;
                case 2:
                    mTabRadioGroup.check(R.id.mWithdrawRecordRadioButton);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
