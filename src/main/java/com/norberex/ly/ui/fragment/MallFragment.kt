/*
 * Lists brands page by page in a pull-to-refresh list, each row showing a brand's cover, name and
 * a horizontal strip of its commodities. loadData fetches one page for the current province and
 * keeps the returned paging info in mPagedInfo, so the next call can choose its page. A refresh
 * clears the list first, while load-more appends. The outer adapter binds each brand and keeps one
 * commodity adapter per nested RecyclerView in that view's tag. Taps open a brand's commodity
 * list, a commodity's detail or the shopping cart, and mConditionLayout shows the empty or error
 * state and starts a refresh when tapped.
 */
package com.norberex.ly.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.Brand
import com.norberex.ly.bean.Location
import com.norberex.ly.toast
import com.norberex.ly.ui.activities.store.BrandCommodityListActivity
import com.norberex.ly.ui.activities.store.CommodityDetailActivity
import com.norberex.ly.ui.activities.store.ShoppingCarActivity
import com.norberex.ly.ui.adapter.MainMallCommodityAdapter
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicRecyclerAdapter
import com.dalvanix.framework.common.ViewHolder
import com.dalvanix.framework.context.BasicSupportFragment
import com.dalvanix.framework.extension.completeRefresh
import com.dalvanix.okgogo.OKGoClient
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_mall.*

class MallFragment : BasicSupportFragment() {

    // Paging metadata from the last successful response; it is null until the first success and is
    // handed to PageUtil.getPage to pick the next page.
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Brand>? = null
    private val adapter = object : BasicRecyclerAdapter<Brand>(R.layout.item_main_mall) {
        override fun bindData(holder: ViewHolder, position: Int, data: Brand) {
            val mBrandNameTextView1 = holder.get<TextView>(R.id.mBrandNameTextView)
            mBrandNameTextView1.text = data.name

            val mBrandImageView1 = holder.get<ImageView>(R.id.mBrandImageView)
            Glide.with(this@MallFragment)
                    .load(data.coverImage)
                    .placeholder(R.drawable.ic_banner_place_holder)
                    .into(mBrandImageView1)

            val mBrandCommoditiesGridView1 = holder.get<RecyclerView>(R.id.mBrandCommoditiesGridView)
            // Rows are recycled, so the horizontal layout manager is attached only the first time
            // a nested list is bound.
            if (mBrandCommoditiesGridView1.layoutManager == null) {
                val layoutManager = LinearLayoutManager(this@MallFragment.context, LinearLayoutManager.HORIZONTAL, false)
                mBrandCommoditiesGridView1.layoutManager = layoutManager
            }

            // The nested adapter is cached in the RecyclerView's tag, so a recycled row finds it
            // there and only swaps its contents instead of getting a new adapter on every bind.
            var adapter = mBrandCommoditiesGridView1.tag as MainMallCommodityAdapter?
            if (adapter == null) {
                adapter = MainMallCommodityAdapter(R.layout.item_main_mall_commodity)
                mBrandCommoditiesGridView1.adapter = adapter
                mBrandCommoditiesGridView1.tag = adapter
            }
            // Cleared before adding because a recycled row still holds the previous brand's goods.
            adapter.clear()
            adapter.addAll(data.goodsList)
            // The listener field is declared after this adapter, but bindData only runs once the
            // fragment is constructed, so the field is set by then.
            adapter.setOnItemClickListener(this@MallFragment.onCommodityItemClickListener)
            // Brands with no goods collapse the strip so no empty band is left in the row.
            if (adapter.itemCount == 0) {
                mBrandCommoditiesGridView1.visibility = View.GONE
            } else {
                mBrandCommoditiesGridView1.visibility = View.VISIBLE
            }
        }
    }

    private val onCommodityItemClickListener = object : BasicRecyclerAdapter.OnItemClickListener() {
        override fun onItemClick(itemView: View, position: Int) {
            val intent = Intent(context?.applicationContext, CommodityDetailActivity::class.java)
            // Expects the tapped item view's tag to hold a Parcelable commodity; any other tag
            // makes this cast throw.
            intent.putExtra("commodity", itemView.tag as Parcelable)
            startActivity(intent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mall, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        init()
    }

    private fun init() {
        // Pull-down reloads from the first page; pull-up appends the next one.
        mRefreshView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                loadData(true)
            }
        })
        mRefreshView.setOnLoadmoreListener(object: OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
        mListView.layoutManager = LinearLayoutManager(context?.applicationContext)
        mListView.adapter = adapter
        adapter.setOnItemClickListener(object : BasicRecyclerAdapter.OnItemClickListener() {
            override fun onItemClick(itemView: View?, position: Int) {
                // adapter[position] is the Brand bound at the tapped row.
                BrandCommodityListActivity.startActivity(this@MallFragment, adapter[position])
            }
        })
        mShoppingCarContainer.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context?.applicationContext, ShoppingCarActivity::class.java)
                startActivity(intent)
            }
        })
        mConditionLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Tapping the condition view starts the refresh after a 50 ms delay, and the
                // refresh listener above then calls loadData(true).
                mRefreshView.autoRefresh(50)
            }
        })

        mCurrentLocationTextView.text = Location.get().province
        // The first load starts from scratch, like a pull-down refresh.
        loadData(true)
    }

    fun setProvince(){
        // The synthetic view lookup is null when the fragment has no view, so a province change
        // arriving before the view exists or after it is destroyed is ignored.
        if (mCurrentLocationTextView != null) {
            mCurrentLocationTextView.text = Location.get().province
            loadData(true)
        }
    }

    private fun loadData(refresh: Boolean){
        val service = OKGoClient.create(MallService::class.java)
        // The page number comes from the refresh flag and the last stored paging info.
        val page = PageUtil.getPage(refresh, this.mPagedInfo)
        service.getBrand(page, Location.get().province)
                .execute(object : JsonCallBack<BasicPagedListResult<Brand>>() {

                    override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Brand>>?) {
                        // The request can finish after the view is gone, and each callback returns
                        // early then because the synthetic views would be null.
                        if (this@MallFragment.view == null) return
                        toast(e.message)

                        // With nothing listed, the error state replaces the list; if earlier pages
                        // are already shown, they stay visible and only the toast reports the
                        // failure.
                        if (this@MallFragment.adapter.isEmpty)
                            mConditionLayout.setConditionByThrowable(e)
                        else
                            mConditionLayout.condition = ConditionLayout.Condition.Init
                    }

                    override fun onSuccess(result: BasicPagedListResult<Brand>) {
                        if (this@MallFragment.view == null) return
                        // Stored before the items are added, so the next load-more computes its
                        // page from this response.
                        this@MallFragment.mPagedInfo = result.data
                        if (refresh)
                            adapter.clear()
                        // Requires result.data to be non-null; otherwise the !! throws.
                        adapter.addAll(this@MallFragment.mPagedInfo!!.data)

                        // Emptiness is checked after the merge, so an empty later page still
                        // leaves the Init state when earlier brands are listed.
                        if (adapter.isEmpty)
                            mConditionLayout.condition = ConditionLayout.Condition.Empty
                        else
                            mConditionLayout.condition = ConditionLayout.Condition.Init

                    }

                    override fun onFinish() {
                        if (this@MallFragment.view == null) return
                        // Guarded the same way as the other callbacks before completeRefresh is
                        // applied to mRefreshView.
                        mRefreshView.completeRefresh()
                    }
                })
    }
}
