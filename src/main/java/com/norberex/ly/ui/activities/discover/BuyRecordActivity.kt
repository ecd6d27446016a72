/*
 * Shows the user's purchase records in a list that supports pull to refresh and load more, fetched
 * page by page from the buy-record API. loadData is the only loader: a refresh clears the adapter,
 * PageUtil builds the page request from mPageInfo, and every successful response replaces
 * mPageInfo so the next load-more continues from it. mConditionLayout shows the empty and error
 * states, and tapping it retries. Tapping a shipped record opens LogisticsActivity with that
 * record's logistics details.
 */
package com.norberex.ly.ui.activities.discover

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView

import cn.trinea.android.common.util.ToastUtils

import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.DiscoverBuyRecord
import com.norberex.ly.ui.activities.store.LogisticsActivity
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.utils.PageUtil
import com.dalvanix.framework.common.BasicAdapter
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.extension.completeRefresh
import com.zhy.autolayout.utils.AutoUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_refresh_list.*

class BuyRecordActivity : BaseActivity() {
    private lateinit var mLoadDialog: LoadDialog
    // Paging state taken from the latest response; it starts as an empty wrapper so the first
    // PageUtil.getPage call has something to read.
    private var mPageInfo = BasicPagedListResult.ListWrapper<DiscoverBuyRecord>()
    private val adapter = object : BasicAdapter<DiscoverBuyRecord>() {
        // Only rows with deliverFlag 1 are enabled, so the ListView sends item clicks only for
        // those rows; any other flag value leaves the row unclickable.
        override fun isEnabled(position: Int): Boolean {
            val item = getItem(position) as DiscoverBuyRecord
            return if (item.deliverFlag == 1) true else false
        }

        override fun buildView(position: Int, convertView: View?, parent: ViewGroup, data: DiscoverBuyRecord): View {
            var convertView = convertView
            if (null == convertView) {
                convertView = inflater(parent, R.layout.item_discover_buy_record)
                AutoUtils.autoSize(convertView)
            }
            val mCommodityNameTextView = BasicAdapter.getViewFromViewHolder<TextView>(convertView!!, R.id.mCommodityNameTextView)
            // Joins name and quantity, e.g. goodsName "Tea" with buyNum 2 shows "Tea*2".
            mCommodityNameTextView.text = data.goodsName + "*" + data.buyNum
            val mRecordDateTextView = BasicAdapter.getViewFromViewHolder<TextView>(convertView, R.id.mRecordDateTextView)
            mRecordDateTextView.text = data.time
            val mMoneyTextView = BasicAdapter.getViewFromViewHolder<TextView>(convertView, R.id.mMoneyTextView)
            mMoneyTextView.text = "￥" + data.tranAmount

            val mViewLogisticsTextView = BasicAdapter.getViewFromViewHolder<TextView>(convertView, R.id.mViewLogisticsTextView)
            // deliverFlag 0 shows the grey not-shipped text with no arrow; any other value shows
            // the red logistics label with an arrow icon at the end.
            if (data.deliverFlag == 0) {
                mViewLogisticsTextView.setTextColor(getColorByRes(R.color.general_text_hint_969696))
                mViewLogisticsTextView.text = "未发货"
                mViewLogisticsTextView.setCompoundDrawables(null, null, null, null)
            } else {
                mViewLogisticsTextView.setTextColor(getColorByRes(R.color.general_red_text_and_border))
                mViewLogisticsTextView.text = "查看物流"
                mViewLogisticsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableByRes(R.mipmap.icon_main_enter), null)
            }

            return convertView
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refresh_list)
        mNavigatorView.setTitleText(R.string.buy_record)
        mLoadDialog = LoadDialog(this, false)

        // The blank header gives the top spacing, 20 units scaled by AutoUtils, and takes list
        // position 0.
        val headerView = View(applicationContext)
        headerView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(20))
        // spacer header, not clickable
        mListView.addHeaderView(headerView, null, false)

        mListView.adapter = adapter
        mListView.setDividerHeight(AutoUtils.getPercentHeightSize(14))
        // Because the header sits at list position 0, position - 1 is the adapter index; e.g. the
        // first record is at list position 1 and adapter index 0.
        mListView.setOnItemClickListener { parent, view, position, id ->
            val record = adapter.getItem(position - 1) as DiscoverBuyRecord
            val intent = Intent(applicationContext, LogisticsActivity::class.java)
            intent.putExtra("orderId", record.id)
            intent.putExtra("logisticsNumber", record.logisticsNumber)
            intent.putExtra("logisticsCompanyCode", record.logisticsCompanyCode)
            intent.putExtra("logisticsCompany", record.logisticsCompany)
            startActivity(intent)
        }

        // Pull-down reloads from the first page and replaces the list.
        mRefreshView.setOnRefreshListener {
            loadData(true)
        }
        // Load-more asks for the page after mPageInfo and appends it.
        mRefreshView.setOnLoadmoreListener {
            loadData(false)
        }

        // Tapping the condition view in its empty or error state retries from the first page, with
        // the load dialog shown.
        mConditionLayout.setOnClickListener {
            mLoadDialog.show()
            loadData(true)
        }

        mLoadDialog.show()
        loadData(true)
    }

    private fun loadData(refresh: Boolean) {
        val api = RetrofitUtil.createApi(Apis::class.java)
        // PageUtil derives the page request from the refresh flag and the last page info.
        val call = api.getBuyRecord(PageUtil.getPage(refresh, mPageInfo))
        // The request runs on the io scheduler, and results arrive on the main thread because the
        // callbacks change the adapter and views.
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BasicResultHandlerObserver<BasicPagedListResult<DiscoverBuyRecord>>() {
                    override fun onFailed(type: Int, e: Throwable, value: BasicPagedListResult<DiscoverBuyRecord>) {
                        ToastUtils.show(applicationContext, e.message)
                        // The error state replaces the list only when no rows are shown; if rows
                        // exist they stay and the layout goes back to Init. The toast appears in
                        // both cases.
                        if (adapter.isEmpty) {
                            mConditionLayout.setConditionByThrowable(e)
                        } else {
                            mConditionLayout.condition = ConditionLayout.Condition.Init
                        }
                    }

                    override fun onSuccess(value: BasicPagedListResult<DiscoverBuyRecord>) {
                        if (refresh) {
                            adapter.clear()
                        }
                        // Replaced on every success, including load-more, so the next page request
                        // is based on the newest response.
                        mPageInfo = value.data
                        adapter.addAll(mPageInfo.data as MutableList<DiscoverBuyRecord>)

                        // Checked after adding, so an empty first page shows Empty, while an empty
                        // later page keeps the rows already loaded.
                        if (adapter.isEmpty) {
                            mConditionLayout.condition = ConditionLayout.Condition.Empty
                        } else {
                            mConditionLayout.condition = ConditionLayout.Condition.Init
                        }
                    }

                    // Ends both the load dialog and the refresh or load-more indicator.
                    override fun onComplete() {
                        mLoadDialog.dismiss()
                        mRefreshView.completeRefresh()
                    }

                })
    }
}
