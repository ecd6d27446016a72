/*
 * Lists commodities still awaiting a review, paging them in from MallService's getWaitForReview
 * through OKGoClient into a ListView. loadData asks PageUtil for the page from the refresh flag
 * and the last mPageInfo, then replaces or extends the adapter's rows and stores the new page info
 * for the next call. ConditionLayout shows an empty or error state only when the adapter holds
 * nothing. Tapping a row opens CommodityReviewActivity for that commodity, and every resume after
 * the first reloads with refresh set.
 */
package com.norberex.ly.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.WaitForReviewCommodity
import com.norberex.ly.toast
import com.norberex.ly.ui.activities.merchant.CommodityReviewActivity
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicListAdapter
import com.dalvanix.okgogo.OKGoClient
import com.zhy.autolayout.utils.AutoUtils

/**
 * 待评价商品列表Fragment
 */
class CommodityWaitForEvaluateFragment : BasicRefreshListFragment() {
    /**
     * Inflates item_wait_for_review_commodity for each row and fills it from one
     * WaitForReviewCommodity.
     */
    private val adapter =
        object : BasicListAdapter<WaitForReviewCommodity>(R.layout.item_wait_for_review_commodity) {
            override fun onViewCreated(view: View) {
                // Scales the freshly inflated row with AutoUtils before any data is bound.
                AutoUtils.autoSize(view)
            }

            override fun bindData(
                holder: BasicListAdapter.ViewHolder,
                position: Int,
                data: WaitForReviewCommodity
            ) {
                val mCommodityLogoImageView = holder.get(R.id.mCommodityLogoImageView) as ImageView
                Glide.with(this@CommodityWaitForEvaluateFragment)
                    .load(data.coverImage)
                    .placeholder(R.drawable.ic_placehoder)
                    .into(mCommodityLogoImageView)
                holder.text(R.id.mStoreTextView, data.mchName)
                holder.text(R.id.mCommodityNameTextView, data.goodsName)
                holder.text(R.id.mCommoditySpecificationTextView, data.specStr)
                // Writes "*" and then appends the quantity, so a quantity of 2 shows as "*2".
                holder.text(R.id.mCommodityPriceTextView, "*").append(data.quantity.toString())
            }
        }
    /**
     * True only until the first onResume, which clears it without loading; every later resume,
     * such as coming back from the review screen, shows the dialog and reloads the list.
     */
    private var first = true
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mListView.adapter = adapter
        mListView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val data =
                    adapter[position] as WaitForReviewCommodity
                activity?.let {
                    CommodityReviewActivity.startActivity(
                        it,
                        data.id,
                        data.goodsName,
                        "",
                        data.coverImage,
                        data.commentTime
                    )
                }
            }
    }

    override fun onResume() {
        super.onResume()
        if (first.not()) {
            mLoadDialog.show()
            loadData(true)
        }else {
            first =false
        }
    }

    override fun loadData(refresh: Boolean) {
        OKGoClient.create(MallService::class.java).getWaitForReview(PageUtil.getPage(refresh, mPageInfo))
            .execute(object :
                JsonCallBack<BasicPagedListResult<WaitForReviewCommodity>>() {
                override fun onError(
                    type: Int, e: Throwable,
                    response: Response<BasicPagedListResult<WaitForReviewCommodity>>
                ) {
                    // An error toasts its message; the error condition covers the screen only when
                    // nothing is listed, otherwise the rows already shown stay visible.
                    this@CommodityWaitForEvaluateFragment.toast(e.message)
                    if (adapter.isEmpty()) {
                        mConditionLayout.setConditionByThrowable(e)
                    } else {
                        mConditionLayout.condition = ConditionLayout.Condition.Init
                    }
                }

                override fun onSuccess(result: BasicPagedListResult<WaitForReviewCommodity>) {
                    // Stored first so the next loadData computes its page from this result.
                    mPageInfo = result.data
                    // A refresh drops the old rows before adding; otherwise the new page is
                    // appended after them.
                    if (refresh) {
                        adapter.clear()
                    }
                    adapter.addAll(mPageInfo!!.data as List<WaitForReviewCommodity>)
                    // An empty adapter after the merge shows the Empty condition; any rows at all
                    // return the layout to Init.
                    if (adapter.isEmpty()) {
                        mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
                    } else {
                        mConditionLayout.condition = ConditionLayout.Condition.Init
                    }
                }

                // Ends the pull-to-refresh and dismisses the load dialog, even when the load came
                // from a pull and onResume never showed it.
                override fun onFinish() {
                    mRefreshView.refreshComplete()
                    mLoadDialog.dismiss()
                }
            })
    }
}
