/*
 * Binds each Merchant to a reused list row. Glide loads the logo, and mchType picks a source
 * badge. Up to three shortened tags are rebuilt as TextViews in a FlowLayout, and the name,
 * description and distance are set as text. onViewCreated runs AutoUtils.autoSize once per new row
 * view. bindData rewrites every bound view, so nothing from a row's previous merchant stays
 * visible.
 */
package com.norberex.ly.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.bean.Merchant
import com.dalvanix.framework.common.BasicListAdapter
import com.dalvanix.framework.extension.dip2px
import com.dalvanix.framework.widget.FlowLayout
import com.zhy.autolayout.utils.AutoUtils

class MerchantAdapter :
        BasicListAdapter<Merchant>(R.layout.item_merchant) {
    override fun onViewCreated(view: View) {
        AutoUtils.autoSize(view)
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(holder: ViewHolder, position: Int, data: Merchant) {
        val mMerchantLogoImageView = holder.get<ImageView>(R.id.mMerchantLogoImageView)
        // Loading through the application context ties the request to the application rather than
        // the hosting screen. The placeholder shows while loading and again if data.pic fails.
        mMerchantLogoImageView.apply {
            Glide.with(context.applicationContext).load(data.pic)
                    .placeholder(R.drawable.ic_placehoder)
                    .error(R.drawable.ic_placehoder).into(this)
        }

        val mMerchantSourceImageView = holder.get<ImageView>(R.id.mMerchantSourceImageView)

        // Types 0 and 3 get their own badge, type 2 gets none, and every other value falls back to
        // the circular placeholder.
        when (data.mchType) {
            0 -> mMerchantSourceImageView.setImageResource(R.mipmap.icon_mch_type_lanyu)
            // Type 2 shows no source badge, so any image left by a recycled row is cleared.
            2 -> mMerchantSourceImageView.setImageDrawable(null)
            3 -> mMerchantSourceImageView.setImageResource(R.mipmap.icon_mch_type_ldzdp)
            else -> mMerchantSourceImageView.setImageResource(R.mipmap.ic_placeholder_circle)
        }


        val mMerchantTagFlowLayout = holder.get<FlowLayout>(R.id.mMerchantTagFlowLayout)
        val tags = data.tags
        // Rows are reused, so old tag views must go first or each rebind would append more.
        mMerchantTagFlowLayout.removeAllViews()
        // At most three tags are shown; an empty list gives tagSize 0, and the loop below runs
        // zero times.
        val tagSize = if (tags.size > 3) 3 else tags.size

        for (i in 0..tagSize - 1) {
            val tag = tags[i]
            buildAndSetupTagView(mMerchantTagFlowLayout, tag)
        }

        val mMerchantNameTextView = holder.get<TextView>(R.id.mMerchantNameTextView)
        mMerchantNameTextView.text = data.name

        val mMerchantDescTextView = holder.get<TextView>(R.id.mMerchantDescTextView)
        mMerchantDescTextView.text = data.desc

        val mMerchantDistanceTextView = holder.get<TextView>(R.id.mMerchantDistanceTextView)
        mMerchantDistanceTextView.text = data.distance
    }

    /**
     * Builds one tag label with fixed color, background and 12sp text, padded through dip2px by 3
     * horizontally and 1 vertically, then appends it to the layout.
     */
    private fun buildAndSetupTagView(mMerchantTagFlowLayout: FlowLayout, tag: String) {
        val textView = TextView(mMerchantTagFlowLayout.context)
        textView.apply {
            setTextColor(Color.parseColor("#FC2F09"))
            setBackgroundResource(R.drawable.bg_merchant_tag)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            gravity = Gravity.CENTER
            val paddingLR = mMerchantTagFlowLayout.context.dip2px(3F)
            val paddingTB = mMerchantTagFlowLayout.context.dip2px(1F)
            setPadding(paddingLR, paddingTB, paddingLR, paddingTB)

        }
        // Tags longer than four characters keep their first three plus an ellipsis: "Pizza"
        // becomes "Piz...", while "Soup" stays whole.
        textView.text = if (tag.length > 4) tag.substring(0, 3) + "..." else tag
        mMerchantTagFlowLayout.addView(textView)
    }
}
