/*
 * Binds each Activity into a grid cell with its cover image, its name and a remark tag. The tag's
 * colour and background depend only on the position: the first two cells each have their own
 * style, and every later cell shares a third one.
 */
package com.norberex.ly.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.bean.Activity
import com.dalvanix.framework.common.BasicRecyclerAdapter
import com.dalvanix.framework.common.ViewHolder
import com.dalvanix.framework.extension.setTextColorRes
import com.zhy.autolayout.utils.AutoUtils

class MainSecondGridViewAdapter : BasicRecyclerAdapter<Activity>() {

    override fun onViewCreate(view: View) {
        AutoUtils.autoSize(view)
    }

    override fun bindData(holder: ViewHolder, position: Int, data: Activity) {
        val mImageView = holder.get<ImageView>(R.id.mImageView)
        Glide.with(mImageView.context)
                .load(data.coverImg)
                .placeholder(R.drawable.ic_placehoder)
                .into(mImageView)

        val mTitleTextView = holder.get<TextView>(R.id.mTitleTextView)
        mTitleTextView.text = data.name

        val mTagTextView = holder.get<TextView>(R.id.mTagTextView)
        // Every branch sets both the colour and the background, so a recycled holder never keeps
        // the style of the position it showed before. For example, position 5 falls to the else
        // branch and gets the main_tag_3 pair.
        when (position) {
            0 -> {
                mTagTextView.setTextColorRes(R.color.main_tag_1)
                mTagTextView.setBackgroundResource(R.drawable.bg_main_tag_1)
            }
            1 -> {
                mTagTextView.setTextColorRes(R.color.main_tag_2)
                mTagTextView.setBackgroundResource(R.drawable.bg_main_tag_2)
            }
            else -> {
                mTagTextView.setTextColorRes(R.color.main_tag_3)
                mTagTextView.setBackgroundResource(R.drawable.bg_main_tag_3)
            }
        }
        mTagTextView.text = data.remark
    }
}
