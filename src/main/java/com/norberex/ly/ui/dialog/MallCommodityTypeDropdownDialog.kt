/*
 * Full-width popup showing commodity categories in a four-column grid, with at most one category
 * checked. Tapping a cell moves the check there, closes the popup and then reports the position
 * and item to the listener. Callers can also set the check by position or by matching a Type id.
 * The check is a plain index into the current data, so setData does not reset it.
 */
package com.norberex.ly.ui.dialog

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.GridView
import android.widget.PopupWindow
import com.norberex.ly.R
import com.norberex.ly.bean.MallCommodityType
import com.norberex.ly.bean.Type
import com.dalvanix.framework.common.BasicAdapter
import com.zhy.autolayout.utils.AutoUtils
import org.jetbrains.anko.backgroundColor

class MallCommodityTypeDropdownDialog(ctx: Context) : PopupWindow(GridView(ctx), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {
    private var mOnTypeSelectedListener: OnTypeSelectedListener? = null

    interface OnTypeSelectedListener {
        fun onTypeSelected(position: Int, typeName: MallCommodityType)
    }

    private val adapter = object : BasicAdapter<MallCommodityType>() {
        // -1 means no cell is checked.
        private var checkedPosition = -1

        fun setCheckedPosition(position: Int) {
            checkedPosition = position
            // Rebinding every cell unchecks the old cell and checks the new one.
            notifyDataSetChanged()
        }

        override fun buildView(position: Int, convertView: View?, parent: ViewGroup?, data: MallCommodityType): View {
            var convertView = convertView

            if (convertView == null) {
                convertView = inflater(parent, R.layout.item_mall_commodity_type2)
                AutoUtils.autoSize(convertView)
            }

            val checkbox = BasicAdapter.getViewFromViewHolder(convertView, R.id.mTypeNameCheckBox) as CheckBox
            with(checkbox) {
                // The checked state comes from the position on every bind, so recycled cells never
                // keep a stale check.
                isChecked = checkedPosition == position
                text = data.name
            }

            return convertView!!
        }
    }

    init {
        val gridView = contentView as GridView
        gridView.numColumns = 4
        gridView.adapter = adapter
        gridView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                adapter.setCheckedPosition(position)
                // The popup closes before the listener runs, so the listener sees it already
                // dismissed.
                dismiss()
                if (mOnTypeSelectedListener != null) {
                    mOnTypeSelectedListener!!.onTypeSelected(position, (adapter.getItem(position) as MallCommodityType))
                }
            }
        }
        gridView.backgroundColor = ctx.resources.getColor(R.color.mall_type_dropdown)

        // A non-null background together with isOutsideTouchable lets a touch outside the grid
        // close the popup.
        setBackgroundDrawable(BitmapDrawable())
        contentView = gridView
        isOutsideTouchable = true
    }

    fun setData(datas: List<MallCommodityType>) {
        adapter.clear()
        adapter.addAll(datas)

    }

    fun setOnTypeSelectedListener(listener: OnTypeSelectedListener) {
        mOnTypeSelectedListener = listener
    }

    fun getTypeByPosition(position: Int): MallCommodityType {
        // The position must be within the current data, since the item is read straight from the
        // adapter.
        return adapter.getItem(position) as MallCommodityType
    }

    fun setCheckedTypePosition(position: Int) {
        adapter.setCheckedPosition(position)
    }

    /**
     * A null type, or an id that matches no item, leaves the current check unchanged. When several
     * items share the id, the first one wins.
     */
    fun setCheckedType(type: Type?) {
        if (type != null)
            for (i in 0 until adapter.count) {
                if ((adapter.getItem(i) as MallCommodityType).id == type.id) {
                    setCheckedTypePosition(i)
                    break
                }
            }
    }
}
