/*
 * Binds each MostLove into a grid cell showing its image and a title chosen by data.type. A tag
 * text is picked by data.desciptionCode from a fixed four-entry list, with a default text for
 * codes outside it.
 */
package com.norberex.ly.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.bean.MostLove
import com.dalvanix.framework.common.BasicRecyclerAdapter
import com.dalvanix.framework.common.ViewHolder
import com.zhy.autolayout.utils.AutoUtils
import java.util.LinkedList

class MainThirdGridViewAdapter : BasicRecyclerAdapter<MostLove>() {
    /**
     * The list is indexed by desciptionCode minus one, so the order of the adds in init decides
     * which code maps to which text.
     */
    private val descType = LinkedList<String>()

    init {
        descType.add("很久没去了")
        descType.add("曾经的最爱")
        descType.add("选择过同类型")
        descType.add("猜你在找")
    }

    override fun onViewCreate(view: View) {
        AutoUtils.autoSize(view)
    }

    override fun bindData(holder: ViewHolder, position: Int, data: MostLove) {
        val mImageView = holder.get<ImageView>(R.id.mImageView)
        Glide.with(mImageView.context)
                .load(data.image)
                .placeholder(R.drawable.ic_placehoder)
                .into(mImageView)

        val mTitleTextView = holder.get<TextView>(R.id.mTitleTextView)
        // Type 2 shows goodsName, while type 1 and any other value show mchName.
        if (data.type == 1)
            mTitleTextView.text = data.mchName
        else if (data.type == 2)
            mTitleTextView.text = data.goodsName
        else
            mTitleTextView.text = data.mchName

        val mTagTextView = holder.get<TextView>(R.id.mTagTextView)
        // Codes outside 1..4 would index past the list, so they get the default text instead. Code
        // 3, for example, reads descType[2].
        if (1 > data.desciptionCode || 4 < data.desciptionCode)
            mTagTextView.text = "为你推荐"
        else
            mTagTextView.text = descType[data.desciptionCode - 1]
    }
}
