/*
 * Two-tab record screen that keeps a RadioGroup and a ViewPager in step. Checking a radio button
 * moves the pager, and swiping the pager checks the matching button, with page 0 for the integral
 * record and page 1 for the shell coin record. Pages come from mBillFragment, and its length sets
 * the page count. The view built by the first onCreateView is reused on later calls.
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

@EFragment(R.layout.fragment_bill_integral_record)
public class BillIntegralRecordFragment extends BasicSupportFragment {
    @ViewById(R.id.root)
    View root;
    @ViewById
    ViewPager mViewPager;
    @ViewById
    RadioGroup mTabRadioGroup;
    private BillListFragment[] mBillFragment = new BillListFragment[0];

    public BillIntegralRecordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once the injected root exists, it is detached from its old parent and returned as it is,
        // so the layout is not inflated again. Only the first call goes to the superclass.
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
        mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The page listener is removed while the pager moves, so the onPageSelected that
                // follows does not call check back into this group in the middle of the same
                // change. It is added again afterwards.
                mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
                // Any other button id leaves the page where it is.
                switch (checkedId) {
                    case R.id.mIntegralRecordRadioButton:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.mShellCoinRecordRadioButton:
                        mViewPager.setCurrentItem(1);
                        break;
                }
                mViewPager.addOnPageChangeListener(mOnPageChangeListener);
            }
        });
        // Registered here so that swipes update the tabs from the first page change on.
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions other than 0 and 1 leave the checked button unchanged.
            switch (position) {
                case 0:
                    mTabRadioGroup.check(R.id.mIntegralRecordRadioButton);
                    break;
                case 1:
                    mTabRadioGroup.check(R.id.mShellCoinRecordRadioButton);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
