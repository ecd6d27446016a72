/*
 * Shows the navigation content for one mart in a vertical list, with the mart id carried in the
 * fragment arguments under MART_ID. newInstance builds those arguments; initData wires the
 * RecyclerView and, when the adapter is empty, attaches the refresh listener and asks
 * IndexDataPresenter for that mart's content. The presenter, given this fragment as its view,
 * answers through refreshContentView, which stops the spinner and hands the new list to
 * IndexDataListAdapter.
 */
package com.norberex.ly.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater

import com.norberex.ly.R
import com.norberex.ly.mvp.model.NavigationContentModel
import com.norberex.ly.mvp.presenter.IndexDataPresenter
import com.norberex.ly.mvp.view.IIndexDataView
import com.norberex.ly.ui.adapter.IndexDataListAdapter
import kotlinx.android.synthetic.main.f_index_data.*

class IndexDataFragment : BaseFragment<IndexDataPresenter>(),
    IIndexDataView, SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Bundle key for the mart id; the private setter keeps it from being reassigned outside
         * the companion.
         */
        var MART_ID = "mart_id"
            private set
        fun newInstance(martId: String?): IndexDataFragment {
            val fragment = IndexDataFragment()
            val b = Bundle()
            // A null martId is stored as well, in which case no content is ever requested.
            b.putString(MART_ID, martId)
            fragment.arguments = b
            return fragment
        }
    }

    private var indexDataListAdapter: IndexDataListAdapter? = null
    // Only the starting list given to the adapter; later data reaches the adapter through
    // setDataList, not through this field.
    private var contentModelList: List<NavigationContentModel> = ArrayList()

    override fun initView(inflater: LayoutInflater?, savedInstanceState: Bundle?) {
        setContentView(inflater, R.layout.f_index_data)
    }

    override fun initPresenter() {
        presenter = IndexDataPresenter(fActivity, this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(fActivity, R.color.index_nav_bg),
            Color.BLUE,
            Color.GREEN
        )
        indexDataListAdapter = IndexDataListAdapter(fActivity, contentModelList)
        //线性布局
        val linearLayoutManager =
            LinearLayoutManager(fActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = indexDataListAdapter

        // The refresh listener is attached only inside this check, so pull-to-refresh depends on
        // the new adapter reporting zero items here.
        if (indexDataListAdapter!!.itemCount == 0) {
            swipeRefreshLayout.setOnRefreshListener(this)
            arguments?.getString(MART_ID)?.let { presenter.getNavigationContent(it) }
        }
    }

    override fun onRefresh() {
        // Without arguments or a mart id there is nothing to load, so the spinner is stopped, much
        // as initData skips the load quietly in that case.
        val martId = arguments?.getString(MART_ID)
        if (martId != null) {
            presenter.getNavigationContent(martId)
        } else {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    // Ends the spinner whether the delivered list is empty or not, then replaces the adapter's
    // data.
    override fun refreshContentView(naviList: List<NavigationContentModel>) {
        swipeRefreshLayout.isRefreshing = false
        refreshItemView(naviList)
    }

    /**
     * 处理recycleView显示
     */
    fun refreshItemView(itemList: List<NavigationContentModel>) {
        indexDataListAdapter?.setDataList(itemList)
        indexDataListAdapter?.notifyDataSetChanged()
    }

}
