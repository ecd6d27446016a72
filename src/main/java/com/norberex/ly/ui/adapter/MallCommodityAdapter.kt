/*
 * ListView adapter that builds two-column commodity cells and pads each cell by its column. It
 * loads the cover with Glide and shows the recommend badge only when both needRecommend and the
 * item's recommend flag allow it. A view is inflated only when no convertView is handed in, and
 * child views are found through getViewFromViewHolder.
 */
package com.norberex.ly.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.bean.MallCommodity
import com.dalvanix.framework.common.BasicAdapter
import com.dalvanix.framework.extension.dip2px
import com.zhy.autolayout.utils.AutoUtils

class MallCommodityAdapter : BasicAdapter<MallCommodity>() {
    private var needRecommend: Boolean = true
    private val padding = AutoUtils.getPercentHeightSize(13)

    /**
     * Changing the flag redraws every cell, so badges appear or vanish together. Calling it with
     * no argument turns them back on.
     */
    fun setNeedRecommend(value: Boolean = true) {
        needRecommend = value
        notifyDataSetChanged()
    }

    override fun buildView(position: Int, convertView: View?, parent: ViewGroup, data: MallCommodity): View {
        var mView = convertView
        // A recycled convertView was already scaled when it was first inflated, so autoSize runs
        // only on new views.
        if (mView == null) {
            mView = inflater(parent, R.layout.item_mall_commodity)
            AutoUtils.autoSize(mView)
        }

        // even positions sit in the left column, odd ones in the right
        val mRootContainer = getViewFromViewHolder<View>(mView!!, R.id.mRootContainer)
        // Position 0 gets 12dp left and 6dp right padding and position 1 the mirror, so the gap
        // between the two columns adds up to 12dp.
        if (position % 2 == 0) {
            mRootContainer.setPadding(parent.context.dip2px(12f), 0, parent.context.dip2px(6f), 0)
        } else {
            mRootContainer.setPadding(parent.context.dip2px(6f), 0, parent.context.dip2px(12f), 0)
        }


        val mCommodityLogoImageView = getViewFromViewHolder<ImageView>(mView, R.id.mCommodityLogoImageView)
        Glide.with(parent.context)
                .load(data.coverImage)
                .placeholder(R.drawable.ic_placehoder)
                .into(mCommodityLogoImageView)

        // After the first layout pass, the image's laid-out width and height are written back into
        // its layout params as fixed pixels. The listener then removes itself, so it runs only
        // once per bind.
        mCommodityLogoImageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mCommodityLogoImageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val params = mCommodityLogoImageView.layoutParams
                params.width = mCommodityLogoImageView.width
                params.height = mCommodityLogoImageView.height
                mCommodityLogoImageView.layoutParams = params
            }
        })

        val mCommodityIsRecommendImageView = getViewFromViewHolder<ImageView>(mView, R.id.mCommodityIsRecommendImageView)
        mCommodityIsRecommendImageView.visibility = if (needRecommend) if (data.recommend == 0) View.GONE else View.VISIBLE else View.GONE

        val mCommodityNameTextView = getViewFromViewHolder<TextView>(mView, R.id.mCommodityNameTextView)
        mCommodityNameTextView.text = data.name

        val mCommodityPriceTextView = getViewFromViewHolder<TextView>(mView, R.id.mCommodityPriceTextView)
        mCommodityPriceTextView.text = data.price

        val mCommoditySalesVolumeTextView = getViewFromViewHolder<TextView>(mView, R.id.mCommoditySalesVolumeTextView)
        // The text is the label, saleCount and the unit joined together; a count of 3 puts "3"
        // between them.
        mCommoditySalesVolumeTextView.text = "销量:" + data.saleCount + "件"

        return mView
    }
}
