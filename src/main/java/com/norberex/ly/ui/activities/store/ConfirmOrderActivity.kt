/*
 * Shows a checkout screen for a mall order and takes payment through WeChat or Alipay, with a
 * balance path that needs a pay password. onCreate reads the order extras, fills the pay-way list,
 * then loads the default shipping address and the server-computed settlement amounts that fill the
 * price views. Submitting either creates the order first through submitOrder or, when an orderId
 * was passed in, pays that order directly; both routes end in payByBalance, payByAlipay or
 * payByWechat. Every successful channel ends in handlerWhilePaySuccessful, and confirmSuccessful
 * with paySuccessful decides whether leaving warns about an unpaid order. WeChat results come back
 * through EventBus, so the register in onCreate must pair with the unregister in onDestroy.
 */
package com.norberex.ly.ui.activities.store

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.trinea.android.common.util.ToastUtils

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicListResult
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.Address
import com.norberex.ly.bean.PayResult
import com.norberex.ly.bean.ShoppingCar
import com.norberex.ly.bean.User
import com.norberex.ly.bus.EventKeys
import com.norberex.ly.toast
import com.norberex.ly.ui.activities.user.ModifyPayPasswordActivity_
import com.norberex.ly.ui.activities.user.ShippingAddressMgrActivity
import com.norberex.ly.ui.adapter.PayWayChoiceAdapter
import com.norberex.ly.ui.dialog.InputPayPassowrdDialog
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.fragment.PayWayChoiceFragment
import com.norberex.ly.utils.Event
import com.litesuits.orm.LiteOrm
import com.litesuits.orm.db.assit.WhereBuilder
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.AppUtils
import com.dalvanix.framework.common.BasicAdapter
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.extension.setTextColorRes
import com.dalvanix.okgogo.OKGoClient
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhy.autolayout.utils.AutoUtils

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_mall_confirm_order.*

import java.math.BigDecimal

//支付页面
class ConfirmOrderActivity : BaseActivity() {

    /**
     * One loading dialog is shared by all requests: each caller shows it and the request's
     * onFinish callback dismisses it.
     */
    private lateinit var mLoadDialog: LoadDialog
    /**
     * A non-empty value means an existing order is being paid: submission skips order creation and
     * the other-amount choice is hidden.
     */
    private var mOrderId: String? = null
    /**
     * JSON array of order item maps from the intent; it is sent to the settle-price and submit
     * requests, and deleteShoppingCar parses it for each item's "id".
     */
    private lateinit var mOrderInfo: String
    /**
     * Code for how the remainder is paid: 1 shell coin, 2 integral, 3 balance, 4 cash. It defaults
     * to 4, is sent by submitOrder and picks the labels in updateOtherAmountPayDesc.
     */
    private var mOtherAmountType: Int = 4
    /**
     * Filled by loadAddress or by the address picker; while it is null, startPayOrder refuses to
     * submit.
     */
    private var mSelectedAddress: Address? = null
    /**
     * Set in onCreate when an orderId was passed, with "type" as an empty string, or by submitOrder
     * from the server's reply; non-null makes startPayOrder pay directly instead of creating an order.
     */
    private var confirmOrderInfo: HashMap<String, String>? = null
    /**
     * The settlement amounts are all assigned together only in loadSettlePrice's success callback,
     * so the radio listener and updateOtherAmountPayDesc rely on that load having finished first.
     */
    private lateinit var totalExpectAmount: BigDecimal
    private lateinit var totalConsumeAmount: BigDecimal
    private lateinit var totalCashAmount: BigDecimal
    private lateinit var totalJfAmount: BigDecimal
    private lateinit var balanceAmount: BigDecimal
    private lateinit var costAmount: BigDecimal
    /**
     * paySuccessful is set by the success path of any channel; confirmSuccessful is set once
     * submitOrder succeeds. onBackPressed warns only when the second is true and the first is
     * false.
     */
    private var paySuccessful: Boolean = false
    private var confirmSuccessful: Boolean = false

    /**
     * Single-choice list adapter: the row at checkedIndex is drawn highlighted and checkedItem
     * reports the chosen pay type.
     */
    private val adapter = object : BasicAdapter<PayWayChoiceAdapter.Item>() {
        // Colors are resolved on the first inflation, with 0 meaning not yet read, so each color
        // resource is looked up only once.
        private var normalTextColor: Int = 0
        private var checkedTextColor: Int = 0

        // The setter redraws the list so the previously checked row loses its highlight; the
        // default of 0 selects the first item, WeChat.
        var checkedIndex: Int = 0
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        // Read fresh from the adapter each time, so it needs at least one item.
        val checkedItem: PayWayChoiceAdapter.Item
            get() = getItem(checkedIndex)

        override fun buildView(position: Int, convertView: View?, parent: ViewGroup?, data: PayWayChoiceAdapter.Item?): View {
            // Recycled views are reused as they are; only a freshly inflated row is passed through
            // AutoUtils.autoSize.
            val contentView: View = convertView ?: inflater(parent, R.layout.item_mall_pay_way).apply {
                AutoUtils.autoSize(this)
                if (normalTextColor == 0) {
                    normalTextColor = getColorByRes(R.color.general_text_424242)
                    checkedTextColor = getColorByRes(R.color.general_red_text_and_border)
                }
            }
            val mPayWayIconImageView: ImageView = getViewFromViewHolder(contentView, R.id.mPayWayIconImageView)
            val mPayWayNameTextView: TextView = getViewFromViewHolder(contentView, R.id.mPayWayNameTextView)
            val mPayWayHintTextView: TextView = getViewFromViewHolder(contentView, R.id.mPayWayHintTextView)
            val mPayWayCheckBox: ImageView = getViewFromViewHolder(contentView, R.id.mPayWayCheckBox)


            // The checked row gets the red text color, the checked icon and the checked box; every
            // other row is reset to the normal set, because recycled views keep their old state.
            if (position == checkedIndex) {
                mPayWayNameTextView.setTextColor(checkedTextColor)
                mPayWayIconImageView.setImageResource(data!!.checkedIcon)
                mPayWayCheckBox.setImageResource(R.mipmap.shopping_car_checked)
            } else {
                mPayWayNameTextView.setTextColor(normalTextColor)
                mPayWayIconImageView.setImageResource(data!!.normalIcon)
                mPayWayCheckBox.setImageResource(R.mipmap.shopping_car_normal)
            }
            // Only BALANCE rows get a hint: available balance rounded half up to two places, for
            // example 3.456 shown as 3.46, plus a second line with totalExpectAmount plus
            // waitJoinAmount.
            when (data.payType) {
                PayWayChoiceFragment.PayType.BALANCE -> {
                    val user = User.get()
                    mPayWayHintTextView.text = "可用金额" + BigDecimal(user.aviableBalance).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "元"
                    mPayWayHintTextView.append("\n贝壳币" + BigDecimal(user.totalExpectAmount + user.waitJoinAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "个")
                }
                else -> mPayWayHintTextView.text = ""
            }
            mPayWayNameTextView.text = data.name
            return contentView
        }
    }

    /**
     * Stops EventBus delivery to this activity, pairing with the register call in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // Shown only after an order was created but not paid. Both buttons leave through
        // super.onBackPressed so the dialog does not open again, and the negative button also
        // opens MyOrderActivity.
        if (confirmSuccessful && !paySuccessful) {
            AlertDialog.Builder(this).setTitle(R.string.reminder).setMessage("你的订单未支付成功，请到我的订单中查看!")
                    .setPositiveButton(R.string.sure, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            super@ConfirmOrderActivity.onBackPressed()
                        }
                    }).setNegativeButton("我的订单", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            val intent = Intent(applicationContext, MyOrderActivity::class.java)
                            startActivity(intent)
                            super@ConfirmOrderActivity.onBackPressed()
                        }
                    }).show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The toolbar back button goes through the same unpaid-order check as the system back key.
     */
    override fun onBackClick(v: View?) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_confirm_order)
        // Registered before any pay path starts, so a WEIXIN_PAY event posted later reaches
        // onEventMainThread.
        EventBus.getDefault().register(this)
        mLoadDialog = LoadDialog(this, false)
        mOrderId = intent.getStringExtra("orderId")
        mOrderInfo = intent.getStringExtra("orderInfo")
        // Falls back to 4, the cash option, when the caller passes no order type.
        mOtherAmountType = intent.getIntExtra("orderType", 4)

        // WeChat, Alipay and balance are listed, and WeChat at index 0 is the default choice.
        adapter.add(PayWayChoiceAdapter.Item("微信", R.mipmap.icon_mall_wechat_nor, R.mipmap.icon_mall_wechat_sel, PayWayChoiceFragment.PayType.WECHAT))
        adapter.add(PayWayChoiceAdapter.Item("支付宝", R.mipmap.icon_mall_alipay_nor, R.mipmap.icon_mall_alipay_sel, PayWayChoiceFragment.PayType.ALIPAY))
        adapter.add(PayWayChoiceAdapter.Item("余额支付", R.mipmap.icon_balance_payment_nor, R.mipmap.icon_balance_payment_sel, PayWayChoiceFragment.PayType.BALANCE))
        mListView.adapter = adapter
        mListView.setOnItemClickListener { _, _, position, _ -> adapter.checkedIndex = position }
        // Opens the address manager in select mode with request code 8, passing the current pick;
        // onActivityResult handles the answer.
        mAddressContainer.setOnClickListener {
            val intent = Intent(applicationContext, ShippingAddressMgrActivity::class.java)
            intent.putExtra("select", true)
            if (mSelectedAddress != null) {
                intent.putExtra("selectedAddress", mSelectedAddress)
            }
            startActivityForResult(intent, 8)
        }
        // Each option records mOtherAmountType and redraws the split. Cash folds costAmount into
        // the cash figure and hides the other-amount row; the others show totalCashAmount next to
        // the amount paid another way.
        mOtherAmountPayWayRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.mUseCashRadioButton -> {
                    mOtherAmountType = 4
                    mOtherAmountContainer.visibility = View.GONE
                    // For example, totalCashAmount 12.5 and costAmount 8 show "20.5元".
                    mCashTextView.text = totalCashAmount.add(costAmount).toPlainString() + "元"
                }
                R.id.mUseIntegralRadioButton -> {
                    mOtherAmountType = 2
                    mOtherAmountContainer.visibility = View.VISIBLE
                    mCashTextView.text = totalCashAmount.toPlainString() + "元"
                    mOtherAmountHintTextView.text = "使用积分"
                    mOtherAmountTextView.text = totalJfAmount.toPlainString() + "元"
                }
                R.id.mUseBalanceRadioButton -> {
                    mOtherAmountType = 3
                    mOtherAmountContainer.visibility = View.VISIBLE
                    mCashTextView.text = totalCashAmount.toPlainString() + "元"
                    mOtherAmountHintTextView.text = "使用余额"
                    mOtherAmountTextView.text = balanceAmount.toPlainString() + "元"
                }
                R.id.mUseShellCoinRadioButton -> {
                    mOtherAmountType = 1
                    mOtherAmountContainer.visibility = View.VISIBLE
                    mCashTextView.text = totalCashAmount.toPlainString() + "元"
                    mOtherAmountHintTextView.text = "使用贝壳币"
                    mOtherAmountTextView.text = totalExpectAmount.toPlainString() + "元"
                }
            }
        }
        // The text label beside the cash radio button also selects it.
        mUseCashTextView.setOnClickListener { mOtherAmountPayWayRadioGroup.check(R.id.mUseCashRadioButton) }
        mSubmitOrderTextView.setOnClickListener { startPayOrder() }
        // For an existing order, only orderId and an empty type are stored, and both choosers are
        // hidden, so the adapter's default WeChat row is what startPayOrder uses.
        if (!TextUtils.isEmpty(mOrderId)) {
            confirmOrderInfo = LinkedHashMap()
            confirmOrderInfo?.put("orderId", mOrderId!!)
            confirmOrderInfo?.put("type", "")

            mOtherAmountPayWay.visibility = View.GONE
            mPayWayContainer.visibility = View.GONE
        }
        // loadSettlePrice's onFinish dismisses this dialog.
        mLoadDialog.show()
        loadAddress()
        loadSettlePrice(mOrderId)
    }


    private fun loadSettlePrice(orderId: String?) {
        val service = OKGoClient.create(MallService::class.java)
        // Asks the server for the amounts of mOrderInfo, plus the orderId when one exists. A
        // missing key counts as 0, and failure closes the screen because no price can be shown.
        service.getOrderSettlePrice(mOrderInfo, orderId).execute(object : JsonCallBack<BasicResult<HashMap<String, String>>>() {
            override fun onSuccess(response: Response<BasicResult<HashMap<String, String>>>, result: BasicResult<HashMap<String, String>>) {
                val data = result.data
                val totalExpectAmountString = data["totalExpectAmount"]
                val totalConsumeAmountString = data["totalConsumeAmount"]
                val totalCashAmountString = data["totalCashAmount"]
                val totalJfAmountString = data["totalJfAmount"]
                val balanceAmountString = data["balanceAmount"]
                val costAmountString = data["costAmount"]
                // stripTrailingZeros makes toPlainString print "10.00" as "10" and "12.50" as
                // "12.5".
                totalExpectAmount = BigDecimal(totalExpectAmountString ?: "0").stripTrailingZeros()
                totalConsumeAmount = BigDecimal(totalConsumeAmountString ?: "0").stripTrailingZeros()
                totalCashAmount = BigDecimal(totalCashAmountString ?: "0").stripTrailingZeros()
                totalJfAmount = BigDecimal(totalJfAmountString ?: "0").stripTrailingZeros()
                balanceAmount = BigDecimal(balanceAmountString ?: "0").stripTrailingZeros()
                costAmount = BigDecimal(costAmountString ?: "0").stripTrailingZeros()
                updateOtherAmountPayDesc()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>) {
                toast(this@ConfirmOrderActivity, e.message)
                finish()
            }

            override fun onFinish() {
                mLoadDialog.dismiss()
            }
        })
    }

    //处理支付金额
    private fun updateOtherAmountPayDesc() {
        // The total is rounded half up to two places: cash 12.5 plus cost 8 shows "20.50元", while
        // mCashTextView shows the unrounded "20.5元".
        mUseDiscountCouponTextView.text = "" + totalConsumeAmount.toPlainString() + '元'
        mTotalPriceTextView.text = "合计(含运费)：" + totalCashAmount.add(costAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + '元'
        // For a new order, each other-amount option is usable only when its amount is positive and
        // no larger than what the user holds. For example, balanceAmount 5 against an available
        // balance of 3 greys the label and attaches no click listener to it.
        if (TextUtils.isEmpty(mOrderId)) {
            mCashTextView.text = "" + totalCashAmount.add(costAmount).toPlainString() + '元'
            mOtherAmountPayWay.text = "选择剩余" + costAmount.toPlainString() + "元的支付方式"
            // 用余额支付
            if (balanceAmount > BigDecimal.ZERO && balanceAmount <= BigDecimal(User.get().aviableBalance)) {
                mUseBalanceTextView.setOnClickListener { mOtherAmountPayWayRadioGroup.check(R.id.mUseBalanceRadioButton) }
            } else {
                mUseBalanceTextView.setTextColorRes(R.color.general_969696)
            }
            // 用积分支付
            if (totalJfAmount > BigDecimal.ZERO && totalJfAmount <= BigDecimal(User.get().jfAmount)) {
                mUseIntegralTextView.setOnClickListener { mOtherAmountPayWayRadioGroup.check(R.id.mUseIntegralRadioButton) }
            } else {
                mUseIntegralTextView.setTextColorRes(R.color.general_969696)
            }
            // 用贝壳币支付
            if (totalExpectAmount > BigDecimal.ZERO && totalExpectAmount <= BigDecimal(User.get().totalExpectAmount)) {
                mUseShellCoinTextView.setOnClickListener { mOtherAmountPayWayRadioGroup.check(R.id.mUseShellCoinRadioButton) }
            } else {
                mUseShellCoinTextView.setTextColorRes(R.color.general_969696)
            }
        } else {
            // For an existing order, the split fixed by the intent's orderType is shown. A value
            // outside 1 to 4 leaves the texts as they were, but the container stays visible.
            mOtherAmountContainer.visibility = View.VISIBLE
            when (mOtherAmountType) {
                1 -> {
                    mCashTextView.text = "" + totalCashAmount.toPlainString() + '元'
                    mOtherAmountHintTextView.text = "使用贝壳币"
                    mOtherAmountTextView.text = "" + totalExpectAmount.toPlainString() + '元'
                }
                2 -> {
                    mCashTextView.text = "" + totalCashAmount.toPlainString() + '元'
                    mOtherAmountHintTextView.text = "使用积分"
                    mOtherAmountTextView.text = "" + totalJfAmount.toPlainString() + '元'
                }
                3 -> {
                    mCashTextView.text = "" + totalCashAmount.toPlainString() + '元'
                    mOtherAmountHintTextView.text = "使用余额"
                    mOtherAmountTextView.text = "" + balanceAmount.toPlainString() + '元'
                }
                4 -> {
                    mOtherAmountContainer.visibility = View.GONE
                    mCashTextView.text = "" + totalCashAmount.add(costAmount).toPlainString() + '元'
                }
            }
        }
    }

    //加载收货地址
    private fun loadAddress() {
        mLoadDialog.show()
        val api = RetrofitUtil.createApi(Apis::class.java)
        val call = api.address
        // The request runs on the io scheduler and delivers on the main thread, so the callbacks
        // may touch views.
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BasicResultHandlerObserver<BasicListResult<Address>>() {
            override fun onSuccess(value: BasicListResult<Address>) {
                val data = value.data
                // The first address in the list becomes the default. A null or empty list leaves
                // mSelectedAddress and the address views unchanged.
                if (data != null && !data.isEmpty()) {
                    mSelectedAddress = data[0]
                    updateAddressInfo()
                }
            }

            override fun onFailed(type: Int, e: Throwable, value: BasicListResult<Address>?) {
                ToastUtils.show(applicationContext, e.message)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 8 from the address click is handled. RESULT_OK reads the picked
        // Address from "data", and result code 6 clears the selection; any other result keeps the
        // current address.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                mSelectedAddress = data!!.getParcelableExtra<Address>("data")
                updateAddressInfo()
            } else if (resultCode == 6) {
                mSelectedAddress = null
                updateAddressInfo()
            }
        }
    }

    //更新收货地址
    private fun updateAddressInfo() {
        // With no address, the name field shows a prompt and the phone and detail fields are
        // blanked.
        if (mSelectedAddress == null) {
            mNameTextView.text = "还没选择地址，请先选择地址!"
            mPhoneNumberTextView.text = ""
            mDetailedAddressTextView.text = ""
        } else {
            mNameTextView.text = mSelectedAddress!!.name
            mPhoneNumberTextView.text = mSelectedAddress!!.phone
            mDetailedAddressTextView.text = mSelectedAddress!!.addressDetail
        }
    }

    //点击提交订单汇总
    private fun startPayOrder() {
        // Checks run in order: the address first, then only the chosen pay type's own check.
        // WeChat needs the app installed, and balance needs a pay password or offers to open
        // ModifyPayPasswordActivity_.
        if (mSelectedAddress == null) {
            toast(this, "请先选择收货地址!")
            return
        } else if (adapter.checkedItem.payType == PayWayChoiceFragment.PayType.WECHAT) {
            if (!AppUtils.isWeChantInstall(applicationContext)) {
                toast(this, "你没有安装微信，不能使用微信支付!")
                return
            }
        } else if (adapter.checkedItem.payType == PayWayChoiceFragment.PayType.BALANCE) {
            if (TextUtils.isEmpty(User.get().payPassword)) {
                AlertDialog.Builder(this).setTitle("提示").setMessage("你还没有设置支付密码，是否设置支付密码?").setPositiveButton("设置") { dialog, which -> ModifyPayPasswordActivity_.intent(currentContext).start() }.setNegativeButton("取消", null).show()
                return
            }
        }
        // A null confirmOrderInfo means the order must be created first. Otherwise the stored
        // orderId and type are paid directly.
        if (confirmOrderInfo == null) {
            submitOrder()
        } else {
            val orderId = confirmOrderInfo!!["orderId"]
            val type = confirmOrderInfo!!["type"]
            if (adapter.checkedItem.payType == PayWayChoiceFragment.PayType.BALANCE) {
                // The password is collected in a dialog before payByBalance; cancelling only shows
                // a toast.
                val passwordDialog = InputPayPassowrdDialog(this)
                passwordDialog.setOnSureClickListener { password -> payByBalance(orderId!!, type!!, password) }
                passwordDialog.setOnCancelListener { toast(this@ConfirmOrderActivity, "你已取消支付!") }
                passwordDialog.setTitle(R.string.pay_password)
                passwordDialog.show()
            } else if (adapter.checkedItem.payType == PayWayChoiceFragment.PayType.ALIPAY) {
                payByAlipay(orderId!!, type!!)
            } else if (adapter.checkedItem.payType == PayWayChoiceFragment.PayType.WECHAT) {
                payByWechat(orderId!!, type!!)
            }
        }
    }


    private fun submitOrder() {
        mLoadDialog.show()
        val service = OKGoClient.create(MallService::class.java)
        // Sends the order items, the address id and mOtherAmountType. The reply is kept in
        // confirmOrderInfo, so a retry after a failed payment pays this order.
        service.submitOrder(mOrderInfo, mSelectedAddress!!.id, mOtherAmountType).execute(object : JsonCallBack<BasicResult<HashMap<String, String>>>() {
            override fun onSuccess(response: Response<BasicResult<HashMap<String, String>>>, result: BasicResult<HashMap<String, String>>) {
                confirmOrderInfo = result.data
                // Set before any payment starts, so backing out from here on warns that the order
                // is unpaid.
                confirmSuccessful = true
                // The ordered items leave the local cart as soon as the order exists, whatever
                // happens to the payment.
                deleteShoppingCar()
                val orderId = result.data["orderId"]
                val type = result.data["type"]
                // Dispatches on the pay type the same way startPayOrder does, using the orderId
                // and type keys from the reply, which must be present.
                if (adapter.checkedItem.payType == PayWayChoiceFragment.PayType.BALANCE) {
                    val passwordDialog = InputPayPassowrdDialog(this@ConfirmOrderActivity)
                    passwordDialog.setOnSureClickListener { password -> payByBalance(orderId!!, type!!, password) }
                    passwordDialog.setOnCancelListener { toast(this@ConfirmOrderActivity, "你已取消支付!") }
                    passwordDialog.setTitle(R.string.pay_password)
                    passwordDialog.show()
                } else if (adapter.checkedItem.payType == PayWayChoiceFragment.PayType.ALIPAY) {
                    payByAlipay(orderId!!, type!!)
                } else if (adapter.checkedItem.payType == PayWayChoiceFragment.PayType.WECHAT) {
                    payByWechat(orderId!!, type!!)
                }
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>?) {
                toast(this@ConfirmOrderActivity, e.message)
            }

            override fun onFinish() {
                mLoadDialog.dismiss()
            }
        })
    }

    //余额支付
    internal fun payByBalance(orderId: String, type: String, password: String) {
        val service = OKGoClient.create(MallService::class.java)
        // Sends the typed password with a constant suffix appended.
        service.balancePay(orderId, type, password + Apis.PASSWORD_DELAY).execute(object : JsonCallBack<BasicResult<String>>() {
            override fun onSuccess(response: Response<BasicResult<String>>, result: BasicResult<String>) {
                // Only records success; moving to the result screen waits for onFinish.
                paySuccessful = true
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>) {
                toast(this@ConfirmOrderActivity, e.message)
            }

            // Runs after success or error. It asks for a user info refresh, then after 300 ms
            // dismisses the dialog and moves on only if the payment succeeded.
            override fun onFinish() {
                EventBus.getDefault().post(Event<Any>(EventKeys.RequestUpdateUserInfo))
                //稍微做一下延迟，保证用户信息更新完成。
                Handler().postDelayed({
                    mLoadDialog.dismiss()
                    if (paySuccessful) {
                        handlerWhilePaySuccessful()
                    }
                }, 300)
            }
        })
    }

    // 支付宝支付
    internal fun payByAlipay(orderId: String, type: String) {
        val service = OKGoClient.create(MallService::class.java)
        // The server returns the Alipay order string under "orderString", which pullAlipay hands
        // to the SDK. The dialog is dismissed in onFinish, before the SDK result arrives.
        service.alipay(orderId, type).execute(object : JsonCallBack<BasicResult<HashMap<String, String>>>() {
            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>) {
                toast(this@ConfirmOrderActivity, e.message)
            }

            override fun onSuccess(response: Response<BasicResult<HashMap<String, String>>>, result: BasicResult<HashMap<String, String>>) {
                val orderInfo = result.data["orderString"]
                pullAlipay(orderInfo!!)
            }

            override fun onFinish() {
                mLoadDialog.dismiss()
            }
        })

    }

    private fun pullAlipay(orderInfo: String) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map
        // is handled on the main thread.
        Observable.create(ObservableOnSubscribe<Any> { observableEmitter ->
            val alipay = PayTask(currentContext)
            val result = alipay.payV2(orderInfo, true)
            observableEmitter.onNext(result)
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ o ->
            kotlin.run {
                o as Map<String, String>
                val payResult = PayResult(o)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                // A resultStatus of "9000" takes the success path, "6001" shows the cancelled
                // toast, and any other value shows the failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    paySuccessful = true
                    handlerWhilePaySuccessful()
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    ToastUtils.show(applicationContext, "你已取消支付!")
                } else {
                    ToastUtils.show(applicationContext, "支付失败!")
                }
            }
        })
    }

    //微信支付
    internal fun payByWechat(orderId: String, type: String) {
        val service = OKGoClient.create(MallService::class.java)
        // Builds a PayReq from the server's appid, partnerid, prepayid, noncestr, timestamp,
        // package and sign fields, then registers the app and sends the request. The outcome
        // arrives later in onEventMainThread.
        service.wechatPay(orderId, type).execute(object : JsonCallBack<BasicResult<HashMap<String, String>>>() {
            override fun onSuccess(response: Response<BasicResult<HashMap<String, String>>>, result: BasicResult<HashMap<String, String>>) {
                val param = result.data
                val req = PayReq()
                req.appId = param["appid"]
                req.partnerId = param["partnerid"]
                req.prepayId = param["prepayid"]
                req.nonceStr = param["noncestr"]
                req.timeStamp = param["timestamp"]
                req.packageValue = param["package"]
                req.sign = param["sign"]
                req.extData = null
                val api = WXAPIFactory.createWXAPI(currentContext, "WECHAT_APP_ID_PLACEHOLDER")
                val register = api.registerApp("WECHAT_APP_ID_PLACEHOLDER")
                // When registerApp returns false, no request is sent and only a toast is shown.
                if (register) {
                    api.sendReq(req)
                } else {
                    ToastUtils.show(applicationContext, "未能调起微信支付，可能您还没有安装微信!")
                }
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>) {
                toast(this@ConfirmOrderActivity, e.message)
            }

            override fun onFinish() {
                mLoadDialog.dismiss()
            }
        })
    }

    /**
     * EventBus matches on the Event class regardless of its type argument, so other Event posts,
     * including the refresh requests this activity posts, also arrive here. The key check filters
     * them out before data is used as a BaseResp, and error codes other than the three handled are
     * ignored.
     */
    fun onEventMainThread(event: Event<BaseResp>) {
        if (event.key == EventKeys.WEIXIN_PAY) {
            val resp = event.data
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    paySuccessful = true
                    handlerWhilePaySuccessful()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtils.show(applicationContext, "您已取消支付!")
                BaseResp.ErrCode.ERR_COMM -> ToastUtils.show(applicationContext, "支付失败，请检查微信是否正常登录!")
            }
        }
    }

    /**
     * The common end of the balance, Alipay and WeChat paths. It finishes the activity so back
     * does not return to a paid checkout.
     */
    internal fun handlerWhilePaySuccessful() {
        // 用户信息都会发生变化，刷新用户信息
        val event = Event<Any>(EventKeys.RequestUpdateUserInfo)
        EventBus.getDefault().post(event)
        // 跳转到支付完成界面
        val intent = Intent(applicationContext, TransactionDetailActivity::class.java)
        startActivity(intent)
        finish()
    }

    //下单成功后删除购物车的商品
    internal fun deleteShoppingCar() {
        // Parses mOrderInfo as a list of maps and deletes the cart rows whose id appears there.
        // For example, ids a, b and c build "id in (?,?,?)" with the three ids bound as arguments.
        val gson = Gson()
        val mConfirmItem = gson.fromJson<ArrayList<HashMap<String, String>>>(mOrderInfo, object : TypeToken<ArrayList<HashMap<String, String>>>() {

        }.type)
        val ids = mConfirmItem.map { it["id"] }
        // Produces one placeholder per item; an empty item list yields "()".
        val whereIn = ids.joinToString(",", "(", ")") { "?" }

        val where = WhereBuilder.create(ShoppingCar::class.java).where("id in " + whereIn, *ids.toTypedArray())
        // The cart table lives in a separate database for each user, named "ShoppingCar_" plus the
        // user id.
        val mLiteOrm = LiteOrm.newCascadeInstance(applicationContext, "ShoppingCar_" + User.get().id)
        mLiteOrm.delete(where)
        mLiteOrm.close()
        // Notifies cart views that their rows changed.
        EventBus.getDefault().post(Event<Any>(EventKeys.UpdateShoppingCar))
    }
}
