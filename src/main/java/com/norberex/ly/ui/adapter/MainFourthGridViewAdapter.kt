/*
 * Binds each MallCommodity into a grid cell. It loads the cover image through Glide with a
 * placeholder, shows the name, and builds a price line from a fixed label followed by the price
 * rounded to two decimals.
 */
package com.norberex.ly.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.bean.MallCommodity
import com.dalvanix.framework.common.BasicRecyclerAdapter
import com.dalvanix.framework.common.ViewHolder
import com.zhy.autolayout.utils.AutoUtils
import java.math.BigDecimal

class MainFourthGridViewAdapter : BasicRecyclerAdapter<MallCommodity>() {

    override fun onViewCreate(view: View) {
        AutoUtils.autoSize(view)
    }

    override fun bindData(holder: ViewHolder, position: Int, data: MallCommodity) {
        val mImageView = holder.get<ImageView>(R.id.mImageView)
        Glide.with(mImageView.context)
                .load(data.coverImage)
                .placeholder(R.drawable.ic_placehoder)
                .into(mImageView)

        val mTitleTextView = holder.get<TextView>(R.id.mTitleTextView)
        mTitleTextView.text = data.name

        val mEspeciallyPriceTextView = holder.get<TextView>(R.id.mEspeciallyPriceTextView)
        mEspeciallyPriceTextView.text = "特价￥"
        // BigDecimal(String) parses data.price with half-up rounding, so "12.345" shows as "12.35"
        // and "7" as "7.00". A non-numeric price throws NumberFormatException here, and
        // toPlainString keeps exponent notation out of the text.
        mEspeciallyPriceTextView.append(BigDecimal(data.price).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
    }
}
