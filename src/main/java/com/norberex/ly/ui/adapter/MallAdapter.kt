/*
 * RecyclerView adapter whose position 0 is always the supplied header view, while each later
 * position maps to datas shifted back by one. getItemViewType marks the header as type 0, and
 * onCreateViewHolder either wraps the header or inflates item_mall_commodity. onBindViewHolder
 * skips position 0 and binds the rest through ViewHolder.bindData. Every item gets the same click
 * listener, and its tag holds the bound MallCommodity so the listener can read it.
 */
package com.norberex.ly.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.bean.MallCommodity
import com.zhy.autolayout.utils.AutoUtils

class MallAdapter(private var ctx: Context
                  , header: View
                  , private var mOnItemClickListener: View.OnClickListener)
    : RecyclerView.Adapter<MallAdapter.ViewHolder>() {
    private val datas = ArrayList<MallCommodity>()
    private var headerView: View = header

    /**
     * Unlike addAll, this sends no change notification, so the caller must notify the adapter
     * before the new item shows.
     */
    fun add(data: MallCommodity) {
        datas.add(data)
    }

    /**
     * With append false the list is replaced rather than extended; in both cases one
     * notifyDataSetChanged refreshes the whole list.
     */
    fun addAll(datas: List<MallCommodity>, append: Boolean = true) {
        if (!append) {
            clear()
        }
        this.datas.addAll(datas)
        notifyDataSetChanged()
    }

    fun clear() {
        datas.clear()
    }

    /**
     * Only position 0 is the header. When datas is empty the header is the single item.
     */
    override fun getItemViewType(position: Int): Int {
        val tHeaderView = 0
        val tRealView = 1
        return if (position == 0) tHeaderView else tRealView
    }

    fun getRealItemCount(): Int {
        return datas.size
    }

    // one extra position for the header
    override fun getItemCount(): Int {
        return datas.size + 1
    }

    /**
     * Takes an adapter position, not a datas index: position 1 returns datas[0], and position 0
     * would ask for index -1 and throw.
     */
    fun getItem(position: Int): MallCommodity {
        return datas[position - 1]
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return if (viewType == 0) {
            // The same header view instance is wrapped every time a type 0 holder is created.
            ViewHolder(headerView)
        } else {
            val layoutInflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(R.layout.item_mall_commodity, parent, false)
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (position != 0) {
            val item = getItem(position)
            holder!!.bindData(item, mOnItemClickListener)
        }
    }

    inner class ViewHolder constructor(private val item: View) : RecyclerView.ViewHolder(item) {

        init {
            AutoUtils.autoSize(item)
        }

        fun bindData(data: MallCommodity, mOnItemClickListener: View.OnClickListener) {
            item.tag = data
            item.setOnClickListener(mOnItemClickListener)

            val mCommodityLogoImageView = item.findViewById(R.id.mCommodityLogoImageView) as ImageView
            Glide.with(mCommodityLogoImageView.context)
                    .load(data.coverImage)
                    .placeholder(R.drawable.ic_placehoder)
                    .into(mCommodityLogoImageView)

            val mCommodityIsRecommendImageView = item.findViewById<ImageView>(R.id.mCommodityIsRecommendImageView)
            mCommodityIsRecommendImageView.visibility = if (data.recommend == 0) View.GONE else View.VISIBLE

            val mCommodityNameTextView = item.findViewById(R.id.mCommodityNameTextView) as TextView
            mCommodityNameTextView.text = data.name

            val mCommodityPriceTextView = item.findViewById(R.id.mCommodityPriceTextView) as TextView
            mCommodityPriceTextView.text = data.price

            val mCommoditySalesVolumeTextView = item.findViewById(R.id.mCommoditySalesVolumeTextView) as TextView
            mCommoditySalesVolumeTextView.text = "销量:" + data.saleCount + "件"
        }
    }
}
