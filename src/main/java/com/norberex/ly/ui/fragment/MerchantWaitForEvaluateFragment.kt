/*
 * Lists merchant transactions waiting for a review, loaded page by page from MerchantService and
 * shown in the inherited refreshable list. Tapping a row opens MerchantReviewActivity with that
 * row's id, merchant code and name, amount, picture and consume time. Every resume after the first
 * shows the loading dialog and reloads from the first page, so the list is fetched again on
 * returning to it, for example from the review screen. loadData either replaces or appends rows
 * and then sets the condition layout from the result. onFinish stops the refresh indicator and
 * closes the dialog.
 */
package com.norberex.ly.ui.fragment

import android.os.Bundle
import android.view.View
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.service.MerchantService
import com.norberex.ly.bean.WaitForReviewMerchant
import com.norberex.ly.toast
import com.norberex.ly.ui.activities.merchant.MerchantReviewActivity
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicListAdapter
import com.dalvanix.okgogo.OKGoClient
import com.zhy.autolayout.utils.AutoUtils

class MerchantWaitForEvaluateFragment : BasicRefreshListFragment() {
    /**
     * Row adapter for the pending reviews; onViewCreated scales each newly inflated row with
     * AutoUtils.
     */
    private val adapter = object : BasicListAdapter<WaitForReviewMerchant>(R.layout.item_wait_for_review_merchant) {
        override fun onViewCreated(view: View) {
            AutoUtils.autoSize(view)
        }

        override fun bindData(holder: ViewHolder, position: Int, data: WaitForReviewMerchant) {
            holder.text(R.id.mMerchantNameTextView, data.mchName)
            holder.text(R.id.mMerchantExpenseDateTextView, data.consumeTime)
            // The currency sign is set first and the amount is appended after it, so a tranAmount
            // of 12.50 reads ￥12.50.
            holder.text(R.id.mMerchantExpenseAmountTextView, "￥").append(data.tranAmount)
        }
    }

    /**
     * 第一次进入
     */
    private var first = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mListView.adapter = adapter

        mListView.setOnItemClickListener { _, _, position, _ ->
            val data = adapter.get(position) as WaitForReviewMerchant
            // activity is null once the fragment is detached, and a click is then ignored.
            activity?.let {
                MerchantReviewActivity.startActivity(it, data.id, data.mchCode, data.mchName, data.tranAmount, data.pic, data.consumeTime)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // The first resume only clears the flag. Each later resume refreshes.
        if (!first) {
            mLoadDialog.show()
            loadData(true)
        } else {
            first = false
        }
    }

    override fun loadData(refresh: Boolean) {
        // PageUtil.getPage picks the page from the refresh flag and the last stored mPageInfo.
        OKGoClient.create(MerchantService::class.java)
                .getWaitForReview(PageUtil.getPage(refresh, mPageInfo))
                .execute(object : JsonCallBack<BasicPagedListResult<WaitForReviewMerchant>>() {
                    override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<WaitForReviewMerchant>>) {
                        toast(e.message)
                        // With nothing on screen, the error picks the condition view. With rows
                        // already shown, they stay visible under the Init condition.
                        if (adapter.isEmpty()) mConditionLayout.setConditionByThrowable(e)
                        else mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                    }

                    override fun onSuccess(result: BasicPagedListResult<WaitForReviewMerchant>) {
                        // The returned page info is kept so that the next non-refresh call can ask
                        // for the following page.
                        mPageInfo = result.data
                        // A refresh drops the old rows before the new page is added. A load-more
                        // appends.
                        if (refresh) adapter.clear()
                        adapter.addAll(mPageInfo!!.data as List<WaitForReviewMerchant>)
                        if (adapter.isEmpty()) mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
                        else mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                    }

                    override fun onFinish() {
                        // Closes both indicators a load can start: the pull-to-refresh spinner and
                        // the dialog shown in onResume.
                        mRefreshView.refreshComplete()
                        mLoadDialog.dismiss()
                    }
                })
    }
}
