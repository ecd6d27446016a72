/*
 * Shows the tracking history of one order's shipment. onCreate reads the order id, tracking
 * number, carrier code and carrier name from the launching intent, fills the header and attaches
 * the list adapter, then shows the load dialog and calls loadData. loadData requests the traces on
 * an IO thread and handles the result on the main thread. onSuccess replaces the adapter contents,
 * and onFailed and onComplete choose the condition layout state from whether the adapter is empty.
 * Tapping the condition layout repeats the same request, so the values read in onCreate are reused
 * on every retry.
 */
package com.norberex.ly.ui.activities.store

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import cn.trinea.android.common.util.ToastUtils

import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.Logistics
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.ui.widget.ConditionLayout_
import com.dalvanix.framework.common.BasicAdapter
import com.dalvanix.framework.context.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Collections

class LogisticsActivity : BaseActivity() {

    /**
     * The adapter uses two row layouts. Position 0 uses the "last info" layout; after the reverse
     * in onSuccess, that row holds the newest trace. Every other row uses the "other info" layout,
     * and a view type count of 2 lets ListView recycle each kind separately.
     */
    val adapter: BasicAdapter<Logistics.TracesEntity> = object : BasicAdapter<Logistics.TracesEntity>() {

        override fun getViewTypeCount(): Int {
            return 2
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) 0 else 1
        }

        override fun buildView(position: Int, convertView: View?, parent: ViewGroup?, data: Logistics.TracesEntity?): View {
            // Reusing convertView without checking which layout it holds works because ListView
            // only passes back views recycled from the same item view type.
            val view: View = convertView ?: if (getItemViewType(position) == 0) {
                inflater(parent, R.layout.item_logistics_last_info)
            } else {
                inflater(parent, R.layout.item_logistics_other_info)
            }
            run {
                val holder = BasicAdapter.getViewFromViewHolder<TextView>(view, R.id.mLogisticsInformationTextView)
                // The station goes on the first line and the time on the second.
                holder.text = "" + data?.acceptStation + "\n" + data?.acceptTime
            }
            run {
                val holder = BasicAdapter.getViewFromViewHolder<View>(view, R.id.mLogisticsPathView)
                // The connector line is hidden on the last row only. For example, with 3 traces,
                // position 2 gets INVISIBLE. INVISIBLE rather than GONE keeps the row's layout
                // unchanged.
                holder.visibility = if (position == count - 1) View.INVISIBLE else View.VISIBLE
            }
            return view
        }
    }
    private lateinit var orderId: String
    private lateinit var logisticsNumber: String
    private lateinit var logisticsCompanyCode: String
    private lateinit var logisticsCompany: String
    private lateinit var mLoadDialog: LoadDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistics)
        // These lateinit fields are assigned before the first loadData call, which passes orderId,
        // logisticsNumber and logisticsCompanyCode as request arguments.
        orderId = intent.getStringExtra("orderId")
        logisticsNumber = intent.getStringExtra("logisticsNumber")
        logisticsCompanyCode = intent.getStringExtra("logisticsCompanyCode")
        logisticsCompany = intent.getStringExtra("logisticsCompany")
        findViewById<TextView>(R.id.mLogisticsCompanyNameTextView).text = "快递公司：$logisticsCompany\t\t\t快递号：$logisticsNumber"
        findViewById<ListView>(R.id.mListView).adapter = adapter//设置adapter
        findViewById<ListView>(R.id.mListView).dividerHeight = 0
        findViewById<ListView>(R.id.mListView).divider = null//去除ListView之间的横线
        // Tapping the condition layout shows the dialog again and reloads. mLoadDialog is created
        // a few lines below, but the click handler can only run after onCreate has returned.
        findViewById<ConditionLayout_>(R.id.mConditionLayout).setOnClickListener {
            mLoadDialog.show()
            loadData()
        }
        mLoadDialog = LoadDialog(this, false)
        mLoadDialog.show()
        loadData()
    }

    private fun loadData() {
        val retrofit = RetrofitUtil.createApi(Apis::class.java)
        retrofit.getLogistics(orderId, logisticsNumber, logisticsCompanyCode)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BasicResultHandlerObserver<BasicResult<Logistics>>() {
                    override fun onFailed(type: Int, e: Throwable, value: BasicResult<Logistics>) {
                        ToastUtils.show(applicationContext, e.message)
                        // If nothing is listed yet, the layout shows an error state built from the
                        // throwable. If earlier traces are still in the adapter, the layout goes
                        // back to Init so those rows stay visible.
                        if (adapter.isEmpty)
                            findViewById<ConditionLayout_>(R.id.mConditionLayout).setConditionByThrowable(e)
                        else
                            findViewById<ConditionLayout_>(R.id.mConditionLayout).setCondition(ConditionLayout.Condition.Init)
                    }

                    override fun onSuccess(value: BasicResult<Logistics>) {
                        // Clearing first makes each successful load replace the list instead of
                        // appending to it.
                        adapter.clear()
                        val logistics: Logistics = value.data
                        val traces = logistics.traces
                        // newest trace first
                        Collections.reverse(traces)
                        adapter.addAll(traces)
                    }

                    override fun onComplete() {
                        mLoadDialog.dismiss()
                        // An empty result shows the empty-state picture and message. Any rows
                        // present switch the layout back to Init.
                        if (adapter.isEmpty)
                            findViewById<ConditionLayout_>(R.id.mConditionLayout).setCondition(ConditionLayout.Condition.Empty, R.mipmap.pic_empty, "未能查到相关物流信息")
                        else
                            findViewById<ConditionLayout_>(R.id.mConditionLayout).setCondition(ConditionLayout.Condition.Init)

                    }

                })
    }
}
