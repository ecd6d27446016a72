/*
 * Shows a swipeable set of category pages with a scrolling title bar above them, plus the current
 * city. The navigation list is requested through IndexPresenter, and refreshContentView takes a
 * list, stores it in naviList, installs a new pager adapter and rebuilds the title bar. The pager
 * adapter and the title-bar adapter both read naviList by index, so they always agree on page
 * count and order. setCity updates the city label and asks the presenter for the list again.
 */
package com.norberex.ly.ui.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import com.norberex.ly.R
import com.norberex.ly.bean.Location
import com.norberex.ly.mvp.model.NavigationModel
import com.norberex.ly.mvp.presenter.IndexPresenter
import com.norberex.ly.mvp.view.IIndexView
import com.norberex.ly.ui.widget.magicindicator.ScaleTransitionPagerTitleView
import java.util.ArrayList
import kotlinx.android.synthetic.main.f_index.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class IndexFragment : BaseFragment<IndexPresenter>(), IIndexView {

    companion object {
        fun newInstance() = IndexFragment()
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume so the label follows any change to Location's city made while
        // the fragment was paused.
        mCurrentLocationTextView.text = Location.get().city
    }

    /**
     * Shared by IndexPagerAdapter and the title-bar adapter; it starts empty, so both report a
     * count of zero until the first list arrives.
     */
    var naviList: List<NavigationModel> = ArrayList()

    override fun initView(inflater: LayoutInflater?, savedInstanceState: Bundle?) {
        setContentView(inflater, R.layout.f_index)
    }

    override fun initPresenter() {
        presenter = IndexPresenter(fActivity, this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Bound once per view, so a navigation refresh does not add another listener to the pager.
        ViewPagerHelper.bind(magicIndicator, viewPager)
        presenter.getNavigationList()
    }

    override fun refreshContentView(navigationModelList: List<NavigationModel>) {
        // Assigned first because the new pager adapter and the rebuilt title views both index into
        // it; a fresh adapter is built on each call rather than notifying the old one.
        naviList = navigationModelList
        viewPager.adapter = IndexPagerAdapter(childFragmentManager)
        initMagicIndicator()
    }

    private fun initMagicIndicator() {
        magicIndicator.setBackgroundColor(ContextCompat.getColor(fActivity, R.color.index_nav_bg))
        val commonNavigator = CommonNavigator(fActivity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return naviList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                // 20dp of horizontal padding, converted to pixels for the screen's density.
                val padding20dp = UIUtil.dip2px(context, 20.0)
                simplePagerTitleView.setPadding(padding20dp, 0, padding20dp, 0)
                simplePagerTitleView.text = naviList[index].name
                // "#ccffffff" is white at alpha 0xcc (204 of 255, about 80%), so unselected titles
                // look dimmed next to the fully white selected one.
                simplePagerTitleView.normalColor = Color.parseColor("#cc" + "ffffff")
                simplePagerTitleView.selectedColor = Color.WHITE
                simplePagerTitleView.textSize = 18f
                // Tapping a title moves the pager to that index; the binding made in initData
                // carries pager swipes back to the title bar.
                simplePagerTitleView.setOnClickListener { viewPager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line under the selected title stretches to that title's edges.
                indicator.mode = LinePagerIndicator.MODE_MATCH_EDGE
                indicator.setColors(Color.WHITE)
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
    }

    fun setCity() {
        mCurrentLocationTextView.text = Location.get().city
        presenter.getNavigationList()
    }

    private inner class IndexPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm){

        override fun getItem(position: Int): Fragment {
            return IndexDataFragment.newInstance(naviList[position].martId)
        }

        override fun getCount(): Int {
            return naviList.size
        }

        /**
         * FragmentPagerAdapter tags its child fragments by this id, so keying on martId lets a
         * rebuilt adapter find and reuse the fragment already created for the same mart, and
         * getItem is skipped for it. For example, a mart that moves from index 2 to index 0 keeps
         * its fragment. Without a martId the position is used, so those pages are matched by slot
         * instead.
         */
        override fun getItemId(position: Int): Long {
            return (naviList[position].martId?.hashCode() ?: position).toLong()
        }

        override fun getPageTitle(position: Int): CharSequence {
            return naviList[position].name
        }
    }
}
