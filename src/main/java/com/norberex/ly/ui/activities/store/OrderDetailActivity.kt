/*
 * Shows one mall order handed over by the caller and offers the actions its state allows. onCreate
 * reads the Order and the list type from the intent, fills the consignee, merchant, commodity and
 * price views, then calls initHandlerButtonByOrderState to set up the action views. That method
 * runs again whenever order.state changes locally, after a confirmed receipt or after an
 * after-sale screen returns with RESULT_OK, so the buttons follow the state without reloading the
 * order. The delete and confirm-receipt requests share mLoadDialog, which is shown before each
 * request and dismissed in its onFinish.
 */
package com.norberex.ly.ui.activities.store

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewTreeObserver

import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.BasicPagedListResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.MallCommodity
import com.norberex.ly.bean.Order
import com.norberex.ly.toast
import com.norberex.ly.ui.dialog.LoadDialog
import com.lzy.okgo.model.Response
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.okgogo.OKGoClient
import kotlinx.android.synthetic.main.activity_order_detail.*

import java.math.BigDecimal

//订单详情页
class OrderDetailActivity : BaseActivity() {

    /**
     * Loading dialog shared by deleteOrder and requestConfirmReceipt.
     */
    private lateinit var mLoadDialog: LoadDialog
    /**
     * Order being shown; its state field is changed in place and drives
     * initHandlerButtonByOrderState.
     */
    private lateinit var order: Order
    /**
     * List type the caller came from. It decides the buttons for state 4 and which state an
     * after-sale return restores. It falls back to TYPE_WAIT_FOR_PAY when the extra is absent.
     */
    private var mOrderType: Int = MyOrderActivity.TYPE_WAIT_FOR_PAY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        mLoadDialog = LoadDialog(this, false)

        // Everything below reads from this order, so it is loaded before any view is filled.
        order = intent.getParcelableExtra("order")
        mOrderType = intent.getIntExtra("orderType", MyOrderActivity.TYPE_WAIT_FOR_PAY)

        mContactServerButton.setOnClickListener { onContactServerButtonClick() }
        mMerchantNameTextView.setOnClickListener { onMerchantTextViewClick() }
        // The commodity intent is prepared but not started
        mCommodityContainerView.setOnClickListener {
            // The commodity carries only goodsId; its other fields keep MallCommodity's defaults.
            val commodity = MallCommodity()
            commodity.id = order.goodsId
            val intent = Intent(applicationContext, CommodityDetailActivity::class.java)
            intent.putExtra("commodity", commodity as Parcelable)
        }

        mConsigneeNameTextView.text = order.receiptPeople
        mConsigneePhoneTextView.text = order.receiptPhone
        mConsigneeAddressTextView.text = order.receiptAddress

        // Keep the address at least two lines tall
        mConsigneeAddressTextView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs after layout, when lineCount is known; before layout a TextView reports 0
            // lines. A one-line address gets a trailing newline so the view takes two lines. The
            // listener then removes itself so the newline is added only once.
            override fun onGlobalLayout() {
                if (mConsigneeAddressTextView.lineCount == 1) {
                    mConsigneeAddressTextView.append("\n")
                }
                mConsigneeAddressTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }


        })
        mMerchantNameTextView.text = order.mchName
        Glide.with(this).load(order.goodsImage).placeholder(R.drawable.ic_placehoder).into(mCommodityLogoImageView)
        mCommodityNameTextView.text = order.goodsName
        mCommoditySpecTextView.text = order.goodsSpecDesc

        // Quantity gets a leading asterisk, so quantity 2 shows as *2.
        mCommodityBuyNumberTextView.text = "*${order.quantity}"
        mCommodityTotalPriceTextView.text = "￥${order.goodsPrice}"
        mFreightTextView.text = "￥${order.freight}"
        mUsedCouponTextView.text = "￥${order.consumeAmount}"
        // The total shows goodsPrice alone; freight and deductions are applied only to the actual
        // pay amount.
        mTotalPayMoneyTextView.text = "￥${order.goodsPrice}"
        // chooseFlag picks which deduction fills the other-amount row. A value outside 1 to 4
        // leaves that row and the actual pay text as the layout defines them.
        when (order.chooseFlag) {
            1 -> {
                mOtherAmountHintTextView.text = "抵用贝壳币"
                mUsedShellCoinTextView.text = "${order.expectAmount}"
                // Actual pay is goodsPrice + freight - expectAmount - consumeAmount, computed in
                // BigDecimal and printed with toPlainString so no exponent form appears; for
                // example 100, 10, 5 and 20 give ￥85.
                mActualPayMoneyTextView.text = "￥${(BigDecimal(order.goodsPrice)
                        .add(BigDecimal(order.freight))
                        .subtract(BigDecimal(order.expectAmount))
                        .subtract(BigDecimal(order.consumeAmount))).toPlainString()}"
            }
            2 -> {
                mOtherAmountHintTextView.text = "抵用积分"
                mUsedShellCoinTextView.text = "${order.jfAmount}"
                mActualPayMoneyTextView.text = "￥${(BigDecimal(order.goodsPrice)
                        .add(BigDecimal(order.freight))
                        .subtract(BigDecimal(order.expectAmount))
                        .subtract(BigDecimal(order.consumeAmount))).toPlainString()}"
            }
            3 -> {
                mOtherAmountHintTextView.text = "抵用余额"
                mUsedShellCoinTextView.text = "${order.balanceAmount}"
                mActualPayMoneyTextView.text = "￥${(BigDecimal(order.goodsPrice)
                        .add(BigDecimal(order.freight))
                        .subtract(BigDecimal(order.expectAmount))
                        .subtract(BigDecimal(order.consumeAmount))).toPlainString()}"
            }
            4 -> {
                // No extra deduction here: the other-amount row is hidden and only consumeAmount
                // is taken off, so 100 + 10 - 20 gives ￥90.
                mOtherAmountContainer.visibility = View.GONE
                mActualPayMoneyTextView.text = "￥${(BigDecimal(order.goodsPrice)
                        .add(BigDecimal(order.freight))
                        .subtract(BigDecimal(order.consumeAmount))).toPlainString()}"
            }
        }
        // Buttons are set last, once both order and mOrderType are loaded.
        initHandlerButtonByOrderState()
    }

    /**
     * Maps order.state to mFirstHandlerButton, mSecondHandlerButton and mThirdReceiptTextView.
     * Each branch sets text and a click listener, which replaces any earlier listener, but only
     * some branches touch visibility, so a view hidden by an earlier call stays hidden after a
     * later state change. States outside 1 to 5 leave all three views as they are.
     */
    private fun initHandlerButtonByOrderState() {
        when (order.state) {
            1 -> {
                mFirstHandlerButton.visibility = View.GONE
                mSecondHandlerButton.text = "申请售后"
                mSecondHandlerButton.setOnClickListener {
                    val intent = Intent(applicationContext, ReplyAfterSaleActivity::class.java)
                    intent.putExtra("order", order)
                    intent.putExtra("orderType", mOrderType)
                    // Request code 9 marks an after-sale application; onActivityResult moves the
                    // order to state 4 when it comes back OK.
                    startActivityForResult(intent, 9)
                }
                mThirdReceiptTextView.visibility = View.GONE
            }
            2 -> {
                mFirstHandlerButton.text = "确认收货"
                // A successful confirmation sets state 3, which reruns this method and offers
                // deletion instead.
                mFirstHandlerButton.setOnClickListener { confirmReceipt() }
                mSecondHandlerButton.text = "查看物流"
                mSecondHandlerButton.setOnClickListener {
                    val intent = Intent(applicationContext, LogisticsActivity::class.java)
                    intent.putExtra("orderId", order.id)
                    intent.putExtra("logisticsNumber", order.logisticsNumber)
                    intent.putExtra("logisticsCompanyCode", order.logisticsCompanyCode)
                    intent.putExtra("logisticsCompany", order.logisticsCompany)
                    startActivity(intent)
                }
                mThirdReceiptTextView.text = "申请售后"
                mThirdReceiptTextView.setOnClickListener {
                    val intent = Intent(applicationContext, ReplyAfterSaleActivity::class.java)
                    intent.putExtra("order", order)
                    intent.putExtra("orderType", mOrderType)
                    startActivityForResult(intent, 9)
                }
            }
            3 -> {
                mFirstHandlerButton.visibility = View.GONE
                mSecondHandlerButton.text = "删除订单"
                mSecondHandlerButton.setOnClickListener { deleteOrder() }
                mThirdReceiptTextView.visibility = View.GONE
            }
            4 -> {
                // State 4 depends on the list type. From the send-out list only the after-sale
                // status is offered; from the receiving list, receipt and logistics stay available
                // beside it. Other list types change nothing.
                if (mOrderType == MyOrderActivity.TYPE_WAIT_FOR_SEND_OUT) {
                    mFirstHandlerButton.visibility = View.GONE
                    mSecondHandlerButton.text = "售后中"
                    mSecondHandlerButton.setOnClickListener {
                        val intent = Intent(applicationContext, AfterSaleStateActivity::class.java)
                        intent.putExtra("order", order)
                        // Request code 10 comes back from the after-sale status screen;
                        // onActivityResult then restores state 1 or 2 depending on mOrderType.
                        startActivityForResult(intent, 10)
                    }
                    mThirdReceiptTextView.visibility = View.GONE
                } else if (mOrderType == MyOrderActivity.TYPE_WAIT_FOR_RECEIVING) {
                    mFirstHandlerButton.text = "确认收货"
                    mFirstHandlerButton.setOnClickListener { confirmReceipt() }
                    mSecondHandlerButton.text = "查看物流"
                    mSecondHandlerButton.setOnClickListener {
                        val intent = Intent(applicationContext, LogisticsActivity::class.java)
                        intent.putExtra("orderId", order.id)
                        intent.putExtra("logisticsNumber", order.logisticsNumber)
                        intent.putExtra("logisticsCompanyCode", order.logisticsCompanyCode)
                        intent.putExtra("logisticsCompany", order.logisticsCompany)
                        startActivity(intent)
                    }
                    mThirdReceiptTextView.text = "售后中"
                    mThirdReceiptTextView.setOnClickListener {
                        val intent = Intent(applicationContext, AfterSaleStateActivity::class.java)
                        intent.putExtra("order", order)
                        startActivityForResult(intent, 10)
                    }
                }
            }
            5 -> {
                mFirstHandlerButton.visibility = View.GONE
                mSecondHandlerButton.text = "删除订单"
                mSecondHandlerButton.setOnClickListener { deleteOrder() }
                mThirdReceiptTextView.text = "退款详情"
                mThirdReceiptTextView.setOnClickListener {
                    val intent = Intent(applicationContext, AfterSaleRecordDetailActivity::class.java)
                    intent.putExtra("order", order)
                    startActivity(intent)
                }
            }
        }
    }

    private fun onContactServerButtonClick() {
        // Asks for confirmation first, then opens the dialer with the number URI from resources.
        // ACTION_DIAL only fills in the number for the user to call, so no call permission is
        // needed.
        AlertDialog.Builder(this)
                .setMessage(R.string.hint_customer_service_phone)
                .setPositiveButton(R.string.sure) { _, _ ->
                    val intent = Intent("android.intent.action.DIAL",
                            Uri.parse(getString(R.string.customer_service_phone_uri)))
                    startActivity(intent)
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    private fun onMerchantTextViewClick() {
        val intent = Intent(applicationContext, MerchantDetailActivity::class.java)
        intent.putExtra("code", order.mchCode)
        startActivity(intent)
    }

    private fun deleteOrder() {
        AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage("你确定要删除这个订单吗?")
                .setPositiveButton(R.string.sure) { _, _ ->
                    mLoadDialog.show()
                    // The dialog is shown before the request and dismissed in onFinish. On success
                    // the screen closes, and on error a toast shows the exception message.
                    OKGoClient.create(MallService::class.java)
                            .deleteOrder(order.id)
                            .execute(object : JsonCallBack<BasicPagedListResult<Order>>() {
                                override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Order>>) {
                                    toast(this@OrderDetailActivity, e.message)
                                }

                                override fun onSuccess(response: Response<BasicPagedListResult<Order>>, result: BasicPagedListResult<Order>) {
                                    toast(this@OrderDetailActivity, "订单删除成功!")
                                    finish()
                                }

                                override fun onFinish() {
                                    mLoadDialog.dismiss()
                                }
                            })
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    private fun confirmReceipt() {
        AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage("你确定要确认收货吗?")
                .setPositiveButton(R.string.sure) { _,_ ->
                    requestConfirmReceipt(order, "")
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    /**
     * The order parameter is the same object as the field at the only call site, so setting its
     * state also changes what initHandlerButtonByOrderState reads. The buttons are rebuilt from
     * that local state without fetching the order again.
     */
    private fun requestConfirmReceipt(order: Order, password: String) {
        mLoadDialog.show()
        OKGoClient.create(MallService::class.java)
                .confirmReceiptOrder(order.id, null)
                .execute(object : JsonCallBack<BasicPagedListResult<Order>>() {
                    override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Order>>) {

                        toast(this@OrderDetailActivity, e.message)
                    }

                    override fun onSuccess(response: Response<BasicPagedListResult<Order>>, result: BasicPagedListResult<Order>) {
                        toast(this@OrderDetailActivity, "确认收货成功!")
                        order.state = 3
                        initHandlerButtonByOrderState()
                    }

                    override fun onFinish() {
                        mLoadDialog.dismiss()
                    }
                })
    }

    /**
     * Only an OK result that carries a data Intent changes anything; a cancelled return leaves the
     * buttons untouched. For example, an OK return from request 10 while mOrderType is
     * TYPE_WAIT_FOR_RECEIVING sets state 2, and the receipt and logistics buttons come back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 9) {
                order.state = 4
            } else if (requestCode == 10) {
                if (mOrderType == MyOrderActivity.TYPE_WAIT_FOR_SEND_OUT) {
                    order.state = 1
                } else if (mOrderType == MyOrderActivity.TYPE_WAIT_FOR_RECEIVING) {
                    order.state = 2
                }
            }

            // Rebuilds the buttons after either request code. Any other code keeps the current
            // state and only reapplies it.
            initHandlerButtonByOrderState()
        }
    }
}
