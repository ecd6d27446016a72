/*
 * Bottom-anchored purchase dialog where the user picks one value in each spec group, sees the
 * price and stock for that combination, and confirms a quantity. The caller sets the commodity
 * first and then the spec groups. Each group is a list row of radio buttons, and checking one
 * records it in a map keyed by its group. Once every group has a pick, or at once when there are
 * no groups, the dialog asks the mall service for that combination's price and inventory, with the
 * loading dialog shown meanwhile. Confirming reaches the listener only when the picks are complete
 * and stock is positive.
 */
package com.norberex.ly.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.norberex.ly.R
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.MallCommodity
import com.norberex.ly.bean.MallCommodity.GoodsSpec
import com.norberex.ly.bean.MallCommodity.GoodsSpecWrapper
import com.norberex.ly.bean.SpecedCommodity
import com.norberex.ly.toast
import com.norberex.ly.ui.widget.MallNumberView
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.BasicAdapter
import com.dalvanix.framework.widget.FlowRadioGroup
import com.dalvanix.okgogo.OKGoClient
import com.zhy.autolayout.utils.AutoUtils
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * mLoadDialog is shown before each price request and dismissed when that request finishes.
 */
class MallBuyDialog(ctx: Context, private var mLoadDialog: LoadDialog, val buyWay: Int = TYPE_ADD_TO_SHOPPING_CAR) : Dialog(ctx) {

    companion object {
        var TYPE_ADD_TO_SHOPPING_CAR = 0x1//加入购物车
            private set
        var TYPE_BUY_NOW = 0x2//立即购买
            private set
    }

    /**
     * Must be set through setCommodity before setSpecs or any spec pick, because updateSpecPrice
     * reads commodity.id and a lateinit read before assignment throws.
     */
    private lateinit var commodity: MallCommodity
    /**
     * Holds the last successful price lookup. It is null before any lookup, when the lookup
     * returns no data, or after an error, and null blocks confirmation.
     */
    private var specedCommodity: SpecedCommodity? = null
    private var mOnSureClickListener: OnSureClickListener? = null


    fun setCommodity(commodity: MallCommodity) {
        this.commodity = commodity
        val price = commodity.actualPrice
        setPrice(price)
        val mCommodityFreightTextView = findViewById<TextView>(R.id.mCommodityFreightTextView)
        // Shows a free-shipping label when freight is waived, otherwise the freight amount after a
        // currency sign.
        mCommodityFreightTextView.text = if (commodity.isFreeFeight) "包邮" else "￥${commodity.freight}"
    }

    /**
     * An empty list means the commodity has no spec groups, so the price is requested at once with
     * an empty id string. Otherwise the rows are replaced, and prices wait until every group is
     * picked.
     */
    fun setSpecs(data: List<GoodsSpecWrapper>) {
        if (data.isEmpty()) {
            updateSpecPrice()
        } else {
            adapter.clear()
            adapter.addAll(data)
        }
    }

    fun setPrice(price: String) {
        val mCommodityPriceTextView = findViewById<TextView>(R.id.mCommodityPriceTextView)
        mCommodityPriceTextView.text = price
    }

    private val adapter = object : BasicAdapter<GoodsSpecWrapper>() {

        override fun buildView(position: Int, convertView: View?, parent: ViewGroup?, data: GoodsSpecWrapper): View {
            var convertView = convertView

            if (convertView == null) {
                convertView = inflater(parent, R.layout.item_mall_spec_container)
                AutoUtils.autoSize(convertView)
            }

            val mSpecTitleTextView = BasicAdapter.getViewFromViewHolder(convertView, R.id.mSpecTitleTextView) as TextView
            mSpecTitleTextView.text = data.typeName
            val mFlowRadioGroup = BasicAdapter.getViewFromViewHolder(convertView, R.id.mFlowRadioGroup) as FlowRadioGroup
            // The buttons are rebuilt on every bind, so a recycled row never keeps another group's
            // buttons.
            mFlowRadioGroup.setUpSpecs(data.typeValue, data)
            return convertView!!
        }
    }

    /**
     * Both tags let the single shared listener tell which group and which value a checked button
     * stands for.
     */
    private fun FlowRadioGroup.setUpSpecs(specs: List<GoodsSpec>, data: GoodsSpecWrapper) {
        removeAllViews()
        specs.forEach {
            val sheet = layoutInflater.inflate(R.layout.item_mall_spec, null) as RadioButton
            sheet.text = it.specVal
            sheet.setTag(R.id.SpecWrapper, data)
            sheet.setTag(R.id.Spec, it)
            sheet.setOnCheckedChangeListener(mOnSpecItemCheckedListener)

            // Left-align specs that wrap onto several lines, center the rest
            sheet.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener first means gravity is decided only once, after the
                    // first layout, when lineCount is known.
                    sheet.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (sheet.lineCount > 1) sheet.gravity = Gravity.LEFT else sheet.gravity = Gravity.CENTER
                }
            })
            addView(sheet)
        }
    }

    /**
     * Keeps one entry per group, because a new pick in the same group overwrites that key. A
     * LinkedHashMap keeps first-insertion order, which sets the id order in the request: picking
     * colour then size gives "colorId,sizeId".
     */
    private var spec: LinkedHashMap<GoodsSpecWrapper, GoodsSpec> = LinkedHashMap()

    private val mOnSpecItemCheckedListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Unchecked events are ignored, since the group unchecks the old button when a new one
            // is checked and the map entry is simply overwritten.
            if (isChecked) {
                val data: GoodsSpecWrapper = buttonView!!.getTag(R.id.SpecWrapper) as GoodsSpecWrapper
                spec[data] = buttonView.getTag(R.id.Spec) as GoodsSpec
                updateSpecPrice()
            }
        }
    }

    private fun updateSpecPrice() {
        // Completeness is judged by count alone: one map entry per adapter row. With no rows and
        // no picks, both counts are 0 and the request still goes out.
        if (spec.size == adapter.count) {
            val SpecIdJointText = StringBuilder("")
            spec.values.forEach { e -> SpecIdJointText.append("${e.id},") }
            // Drops the trailing comma, so ids 3 and 7 give "3,7," and then "3,7". An empty
            // builder is left as is.
            if (SpecIdJointText.isNotEmpty()) SpecIdJointText.deleteCharAt(SpecIdJointText.lastIndex)

            mLoadDialog.show()
            OKGoClient.create(MallService::class.java).getCommodityPriceBySpec(commodity.id, SpecIdJointText.toString())
                    .execute(object : JsonCallBack<BasicResult<SpecedCommodity>>() {

                        override fun onSuccess(response: Response<BasicResult<SpecedCommodity>>, result: BasicResult<SpecedCommodity>) {
                            specedCommodity = result.data

                            // No data means this combination is out of stock, and the quantity
                            // goes back to 1.
                            if (specedCommodity == null) {
                                toast("该规格的商品暂时无货!")
                                findViewById<MallNumberView>(R.id.mNumberView).number = 1
                            } else {
                                // Both amounts are rounded half-up to two decimals, so 7.5 shows
                                // as 7.50.
                                findViewById<TextView>(R.id.mCommodityPriceTextView).text = "现金 ￥${BigDecimal(specedCommodity!!.cashAmount).setScale(2, RoundingMode.HALF_UP).toPlainString()} + 贝壳币 ${BigDecimal(specedCommodity!!.expectAmount).setScale(2, RoundingMode.HALF_UP).toPlainString()}"
                                // Caps the selectable quantity at the combination's inventory
                                // before resetting it to 1.
                                findViewById<MallNumberView>(R.id.mNumberView).setMaxValue(specedCommodity!!.inventory)
                                findViewById<MallNumberView>(R.id.mNumberView).number = 1
                            }
                        }

                        override fun onError(type: Int, e: Throwable, response: Response<BasicResult<SpecedCommodity>>) {
                            toast(e.message)
                            findViewById<MallNumberView>(R.id.mNumberView).number = 1
                            // Clearing the result makes onSureClick refuse the purchase after a
                            // failed lookup.
                            specedCommodity = null
                        }

                        // Runs after success or error, so the loading dialog never stays up.
                        override fun onFinish() {
                            mLoadDialog.dismiss()
                        }
                    })
        }
    }

    init {
        init()
    }

    /**
     * Called from the constructor, so the content view exists before setCommodity or setPrice look
     * up their views.
     */
    private fun init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_mall_buy)

        val iconDl = findViewById<ImageView>(R.id.mCancelImageView)
        iconDl.setOnClickListener {
            dismiss()
        }
        val mListView = findViewById<ListView>(R.id.mListView)
        mListView.adapter = adapter


        findViewById<TextView>(R.id.mSureButton).setOnClickListener {
            onSureClick()
        }

        val dialogWindow = window!!
        val lp = dialogWindow.attributes
        val d = context.resources.displayMetrics
        // The window spans the full screen width and sits at the bottom, with a slide animation.
        lp.width = d.widthPixels
        lp.gravity = Gravity.BOTTOM
        dialogWindow.attributes = lp
        dialogWindow.setWindowAnimations(R.style.DialogAnimationSlideBottom)
        // Zero padding and a transparent decor background let the layout reach the screen edges.
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        dialogWindow.decorView.setBackgroundResource(R.color.transparent)
    }

    private fun onSureClick() {
        // This blocks only when spec groups exist and some are still unpicked. A commodity with no
        // groups skips this check.
        if (adapter.count > 0 && spec.size != adapter.count) {
            toast("请选择规格!")
            return
        }
        if (specedCommodity == null) {
            toast("该商品暂时无货，不能购买!")
            return
        }
        // A lookup can succeed and still report zero or negative inventory, so that case is
        // blocked as well.
        if (specedCommodity!!.inventory <= 0) {
            toast("该商品暂时无货，不能购买!")
            return
        }

        if (mOnSureClickListener != null) {
            // needSpec is true whenever spec groups exist, and the quantity is read from the
            // number view at confirm time.
            mOnSureClickListener!!.onSureClick(this, findViewById<MallNumberView>(R.id.mNumberView).number, adapter.count > 0, specedCommodity)
        }
        // The dialog closes after a passing confirm, even when no listener is set.
        dismiss()
    }

    fun setOnSureClickListener(mOnSureClickListener: OnSureClickListener) {
        this.mOnSureClickListener = mOnSureClickListener
    }


    interface OnSureClickListener {
        fun onSureClick(dialog: MallBuyDialog, buyNumber: Int, needSpec: Boolean, commodity: SpecedCommodity?)
    }

}
