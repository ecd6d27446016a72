/*
 * Shows each image URL in a row, with a placeholder while Glide loads it.
 */
package com.norberex.ly.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.ui.activities.ImagesActivity_
import com.dalvanix.framework.common.BasicListAdapter

class ReviewedImageAdapter : BasicListAdapter<String>(R.layout.item_reviewed_image) {
    override fun bindData(holder: ViewHolder, position: Int, data: String) {
        val mImageView = holder.get<ImageView>(R.id.mImageView)
        mImageView.apply {
            // A tap opens ImagesActivity_ carrying the adapter's whole datas list rather than only
            // this row's URL.
            setOnClickListener{
                ImagesActivity_.intent(context).data(datas).start()
            }
            Glide.with(context).load(data).placeholder(R.mipmap.bg_add_image).into(this)
        }
    }

}
