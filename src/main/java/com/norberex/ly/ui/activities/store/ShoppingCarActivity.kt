/*
 * Shows the signed-in user's shopping cart from a per-user LiteOrm database. The user can tick
 * items, change quantities and delete rows, and a running total covers the ticked items. Rows load
 * on a background thread in onCreate and reload whenever an UpdateShoppingCar event arrives over
 * EventBus. Selection lives in each ShoppingCar's isChecked flag, which the row checkboxes, the
 * select-all box, isAllChecked, checkAll and updateTotalMoney all read or write. Settling turns
 * the ticked rows into JSON and passes it to ConfirmOrderActivity.
 */
package com.norberex.ly.ui.activities.store

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.norberex.ly.R
import com.norberex.ly.bean.ShoppingCar
import com.norberex.ly.bean.User
import com.norberex.ly.bus.EventKeys
import com.norberex.ly.toast
import com.norberex.ly.ui.widget.MallNumberView
import com.norberex.ly.utils.Event
import com.litesuits.orm.LiteOrm
import com.litesuits.orm.db.assit.WhereBuilder
import com.dalvanix.framework.common.BasicAdapter
import com.dalvanix.framework.context.BaseActivity
import com.zhy.autolayout.utils.AutoUtils
import de.greenrobot.event.EventBus
import java.math.BigDecimal
import java.util.LinkedHashMap
import java.util.LinkedList
import org.jetbrains.anko.doAsync

class ShoppingCarActivity : BaseActivity() {

    /**
     * Assigned in onCreate before the background load starts and closed in onDestroy, so it must
     * not be used after destruction.
     */
    private lateinit var db: LiteOrm

    /**
     * Each row's checkbox, number view and delete button carry the bound ShoppingCar in their tag,
     * so listeners act on the row currently shown even after the view is recycled.
     */
    private val adapter = object : BasicAdapter<ShoppingCar>() {
        override fun buildView(position: Int, convertView: View?, parent: ViewGroup?, data: ShoppingCar): View {
            var _convertView = convertView
            // Only newly inflated rows are scaled by AutoUtils; recycled views were already scaled
            // when first created.
            if (_convertView == null) {
                _convertView = inflater(parent, R.layout.item_shopping_car)
                AutoUtils.autoSize(_convertView!!)
            }

            val buyNumber = data.buyNumber
            val specInfo = data.specInfo
            val commodity = data.commodity

            val mCheckBox = getViewFromViewHolder<CheckBox>(_convertView, R.id.mCheckBox)
            mCheckBox.tag = data
            // The old listener is removed before isChecked is set, so binding a recycled view does
            // not fire the previous row's listener and change its flag.
            mCheckBox.setOnCheckedChangeListener(null)
            mCheckBox.isChecked = data.isChecked
            mCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                (buttonView.tag as ShoppingCar).isChecked = isChecked
                // The select-all listener is detached while its state is synced, otherwise setting
                // it would call checkAll and overwrite every row's selection; it is then
                // re-attached.
                findViewById<CheckBox>(R.id.mCheckAllCheckBox).setOnCheckedChangeListener(null)
                findViewById<CheckBox>(R.id.mCheckAllCheckBox).isChecked = isAllChecked()
                findViewById<CheckBox>(R.id.mCheckAllCheckBox).setOnCheckedChangeListener { buttonView, isChecked -> checkAll(isChecked) }
                updateTotalMoney()
            }

            val mCommodityLogoImageView = getViewFromViewHolder<ImageView>(_convertView, R.id.mCommodityLogoImageView)
            Glide.with(currentContext).load(commodity.coverImage).placeholder(R.drawable.ic_placehoder).into(mCommodityLogoImageView)

            val mCommodityNameTextView = getViewFromViewHolder<TextView>(_convertView, R.id.mCommodityNameTextView)
            mCommodityNameTextView.text = commodity.name

            val mCommoditySpecTextView = getViewFromViewHolder<TextView>(_convertView, R.id.mCommoditySpecTextView)
            // Commas in the spec become slashes, e.g. "red,XL" shows as "red / XL"; a separator
            // goes before the freight text only when spec text exists.
            mCommoditySpecTextView.text = specInfo.goodsSpec.replace(",", " / ")
            if (mCommoditySpecTextView.text.isNotEmpty()) {
                mCommoditySpecTextView.append(" / ")
            }

            if (commodity.isFreeFeight()) {
                mCommoditySpecTextView.append("邮费:" + "包邮")
            } else {
                mCommoditySpecTextView.append("邮费:" + commodity.freight.toPlainString())
            }

            val mCommodityPriceDescTextView = getViewFromViewHolder<TextView>(_convertView, R.id.mCommodityPriceDescTextView)
            mCommodityPriceDescTextView.text = "现金:${specInfo.cashAmount}元 / 贝壳币:${specInfo.expectAmount}个 / 购物券:${specInfo.consumeAmount}元"

            val mCommodityPriceTextView = getViewFromViewHolder<TextView>(_convertView, R.id.mCommodityPriceTextView)
            val cashAmount = BigDecimal(specInfo.cashAmount)
            val expectAmount = BigDecimal(specInfo.expectAmount)
            // Row price is (cash + expect) × quantity + freight, e.g. cash 10, expect 5, quantity
            // 2, freight 6 shows ￥36; freight is added once per row, not per unit.
            val sub = cashAmount.add(expectAmount).multiply(BigDecimal(buyNumber))
            mCommodityPriceTextView.text = "￥${sub.add(commodity.freight).toPlainString()}"

            val mNumberView = getViewFromViewHolder<MallNumberView>(_convertView, R.id.mNumberView)
            // Same detach-before-set order as the checkbox, so binding a number does not trigger a
            // database write.
            mNumberView.setOnNumberChangedListener(null)
            mNumberView.number = buyNumber
            mNumberView.setOnNumberChangedListener { view, number ->
                val s = view.tag as ShoppingCar
                s.buyNumber = number
                // The new quantity is saved at once, then the list redraws and the total is
                // recomputed.
                db.update(s)

                notifyDataSetChanged()

                updateTotalMoney()
            }
            // The tag is set after the listener, but by the time the user changes the number it
            // holds this row.
            mNumberView.tag = data

            val mDeleteButton = getViewFromViewHolder<ImageView>(_convertView, R.id.mDeleteButton)
            mDeleteButton.tag = data
            mDeleteButton.setOnClickListener { v ->
                AlertDialog.Builder(this@ShoppingCarActivity)
                    .setTitle(R.string.reminder)
                    .setMessage("你确定要删除该商品吗？删除后无法恢复!")
                    .setPositiveButton(R.string.sure) { dialog, which ->
                        val s = v.tag as ShoppingCar
                        // Deletes every stored row with this commodity and spec id pair, then
                        // drops the object from the adapter.
                        db.delete(WhereBuilder.create(ShoppingCar::class.java).where("commodityId = ? AND goodsSpecId = ?", s.commodityId, s.goodsSpecId))
                        remove(s)
                        findViewById<LinearLayout>(R.id.mEmptyShoppingCarView).visibility = if (isEmpty) View.VISIBLE else View.GONE

                        updateTotalMoney()
                        // The select-all listener stays attached here, so if this changes the
                        // box's state, checkAll runs with the new value.
                        findViewById<CheckBox>(R.id.mCheckAllCheckBox).isChecked = isAllChecked()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }

            return _convertView!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_car)
        EventBus.getDefault().register(this)

        val mListView = findViewById<ListView>(R.id.mListView)
        mListView.adapter = adapter

        findViewById<CheckBox>(R.id.mCheckAllCheckBox).setOnCheckedChangeListener { buttonView, isChecked -> checkAll(isChecked) }

        findViewById<TextView>(R.id.mSettleTextView).setOnClickListener { v ->
            val hoppingCarlist = ArrayList<ShoppingCar>()
            // Ticked rows are collected in list order; an empty selection only shows a toast.
            adapter.datas.forEach { if (it.isChecked) hoppingCarlist.add(it) }

            if (hoppingCarlist.isEmpty()) {
                toast("请选择要结算的宝贝!")
            } else {
                // Each ticked row becomes an object with id, goodsId, priceId and quantity, where
                // id and quantity are strings; two ticked rows give a JSON array of two objects in
                // the orderInfo extra.
                val list: MutableList<MutableMap<String, Any?>> = LinkedList()
                for (shopingCar in hoppingCarlist) {
                    val map = LinkedHashMap<String, Any?>()
                    map.put("id", shopingCar.getId().toString())
                    map.put("goodsId", shopingCar.getCommodityId())
                    val specInfo = shopingCar.getSpecInfo()
                    map.put("priceId", specInfo.id)
                    map.put("quantity", shopingCar.getBuyNumber().toString())
                    list.add(map)
                }
                val mOrderInfo = Gson().toJson(list)
                val intent = Intent(applicationContext, ConfirmOrderActivity::class.java)
                intent.putExtra("orderInfo", mOrderInfo!!)
                startActivity(intent)
            }
        }

        findViewById<RelativeLayout>(R.id.mBottomContainer).visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE

        // The database name includes the current user's id, so each user's cart is stored
        // separately; User.get() must return a user at this point.
        db = LiteOrm.newCascadeInstance(applicationContext, "ShoppingCar_${User.get().id}")

        // The query runs off the main thread, and the adapter and empty view are only touched
        // inside runOnUiThread.
        doAsync {
            val query = db.query(ShoppingCar::class.java)
            runOnUiThread {
                adapter.clear()
                adapter.addAll(query)
                findViewById<LinearLayout>(R.id.mEmptyShoppingCarView).visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onDestroy() {
        db.close()
        EventBus.getDefault().unregister(this)
        super.onDestroy()

    }

    /**
     * EventBus calls this on the main thread; it resets the total and select-all, then reloads
     * every row from the database in the same call.
     */
    fun onEventMainThread(event: Event<Any>) {
        if (event.key === EventKeys.UpdateShoppingCar) {
            findViewById<TextView>(R.id.mTotalPriceTextView).text = "合计：0.00元"
            findViewById<CheckBox>(R.id.mCheckAllCheckBox).isChecked = false

            adapter.clear()

            val query = db.query(ShoppingCar::class.java)
            adapter.addAll(query)
            findViewById<LinearLayout>(R.id.mEmptyShoppingCarView).visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
        }
    }

    //判断是否全部选中了
    internal fun isAllChecked(): Boolean {
        // An empty cart counts as not all checked, so the select-all box stays clear when there
        // are no rows.
        if (adapter.isEmpty) {
            return false
        }
        // The return inside the inline forEach leaves isAllChecked at the first unticked row.
        adapter.datas.forEach { if (!it.isChecked) return false }

        return true
    }

    //全选或者全部取消请调用此方法
    internal fun checkAll(checked: Boolean) {
        // Rebinding sets each checkbox with its listener detached, so redrawing does not trigger
        // per-row callbacks.
        adapter.datas.forEach { it.isChecked = checked }
        adapter.notifyDataSetChanged()

        updateTotalMoney()
    }

    //更新合计框的金额 (包含了计算运费的金额)
    internal fun updateTotalMoney() {

        // Starts at zero, so with nothing ticked the total shows 0.00.
        var count = BigDecimal("0")

        adapter.datas.forEach { temp ->
            if (temp.isChecked) {
                val buyNumber = BigDecimal(temp.buyNumber)
                //商品规格为空
                if (temp.specInfo == null) {
                    val commodity = temp.commodity
                    val cashAmount = commodity.cashAmount
                    val expectAmount = commodity.expectAmount
                    val sub = cashAmount.add(expectAmount).multiply(buyNumber)
                    count = count.add(sub).add(commodity.freight)
                } else {
                    val commodity = temp.commodity
                    val specInfo = temp.specInfo
                    val cashAmount = BigDecimal(specInfo.cashAmount)
                    val expectAmount = BigDecimal(specInfo.expectAmount)
                    val sub = cashAmount.add(expectAmount).multiply(buyNumber)
                    count = count.add(sub.add(commodity.freight))
                }
            }
        }
        // Rounded half up to two decimals, e.g. 12.345 shows as 12.35, while each row's price is
        // shown unrounded.
        findViewById<TextView>(R.id.mTotalPriceTextView).text = "合计：" + count.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "元"
    }
}
