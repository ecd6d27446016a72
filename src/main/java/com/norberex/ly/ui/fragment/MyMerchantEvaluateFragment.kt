/*
 * Shows the current user's merchant reviews in a paged, pull-to-refresh list. loadData requests
 * one page from MerchantService, and onSuccess either replaces or extends the adapter's rows and
 * then sets mConditionLayout to Empty or Init. Each row shows a star score and an image grid that
 * is sized lazily. Tapping a row opens MerchantActivity_ for that merchant.
 */
package com.norberex.ly.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.service.MerchantService
import com.norberex.ly.bean.Merchant
import com.norberex.ly.bean.ReviewedMerchant
import com.norberex.ly.bean.User
import com.norberex.ly.toast
import com.norberex.ly.ui.activities.merchant.MerchantActivity_
import com.norberex.ly.ui.adapter.ReviewedImageAdapter
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.ui.widget.StarBar
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicListAdapter
import com.dalvanix.framework.extension.dip2px
import com.dalvanix.okgogo.OKGoClient

class MyMerchantEvaluateFragment : BasicRefreshListFragment() {
    private val adapter = object : BasicListAdapter<ReviewedMerchant>(R.layout.item_merchant_evaluate) {
        override fun bindData(holder: BasicListAdapter.ViewHolder, position: Int, data: ReviewedMerchant) {
            val mMyLogoImageView = holder.get<ImageView>(R.id.mMyLogoImageView)!!
            // Every row shows the avatar from User.get(), not an image carried by the review, with
            // a circular placeholder while Glide loads.
            Glide.with(this@MyMerchantEvaluateFragment).load(User.get().avatar).placeholder(R.mipmap.ic_placeholder_circle).into(mMyLogoImageView)

            holder.text(R.id.mMerchantNameTextView, data.mchName)
            holder.text(R.id.mReviewDateTextView, data.createTime)

            holder.text(R.id.mReviewContentTextView, data.content)

            val mStarBar = holder.get<StarBar>(R.id.mStarBar)!!
            // StarBar clamps totalScore to 0..5, so out-of-range scores show as zero or five
            // stars.
            mStarBar.setStarProgress(data.totalScore)

            val mReviewImagesGridView = holder.get<GridView>(R.id.mReviewImagesGridView)!!
            mReviewImagesGridView.isClickable = false
            mReviewImagesGridView.isFocusable = false
            // A recycled row's GridView already holds a ReviewedImageAdapter, so only a fresh row
            // reaches the setup branch below; the cast expects no other adapter type on this grid.
            var adapter: ReviewedImageAdapter? = if (mReviewImagesGridView.adapter == null) {
                null
            } else {
                mReviewImagesGridView.adapter as ReviewedImageAdapter
            }
            if (adapter == null) {
                // The grid's width is unknown until layout, so sizing waits for the first global
                // layout pass, and removing the listener first makes it run once per grid.
                mReviewImagesGridView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        mReviewImagesGridView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val mContext = mReviewImagesGridView.context
                        val dip2px = mContext.dip2px(2.5f)
                        // row height fits six thumbnails across the grid width
                        val width = (mReviewImagesGridView.width - dip2px * 5) / 6

                        // For example, a 600 px wide grid with 5 px spacing gives (600 - 25) / 6 =
                        // 95, so the row is 95 px tall and the same 5 px separates cells.
                        mReviewImagesGridView.horizontalSpacing = dip2px
                        val layoutParams = mReviewImagesGridView.layoutParams
                        layoutParams.height = width
                        mReviewImagesGridView.layoutParams = layoutParams

                    }

                })

                val newAdapter = ReviewedImageAdapter()
                mReviewImagesGridView.adapter = newAdapter
                adapter = newAdapter
            }
            // Clearing before addAll keeps a recycled grid from showing the previous row's images.
            adapter.clear()
            adapter.addAll(data.images)

            // Rows without images collapse the grid with GONE so it takes no space.
            if (adapter.isEmpty) {
                mReviewImagesGridView.visibility = View.GONE
            } else {
                mReviewImagesGridView.visibility = View.VISIBLE
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mListView.adapter = adapter
        mListView.setDivider(getDrawableByRes(R.color.general_background))
        mListView.dividerHeight = context!!.dip2px(5f)
        mListView.setPadding(0, 0, 0, 0)

        mListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes this adapter directly, and only code and name are copied
                // into the Merchant handed to MerchantActivity_.
                val data = this@MyMerchantEvaluateFragment.adapter.get(position)
                val mch = Merchant()
                mch.code = data.mchCode
                mch.name = data.mchName
                MerchantActivity_.intent(this@MyMerchantEvaluateFragment).data(mch).start()
            }

        }
    }

    override fun loadData(refresh: kotlin.Boolean) {
        OKGoClient.create(MerchantService::class.java).getReviewed(PageUtil.getPage(refresh, mPageInfo)).execute(object : JsonCallBack<BasicPagedListResult<ReviewedMerchant>>() {
            override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<ReviewedMerchant>>) {
                toast(e.message)
                // With nothing loaded yet the error fills the condition layout; otherwise the
                // condition returns to Init so the rows already shown stay visible.
                if (adapter.isEmpty) {
                    mConditionLayout.setConditionByThrowable(e)
                } else {
                    mConditionLayout.condition = ConditionLayout.Condition.Init
                }
            }

            override fun onSuccess(result: BasicPagedListResult<ReviewedMerchant>) {
                mPageInfo = result.data
                // A refresh drops old rows before adding the new page; a load-more call appends
                // it.
                if (refresh) {
                    adapter.clear()
                }
                adapter.addAll(mPageInfo!!.data as List<ReviewedMerchant>)

                if (adapter.isEmpty) {
                    mConditionLayout.condition = ConditionLayout.Condition.Empty
                } else {
                    mConditionLayout.condition = ConditionLayout.Condition.Init
                }
            }

            // Runs after either success or error, ending the pull-to-refresh and hiding the
            // loading dialog.
            override fun onFinish() {
                mRefreshView.refreshComplete()
                mLoadDialog.dismiss()
            }

        })

    }

}
