/*
 * Shows four order lists, one per order status, as pages of a ViewPager that stays in step with a
 * radio group of tabs. The pages are built in onActivityCreated in a fixed order, each given the
 * load dialog from create(). Page index i pairs with the i-th radio button in both directions.
 * Checking a tab moves the pager. Swiping the pager checks the matching tab while the tab listener
 * is detached, so the two never chase each other.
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
import com.norberex.ly.ui.activities.store.MyOrderActivity
import com.norberex.ly.ui.dialog.LoadDialog
import com.dalvanix.framework.context.BasicSupportFragment
import java.util.LinkedList

class MallOrderFragment : BasicSupportFragment() {
    /**
     * Set only in create() and handed to every child page, so it must be supplied before
     * onActivityCreated.
     */
    private lateinit var mLoadDialog: LoadDialog

    companion object {
        fun create(loadDialog: LoadDialog): MallOrderFragment {
            val fragment = MallOrderFragment()
            fragment.mLoadDialog = loadDialog
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mall_order, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).setOnCheckedChangeListener(mOnCheckedChangeListener)
        // The order of these adds fixes page indices 0 to 3, which must match the radio-button ids
        // in both when blocks below.
        fragments.add(MyMallOrderFragment.create(MyOrderActivity.TYPE_WAIT_FOR_PAY,mLoadDialog))
        fragments.add(MyMallOrderFragment.create(MyOrderActivity.TYPE_WAIT_FOR_SEND_OUT,mLoadDialog))
        fragments.add(MyMallOrderFragment.create(MyOrderActivity.TYPE_WAIT_FOR_RECEIVING,mLoadDialog))
        fragments.add(MyMallOrderFragment.create(MyOrderActivity.TYPE_COMPLETE,mLoadDialog))

        // Uses childFragmentManager because the pages are nested inside this fragment.
        view!!.findViewById<ViewPager>(R.id.mViewPager).adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }

        view!!.findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Detach the listener so checking the tab does not move the pager again
                view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).setOnCheckedChangeListener(null)
                // Positions outside 0 to 3 leave the tabs unchanged.
                when (position) {
                    0 -> view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).check(R.id.mWaitForPayOrderRadioButton)
                    1 -> view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).check(R.id.mWaitForSendOutOrderRadioButton)
                    2 -> view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).check(R.id.mWaitForReceivingOrderRadioButton)
                    3 -> view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).check(R.id.mCompleteOrderRadioButton)
                }
                view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).setOnCheckedChangeListener(mOnCheckedChangeListener)

            }

        })

        // Fires the tab listener, which sets page 0, so the first tab and first page start
        // selected together.
        view!!.findViewById<RadioGroup>(R.id.mTabRadioGroup).check(R.id.mWaitForPayOrderRadioButton)
    }

    /**
     * Initialized at construction, so it is already empty and usable when onActivityCreated fills
     * it.
     */
    private val fragments = LinkedList<Fragment>()

    /**
     * Maps a checked tab to its page. For example, checking mWaitForReceivingOrderRadioButton sets
     * currentItem 2; the resulting onPageSelected(2) re-checks the same button with this listener
     * detached. Unknown ids are ignored.
     */
    private val mOnCheckedChangeListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            when (checkedId) {
                R.id.mWaitForPayOrderRadioButton -> view!!.findViewById<ViewPager>(R.id.mViewPager).currentItem = 0
                R.id.mWaitForSendOutOrderRadioButton -> view!!.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
                R.id.mWaitForReceivingOrderRadioButton -> view!!.findViewById<ViewPager>(R.id.mViewPager).currentItem = 2
                R.id.mCompleteOrderRadioButton -> view!!.findViewById<ViewPager>(R.id.mViewPager).currentItem = 3
            }
        }

    }
}
