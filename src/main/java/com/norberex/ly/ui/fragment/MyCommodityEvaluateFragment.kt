/*
 * Shows the current user's reviewed goods in the inherited refreshable list, loaded page by page
 * from MallService. Each row shows the user's avatar, the goods name, spec, review date, text,
 * star score, cover image and a single-row grid of review images. The grid's ReviewedImageAdapter
 * is created on a row's first bind and reused when the row is recycled. A one-shot layout listener
 * sizes that grid once its width is known. Paging, clearing on refresh and the empty, error and
 * loaded conditions follow the same callback flow as the other list fragments.
 */
package com.norberex.ly.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.GridView
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.ReviewedCommodity
import com.norberex.ly.bean.User
import com.norberex.ly.toast
import com.norberex.ly.ui.adapter.ReviewedImageAdapter
import com.norberex.ly.ui.widget.ConditionLayout
import com.norberex.ly.ui.widget.StarBar
import com.norberex.ly.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicListAdapter
import com.dalvanix.framework.extension.dip2px
import com.dalvanix.okgogo.OKGoClient

class MyCommodityEvaluateFragment : BasicRefreshListFragment() {
    private val adapter = object : BasicListAdapter<ReviewedCommodity>(R.layout.item_commodity_evaluate) {
        override fun bindData(holder: ViewHolder, position: Int, data: ReviewedCommodity) {
            // The avatar comes from User.get() rather than from the item, so every row shows the
            // same image.
            holder.get<ImageView>(R.id.mMyLogoImageView).let {
                Glide.with(this@MyCommodityEvaluateFragment)
                        .load(User.get().avatar)
                        .placeholder(R.mipmap.ic_placeholder_circle)
                        .into(it)
            }
            holder.text(R.id.mCommodityNameTextView, data.goodsName)
            holder.text(R.id.mCommodityModelTextView, data.specStr)
            holder.text(R.id.mReviewDateTextView, data.commentTime)
            holder.text(R.id.mReviewContentTextView, data.content)
            holder.get<StarBar>(R.id.mStarBar).setStarProgress(data.totalScore)
            holder.get<GridView>(R.id.mReviewImagesGridView).run {
                // The grid is made neither clickable nor focusable so that it does not take focus
                // or touches away from its list row.
                isClickable = false
                isFocusable = false
                // A recycled row already carries its ReviewedImageAdapter, and null here means
                // this grid is being bound for the first time.
                val adapter = if (adapter == null) null else adapter as ReviewedImageAdapter
                val images: BasicListAdapter<String> = if (adapter == null) {
                    // The width is only known after layout, so the sizing waits for the first
                    // global layout and then removes its own listener so that it runs once.
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                            val horizontalSpacing = context.dip2px(2.5f)
                            // This splits the width into six columns with five gaps. For example,
                            // at width 600px with 2.5dp giving 5px, (600 - 25) / 6 = 95px in
                            // integer division.
                            val columnWidth = (width - horizontalSpacing * 5) / 6
                            setHorizontalSpacing(horizontalSpacing)
                            // The height is set to one column width, so the grid shows a single
                            // row of images. Assigning layoutParams back makes the view apply the
                            // new height.
                            layoutParams.height = columnWidth
                            layoutParams = layoutParams
                        }
                    })
                    // On the first bind the new adapter is attached to the grid and also used to
                    // fill it.
                    ReviewedImageAdapter().apply { setAdapter(this) }
                } else adapter
                // Clearing first keeps a recycled row from showing the previous item's images.
                images.clear()
                images.addAll(data.images)
                // Items without images hide the grid so that it takes no space.
                if (images.isEmpty()) this.visibility = View.GONE
                else this.visibility = View.VISIBLE
            }
            holder.get<ImageView>(R.id.mCommodityLogoImageView).let {
                Glide.with(this@MyCommodityEvaluateFragment)
                        .load(data.coverImage)
                        .placeholder(R.drawable.ic_placehoder)
                        .into(it)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The list gets this adapter and a 5dp divider in the general background colour, and its
        // padding is removed.
        mListView.run {
            setAdapter(this@MyCommodityEvaluateFragment.adapter)
            setDivider(getDrawableByRes(R.color.general_background))
            // context!! requires the fragment to be attached when this runs.
            setDividerHeight(this@MyCommodityEvaluateFragment.context!!.dip2px(5f))
            setPadding(0, 0, 0, 0)
            setOnItemClickListener { _, _, _, _ ->

            }
        }
    }

    override fun loadData(refresh: Boolean) {
        OKGoClient.create(MallService::class.java)
                .getReviewed(PageUtil.getPage(refresh, mPageInfo))
                .execute(object : JsonCallBack<BasicPagedListResult<ReviewedCommodity>>() {
                    override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<ReviewedCommodity>>) {
                        toast(e.message)
                        // An error on an empty list shows a condition derived from the throwable.
                        // Otherwise the rows already loaded stay visible.
                        if (adapter.isEmpty()) mConditionLayout.setConditionByThrowable(e)
                        else mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                    }

                    override fun onSuccess(result: BasicPagedListResult<ReviewedCommodity>) {
                        // Storing the page info lets the next load-more request continue after
                        // this page.
                        mPageInfo = result.data
                        if (refresh) adapter.clear()
                        adapter.addAll(mPageInfo!!.data as List<ReviewedCommodity>)
                        // The Empty condition appears only when no rows remain after the merge.
                        if (adapter.isEmpty()) mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
                        else mConditionLayout.setCondition(ConditionLayout.Condition.Init)
                    }

                    override fun onFinish() {
                        // Ends the pull-to-refresh animation and hides the loading dialog.
                        mRefreshView.refreshComplete()
                        mLoadDialog.dismiss()
                    }
                })
    }
}
