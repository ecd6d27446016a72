/*
 * Shows merchant orders split into four tabs, each backed by one list page for an order type, with
 * a radio group of tab buttons kept in step with a ViewPager. onActivityCreated wires the radio
 * listener, builds one child list per type code 0..3 in that order, installs a pager adapter over
 * them, and listens for page swipes to move the radio check. Tapping a radio button moves the
 * pager; swiping the pager re-checks the radio button with the radio listener detached, so the two
 * never feed back into each other. The LoadDialog handed to create is passed on to every child
 * page.
 */
package com.norberex.ly.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import com.norberex.ly.R
import com.norberex.ly.ui.dialog.LoadDialog
import com.dalvanix.framework.context.BasicSupportFragment

import java.util.LinkedList

class MerchantOrderFragment : BasicSupportFragment() {

    companion object {

        /**
         * Build the fragment through this factory so that mLoadDialog is set; it is lateinit, and
         * reading it in onActivityCreated before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        fun create(loadDialog: LoadDialog): MerchantOrderFragment {
            val merchantOrderFragment = MerchantOrderFragment()
            merchantOrderFragment.mLoadDialog = loadDialog
            return merchantOrderFragment
        }

        /**
         * Each type code equals its page index in the pager, because the child pages are added to
         * fragments in this same order.
         */
        val Type_All = 0

        val Type_Paid = 1

        val Type_Accumulated = 2

        val Type_Freeze = 3

    }

    /**
     * Pager pages in index order; getItem returns fragments[position] directly, so index 2 is
     * always the Type_Accumulated page.
     */
    private val fragments = LinkedList<Fragment>()

    private lateinit var mLoadDialog: LoadDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_merchant_order, container, false)
    }

    /**
     * Maps a checked radio id to a pager index, e.g. mPaidOrderRadioButton moves the pager to page
     * 1. An id outside the four is ignored.
     */
    private val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        when (checkedId) {
            R.id.mAllOrderRadioButton -> view!!.findViewById<ViewPager>(R.id.mViewPager).currentItem = 0
            R.id.mPaidOrderRadioButton -> view!!.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
            R.id.mAccumulatedOrderRadioButton -> view!!.findViewById<ViewPager>(R.id.mViewPager).currentItem = 2
            R.id.mFreezeOrderRadioButton -> view!!.findViewById<ViewPager>(R.id.mViewPager).currentItem = 3
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).setOnCheckedChangeListener(mOnCheckedChangeListener)

        fragments.add(MerchantOrderTypeFragment.create(type = Type_All, loadDialog = mLoadDialog))
        fragments.add(MerchantOrderTypeFragment.create(type = Type_Paid, loadDialog = mLoadDialog))
        fragments.add(MerchantOrderTypeFragment.create(type = Type_Accumulated, loadDialog = mLoadDialog))
        fragments.add(MerchantOrderTypeFragment.create(type = Type_Freeze, loadDialog = mLoadDialog))

        // The adapter only reads the list filled just above, so the four pages must be added
        // before it is installed.
        view!!.findViewById<ViewPager>(R.id.mViewPager).adapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }

        view!!.findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The listener is removed before check() and restored afterwards, so selecting a
                // page does not fire the radio listener and set currentItem again.
                view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).setOnCheckedChangeListener(null)
                when (position) {
                    0 -> view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).check(R.id.mAllOrderRadioButton)
                    1 -> view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).check(R.id.mPaidOrderRadioButton)
                    2 -> view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).check(R.id.mAccumulatedOrderRadioButton)
                    3 -> view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).check(R.id.mFreezeOrderRadioButton)
                }
                view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).setOnCheckedChangeListener(mOnCheckedChangeListener)
            }
        })

        // Done last, after the listener and adapter are set, so the initial check goes through the
        // radio listener and puts both the tabs and the pager on page 0.
        view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).check(R.id.mAllOrderRadioButton)
    }
}
