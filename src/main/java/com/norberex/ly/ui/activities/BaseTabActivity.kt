/*
 * Hosts fragment pages in a ViewPager, with a row of radio-button tabs above them and a sliding
 * indicator below. Subclasses call addTab only after super.onCreate, because the views and the
 * pager adapter exist only once onCreate has set the layout. Each addTab appends a fragment and a
 * button whose id is its page index, then narrows the indicator to one tab's width. A tab click
 * moves the pager, and a swipe checks the matching button, so button id, page index and list
 * position always agree.
 */
package com.norberex.ly.ui.activities

import android.os.Bundle
import android.support.percent.PercentFrameLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.ViewTreeObserver
import android.widget.RadioButton

import com.norberex.ly.R
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.TransparentNavigationBar
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.context.BasicSupportFragment
import com.zhy.autolayout.AutoRadioGroup

import java.util.LinkedList

import kotlinx.android.synthetic.main.activity_base_tab.*

open class BaseTabActivity : BaseActivity() {

    // Backs the pager adapter. Tabs are only appended, so a fragment's list position equals its
    // page index and its button id.
    private val fragments = LinkedList<BasicSupportFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages come from the subclass's addTab calls alone, so the pages the system saved
        // are not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_base_tab)

        mLoadDialog = LoadDialog(this)

        mViewPager.addOnPageChangeListener(mOnPageChangeListener)
        // getItem returns the stored instances rather than creating new ones, so each page always
        // shows the fragment passed to addTab.
        mViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }

        // The page listener is detached while the tab switches the page, so the two don't call each other back
        mTabRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener)
            mViewPager.currentItem = checkedId
            // The indicator is one tab wide, so its offset is index times width: tab 2 with a 120
            // px indicator slides to 240 px.
            mIndicatorView.animate().translationX(checkedId * mIndicatorView.width.toFloat()).start()
            mViewPager.addOnPageChangeListener(mOnPageChangeListener)
        }
    }

    fun setTitleText(text: String) {
        (mNavigationBar as TransparentNavigationBar).setTitleText(text)
    }

    fun setTitleText(text: Int) {
        (mNavigationBar as TransparentNavigationBar).setTitleText(text)
    }

    fun <T : BasicSupportFragment> addTab(tabNameRes: Int, tabFragment: T) {
        addTab(getString(tabNameRes), tabFragment)
    }

    fun <T : BasicSupportFragment> addTab(tabName: String, tabFragment: T) {
        val radioButton = layoutInflater.inflate(R.layout.tab_radio_button, mTabRadioGroup, false) as RadioButton
        // The button id is the tab's index, used as the page index
        radioButton.id = fragments.size
        radioButton.text = tabName
        // -1 is MATCH_PARENT for both sides, and weight 1 shares the row equally among all
        // buttons.
        val params = AutoRadioGroup.LayoutParams(-1, -1)
        params.weight = 1f
        mTabRadioGroup.addView(radioButton, params)

        fragments.add(tabFragment)
        // The adapter is refreshed so the pager learns the new page count.
        mViewPager.adapter?.notifyDataSetChanged()

        val p = mIndicatorView.layoutParams as PercentFrameLayout.LayoutParams
        // With three tabs, the indicator takes a third of its parent's width.
        p.percentLayoutInfo.widthPercent = 1f / fragments.size
        mIndicatorView.layoutParams = p

        // Keeps every page alive off screen, so switching tabs never destroys a fragment.
        mViewPager.offscreenPageLimit = fragments.size
    }

    fun setDefaultTabIndex(index: Int = 0) {
        // The index must lie within the added tabs.
        mViewPager.currentItem = index
        mTabRadioGroup.check(index)
        // The indicator can only be moved once its width is known
        mIndicatorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mIndicatorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The listener removes itself so it runs once. The extra 100 ms delay comes before
                // the same index-times-width slide that the tab listener uses.
                mIndicatorView.postDelayed({ mIndicatorView.animate().translationX(index * mIndicatorView.width.toFloat()).start() }, 100)
            }
        })
    }

    private val mOnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Checking the button fires the group's listener, so a swipe also moves the indicator.
            mTabRadioGroup.check(position)
        }
    }

    private var mLoadDialog: LoadDialog? = null
}
