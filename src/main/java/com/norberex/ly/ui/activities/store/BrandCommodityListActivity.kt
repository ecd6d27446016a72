/*
 * Shows one brand's commodities in a paged list that can be refreshed, filtered by commodity-type
 * tabs and sorted by overall rank or by sales. onCreate wires the listeners and then calls
 * loadType, which fetches the brand's types, rebuilds the tabs with a leading "全部" entry and then
 * calls loadData. loadData reads the selected tab and sortType, asks PageUtil for the page to
 * fetch based on mPagedInfo, and then replaces or extends the adapter's rows. Tab selection, the
 * sort buttons, pull-to-refresh, load-more and taps on the condition layout all end in loadData.
 * mLoadDialog is shown before each of these loads and dismissed in loadData's onFinish.
 */
package com.norberex.ly.ui.activities.store

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.TabLayout
import android.support.design.widget.getTabView
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.BasicListResult
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.Brand
import com.norberex.ly.bean.MallCommodity
import com.norberex.ly.bean.MallCommodityType
import com.norberex.ly.toast
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicRecyclerAdapter
import com.dalvanix.framework.common.MD5Util
import com.dalvanix.framework.common.ViewHolder
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.extension.completeRefresh
import com.dalvanix.okgogo.OKGoClient
import kotlinx.android.synthetic.main.activity_brand_commodities.*

import java.math.BigDecimal
import java.util.LinkedList

class BrandCommodityListActivity : BaseActivity() {
    companion object {
        /**
         * Puts the brand in the Intent under the "brand" key, which onCreate reads back with
         * getParcelableExtra.
         */
        fun startActivity(fragment: Fragment, brand: Brand) {
            val intent = Intent(fragment.context?.applicationContext, BrandCommodityListActivity::class.java)
            intent.putExtra("brand", brand)
            fragment.startActivity(intent)
        }
    }

    private lateinit var brand: Brand
    private lateinit var mLoadDialog: LoadDialog
    /**
     * Holds the wrapper from the last successful page. PageUtil.getPage uses it with the refresh
     * flag to choose the next page to request.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<MallCommodity>? = null

    private val adapter = object : BasicRecyclerAdapter<MallCommodity>(R.layout.item_brand_commodity) {
        override fun bindData(holder: ViewHolder, position: Int, data: MallCommodity) {
            with(holder.get<ImageView>(R.id.mCommodityImageView)) {
                Glide.with(this@BrandCommodityListActivity)
                    .load(data.secondCoverImage)
                    .placeholder(R.drawable.ic_banner_place_holder)
                    .into(this)
            }
            holder.get<TextView>(R.id.mCommodityNameTextView).text = data.name
            holder.get<TextView>(R.id.mCommodityPriceTextView).apply {
                this.text = "￥"
                // Rounds half-up to two decimals, so a price of 3.5 shows as "￥3.50".
                this.append(BigDecimal(data.price).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
            }
            holder.get<TextView>(R.id.mCommoditySalesVolumeTextView).text = "销量：${data.saleCount}件"

            holder.get<TextView>(R.id.mCommodityPriceDescTextView).apply {
                // compareTo ignores scale, so a value of 0.00 also counts as zero and only the
                // cash line is shown.
                if (data.expectAmount.compareTo(BigDecimal.ZERO) == 0) {
                    text = "现金：${data.price}元"
                } else {
                    text = "现金：${data.price}元\n贝壳币：${data.expectAmount.toPlainString()}"
                }
            }
        }
    }

    /**
     * Always kept as the first entry of types, so tab index 0 maps to it and its id is sent when
     * the first tab is selected.
     */
    private val mTypeAll = MallCommodityType("", "全部", "")
    /**
     * Kept in the same order as the tabs, so that loadData can index it with selectedTabPosition.
     */
    private var types = LinkedList<MallCommodityType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_commodities)
        brand = intent.getParcelableExtra("brand")

        mNavigationBar.setTitleText(brand.name)
        mLoadDialog = LoadDialog(this)

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                tab.getTabView().setBackgroundResource(R.color.general_text_dcdcdc)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.getTabView().setBackgroundResource(R.color.transparent)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.getTabView().setBackgroundResource(R.color.general_text_dcdcdc)
                mLoadDialog.show()
                loadData()
            }

        })

        mSortBySynthesizeRadioButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    mSortBySalesRadioButton.isChecked = false
                }
                if (!isChecked) return
                // Sorting by overall rank sends "2" as the sort value.
                sortType = 2
                mLoadDialog.show()
                loadData()
            }
        })

        mSortBySalesRadioButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    mSortBySynthesizeRadioButton.isChecked = false
                }
                // Resets the label on the overall-rank button whenever the sales button changes.
                mSortBySynthesizeRadioButton.text = "综合排序"
                if (!isChecked) return
                // Sorting by sales sends "3" as the sort value.
                sortType = 3
                mLoadDialog.show()
                loadData()
            }
        })

        // A pull-down refresh requests the first page again and replaces the list. Load-more
        // appends the next page.
        mRefreshView.setOnRefreshListener {
            loadData(true)
        }
        mRefreshView.setOnLoadmoreListener {
            loadData(false)
        }

        mListView.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        mListView.adapter = adapter

        adapter.setOnItemClickListener(object : BasicRecyclerAdapter.OnItemClickListener() {
            override fun onItemClick(itemView: View, position: Int) {
                val intent = Intent(this@BrandCommodityListActivity.applicationContext, CommodityDetailActivity::class.java)
                // Passes the clicked row's commodity to the detail screen under the "commodity"
                // key.
                intent.putExtra("commodity", adapter[position] as Parcelable)
                startActivity(intent)
            }
        })

        // Tapping the empty or error view retries the current tab and sort.
        mConditionLayout.setOnClickListener { mLoadDialog.show();loadData() }

        mLoadDialog.show()
        // The first commodity load runs only after loadType finishes, so the type tabs exist
        // before the list is requested.
        loadType()
    }

    private fun loadType() {
        val mBrandService = OKGoClient.create(MallService::class.java)
        val request = mBrandService.getBrandType(brand.id)
        // With FIRST_CACHE_THEN_REQUEST, a cached type list can arrive first and the network
        // result follows, so the success handler may run twice.
        request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(MD5Util.encrypt(request.url))
                .execute(object : JsonCallBack<BasicListResult<MallCommodityType>>() {
                    override fun onCacheSuccess(response: Response<BasicListResult<MallCommodityType>>?) {
                        // Forwards the cached response to the response-level onSuccess, so the
                        // cached data builds the tabs the same way network data does.
                        onSuccess(response)
                    }

                    override fun onError(type: Int, e: Throwable, response: Response<BasicListResult<MallCommodityType>>?) {
                        toast(e.message)
                    }

                    override fun onSuccess(result: BasicListResult<MallCommodityType>) {
                        // Clearing the types and the tabs first stops the cache pass and the
                        // network pass from adding the same tabs twice.
                        types.clear()
                        mTabLayout.removeAllTabs()
                        types.add(mTypeAll)
                        types.addAll(result.data)
                        types.forEach {
                            // In TabLayout, the first tab added to an empty layout becomes
                            // selected, and that fires onTabSelected, which shows the dialog and
                            // loads data.
                            mTabLayout.addTab(mTabLayout.newTab().setText(it.name))
                        }
                    }

                    override fun onFinish() {
                        // Runs whether the type request succeeded or failed, so commodities still
                        // load without a type filter when there are no tabs.
                        loadData()
                    }
                })
    }

    /**
     * -1 means no sort has been chosen yet. loadData then sends an empty sort value instead of a
     * number.
     */
    private var sortType: Int = -1

    private fun loadData(refresh: Boolean = true) {

        // With no types loaded, no type filter is sent. Otherwise the selected tab's position
        // picks the matching type.
        val typeId = if (types.isEmpty()) null else types[mTabLayout.selectedTabPosition].id
        val service = OKGoClient.create(MallService::class.java)

        service.searchCommodities(null,
                null,
                if (sortType == -1) "" else sortType.toString(),
                brand.id,
                typeId,
                null,
                PageUtil.getPage(refresh, mPagedInfo))
                .execute(object : JsonCallBack<BasicPagedListResult<MallCommodity>>() {
                    override fun onSuccess(response: Response<BasicPagedListResult<MallCommodity>>,
                                           result: BasicPagedListResult<MallCommodity>) {
                        mPagedInfo = result.data
                        // A refresh drops the current rows before adding the new page. Load-more
                        // only appends.
                        if (refresh) {
                            adapter.clear()
                        }
                        adapter.addAll(mPagedInfo!!.data)
                        // The empty state is checked after merging, so a load-more that returns
                        // nothing still leaves earlier rows showing.
                        if (adapter.isEmpty) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                        }
                    }

                    override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<MallCommodity>>?) {
                        toast(e.message)
                        // When rows are already showing, a failed request keeps them and only
                        // shows a toast. An error view appears only when the list is empty.
                        if (adapter.isEmpty) {
                            mConditionLayout.setConditionByThrowable(e)
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                        }
                    }

                    // Runs after success and after failure, so the refresh indicator always stops
                    // and the dialog is always dismissed.
                    override fun onFinish() {
                        mRefreshView.completeRefresh()
                        mLoadDialog.dismiss()
                    }
                })
    }
}
