/*
 * Shows one commodity order for confirmation, lets the user pick a shipping address and starts
 * payment through WeChat or Alipay. onCreate reads the commodity and quantity from the launching
 * intent, draws the commodity panel and loads the address list, whose first entry becomes the
 * default selection. The address picker, started for result, can replace or clear that selection.
 * On confirm, the pay way checked in the embedded fragment picks one of two flows; each recomputes
 * the amount, signs it with MD5 and asks the server for payment parameters. Alipay's outcome
 * returns from a background PayTask, WeChat's later as an EventBus event, and either success opens
 * the status screen and finishes.
 */
package com.norberex.ly.ui.activities.discover

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.trinea.android.common.util.ToastUtils

import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicListResult
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.Address
import com.norberex.ly.bean.MallCommodity as Commodity
import com.norberex.ly.bean.PayResult
import com.norberex.ly.bus.EventKeys
import com.norberex.ly.toast
import com.norberex.ly.ui.activities.user.ShippingAddressMgrActivity
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.fragment.PayWayChoiceFragment
import com.norberex.ly.utils.Event
import com.dalvanix.framework.common.MD5Util
import com.dalvanix.framework.context.BaseActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.HashMap

class ConfirmOrderActivity : BaseActivity() {
    /**
     * Set once in onCreate from the "commodity" extra; every price calculation reads its
     * cashAmount, expectAmount, freight and isFreeFeight.
     */
    private lateinit var mCommodity: Commodity
    /**
     * Quantity from the "number" extra, 1 when absent; it multiplies the unit price and is part of
     * the signed string.
     */
    private var buyNumber = 1
    private lateinit var mLoadDialog: LoadDialog
    /**
     * Null until the address list loads or the user picks one; onSureClick refuses to pay while it
     * is null.
     */
    private var mSelectedAddress: Address? = null
    private lateinit var mPayWayChoiceFragment: PayWayChoiceFragment
    /**
     * Unregisters from the default EventBus, balancing the register in onCreate so a destroyed
     * activity no longer receives WeChat pay events.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order)
        // Must happen before any WeChat payment, since its result reaches onEventMainThread only
        // through the bus.
        EventBus.getDefault().register(this)
        mLoadDialog = LoadDialog(this, false)
        mCommodity = intent.getParcelableExtra("commodity")
        buyNumber = intent.getIntExtra("number", 1)
        // The fragment is declared in the layout; the cast throws if that id holds another
        // fragment type.
        mPayWayChoiceFragment = supportFragmentManager.findFragmentById(R.id.mPayWayFragment) as PayWayChoiceFragment
        mPayWayChoiceFragment.addPayWay(PayWayChoiceFragment.PayType.WECHAT)
        mPayWayChoiceFragment.addPayWay(PayWayChoiceFragment.PayType.ALIPAY)
        (findViewById<View>(R.id.mEditAddressButton) as ImageView).setOnClickListener {
            val intent = Intent(applicationContext, ShippingAddressMgrActivity::class.java)
            // The "select" flag and the current address turn the address screen into a picker; its
            // answer comes back in onActivityResult under request code 8.
            intent.putExtra("select", true)
            if (mSelectedAddress != null)
                intent.putExtra("selectedAddress", mSelectedAddress as Parcelable?)
            startActivityForResult(intent, 8)
        }
        (findViewById<View>(R.id.mSureButton) as TextView).setOnClickListener { onSureClick() }
        initCommodityInfo()
        loadAddress()
    }

    private fun initCommodityInfo() {
        Glide.with(this)
                .load(mCommodity.coverImage)
                .placeholder(R.drawable.ic_placehoder)
                .error(R.drawable.ic_placehoder)
                .into((findViewById<View>(R.id.mCommodityLogoImageView) as ImageView))

        // Unit price is cash plus expect amount rounded half up to two places, e.g. 10.005 + 2
        // gives 12.01.
        var price: BigDecimal = mCommodity.cashAmount.add(mCommodity.expectAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
        // Display total is the rounded unit price times quantity, e.g. 12.01 × 3 = 36.03.
        var totalAmount: BigDecimal = price.multiply(BigDecimal(buyNumber)).setScale(2, BigDecimal.ROUND_HALF_UP);
        (findViewById<View>(R.id.mCommodityNameTextView) as TextView).text = mCommodity.name
        (findViewById<View>(R.id.mCommodityPriceTextView) as TextView).text = price.toPlainString()
        (findViewById<View>(R.id.mCommodityBuyNumberTextView) as TextView).text = "*$buyNumber"
        (findViewById<View>(R.id.mTotalPriceTextView) as TextView).text = "￥" + totalAmount.toPlainString()

        // Freight is appended as separate text only when the item is not free-shipping and freight
        // is above zero; the displayed total excludes it, while the amount the pay methods send
        // includes it.
        if (!mCommodity.isFreeFeight)
            if (mCommodity.freight > BigDecimal.ZERO)
                (findViewById<View>(R.id.mTotalPriceTextView) as TextView).append(" + 邮费:￥" + mCommodity.freight.toPlainString())
    }

    /**
     * 加载地址列表
     */
    private fun loadAddress() {
        mLoadDialog.show()
        val api = RetrofitUtil.createApi(Apis::class.java)
        val call = api.address
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BasicResultHandlerObserver<BasicListResult<Address>>() {
                    // Failure only shows the message; the selection stays null and the address
                    // views keep their layout text.
                    override fun onFailed(type: Int, e: Throwable, value: BasicListResult<Address>?) {
                        ToastUtils.show(applicationContext, e.message)
                    }

                    override fun onSuccess(value: BasicListResult<Address>) {
                        val list = value.data
                        // A null or empty list leaves no address selected, so paying is blocked
                        // until the user picks one.
                        if (list == null || list.isEmpty()) return
                        mSelectedAddress = list[0]
                        updateAddressInfo()
                    }

                    override fun onComplete() {
                        mLoadDialog.dismiss()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 8 matches the picker launched from the edit button. RESULT_OK carries the
        // chosen address under "data", result code 6 clears the selection, and any other result
        // keeps the current address.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                // Assumes the picker always returns an intent with RESULT_OK; a null intent throws
                // here.
                mSelectedAddress = data!!.getParcelableExtra("data")
                updateAddressInfo()
            } else if (resultCode == 6) {
                mSelectedAddress = null
                updateAddressInfo()
            }
        }
    }

    /**
     * 更新收货地址信息
     */
    private fun updateAddressInfo() {
        // With no address, the name view shows a prompt and phone and detail are blanked.
        if (mSelectedAddress == null) {
            (findViewById<View>(R.id.mNameTextView) as TextView).text = "还没选择地址，请先选择地址!"
            (findViewById<View>(R.id.mPhoneNumberTextView) as TextView).text = ""
            (findViewById<View>(R.id.mDetailedAddressTextView) as TextView).text = ""
        } else {
            (findViewById<View>(R.id.mNameTextView) as TextView).text = mSelectedAddress!!.name
            (findViewById<View>(R.id.mPhoneNumberTextView) as TextView).text = mSelectedAddress!!.phone
            (findViewById<View>(R.id.mDetailedAddressTextView) as TextView).text = mSelectedAddress!!.addressDetail
        }
    }

    private fun onSureClick() {
        if (mSelectedAddress == null) {
            toast("请选择收货地址!")
            return
        }
        // Any checked type other than WECHAT falls through to Alipay.
        if (mPayWayChoiceFragment.checkedPayType == PayWayChoiceFragment.PayType.WECHAT) {
            payBuyWechat()
        } else {
            payBuyAlipay()
        }
    }

    /**
     * 拉取微信支付
     */
    private fun payBuyWechat() {
        mLoadDialog.show()
        var price: BigDecimal = mCommodity.cashAmount.add(mCommodity.expectAmount).setScale(2, BigDecimal.ROUND_HALF_UP)
        // Unlike the display, freight is added before the final rounding, e.g. 12.01 × 3 + 5.00 =
        // 41.03.
        var totalAmount: BigDecimal = price.multiply(BigDecimal(buyNumber))
        if (!mCommodity.isFreeFeight)
            if (mCommodity.freight > BigDecimal.ZERO)
                totalAmount = totalAmount.add(mCommodity.freight)
        totalAmount = totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP)
        // The signed string joins id, quantity and the same total string sent in the request, then
        // a fixed suffix, e.g. id 7, quantity 3, total 41.03 give "7341.03" followed by the
        // suffix; its MD5 is the last request argument.
        val sign = ("" + mCommodity.id
                + "" + buyNumber
                + "" + totalAmount.toPlainString()
                + "SIGN_SALT_PLACEHOLDER")

        val api = RetrofitUtil.createApi(Apis::class.java)
        // The address is non-null here because onSureClick returns early otherwise; the raw
        // freight is sent even for free-shipping items.
        val call = api.discoveryWechatPay(mSelectedAddress!!.id, mCommodity.id, price.toPlainString(),
                buyNumber.toString(), mCommodity.freight.toPlainString(), totalAmount.toPlainString(), "", MD5Util.encrypt(sign))
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BasicResultHandlerObserver<BasicResult<HashMap<String, String>>>() {
                    override fun onFailed(type: Int, e: Throwable, value: BasicResult<HashMap<String, String>>) {
                        ToastUtils.show(applicationContext, e.message)
                    }

                    // Copies the server map into a PayReq key by key; a missing key leaves that
                    // field null.
                    override fun onSuccess(value: BasicResult<HashMap<String, String>>) {
                        val param = value.data
                        val req = PayReq()
                        req.appId = param["appid"]
                        req.partnerId = param["partnerid"]
                        req.prepayId = param["prepayid"]
                        req.nonceStr = param["noncestr"]
                        req.timeStamp = param["timestamp"]
                        req.packageValue = param["package"]
                        req.sign = param["sign"]
                        req.extData = null
                        // The SDK is created and registered with a fixed app id on every payment;
                        // if registerApp returns false no request is sent and a toast is shown.
                        // The payment result does not come back here but through
                        // onEventMainThread.
                        val api = WXAPIFactory.createWXAPI(currentContext, "WECHAT_APP_ID_PLACEHOLDER")
                        val register = api.registerApp("WECHAT_APP_ID_PLACEHOLDER")
                        if (register)
                            api.sendReq(req)
                        else
                            ToastUtils.show(applicationContext, "未能调起微信支付，可能您还没有安装微信!")
                    }

                    override fun onComplete() {
                        mLoadDialog.dismiss()
                    }
                })
    }

    /**
     * 拉取支付宝支付
     */
    private fun payBuyAlipay() {
        // Same amount, rounding and signature rules as payBuyWechat; only the endpoint and the
        // handling of the reply differ.
        mLoadDialog.show()
        var price: BigDecimal = mCommodity.cashAmount.add(mCommodity.expectAmount).setScale(2, BigDecimal.ROUND_HALF_UP)
        var totalAmount: BigDecimal = price.multiply(BigDecimal(buyNumber))
        if (!mCommodity.isFreeFeight)
            if (mCommodity.freight > BigDecimal.ZERO)
                totalAmount = totalAmount.add(mCommodity.freight)
        totalAmount = totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP)

        val sign = ("" + mCommodity.id
                + "" + buyNumber
                + "" + totalAmount.toPlainString()
                + "SIGN_SALT_PLACEHOLDER")

        val api = RetrofitUtil.createApi(Apis::class.java)
        val call = api.discoveryAlipay(mSelectedAddress!!.id, mCommodity.id, price.toPlainString(),
                buyNumber.toString(), mCommodity.freight.toPlainString(), totalAmount.toPlainString(), "", MD5Util.encrypt(sign))
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BasicResultHandlerObserver<BasicResult<HashMap<String, String>>>() {
                    override fun onFailed(type: Int, e: Throwable, value: BasicResult<HashMap<String, String>>) {
                        ToastUtils.show(applicationContext, e.message)
                    }

                    override fun onSuccess(value: BasicResult<HashMap<String, String>>) {
                        // The reply must carry an "orderString" entry; the non-null assertion
                        // throws when it is absent.
                        val orderInfo = value.data["orderString"]
                        pullAlipay(orderInfo!!)
                    }

                    override fun onComplete() {
                        mLoadDialog.dismiss()
                    }
                })
    }

    /**
     * PayTask.payV2 is a synchronous call that returns the result map when the Alipay flow ends,
     * so it runs on a new thread and the map is handed to the main thread.
     */
    private fun pullAlipay(orderInfo: String) {
        Observable.create(object : ObservableOnSubscribe<Map<String, String>> {
            override fun subscribe(observableEmitter: ObservableEmitter<Map<String, String>>) {
                val alipay = PayTask(currentContext)
                val result = alipay.payV2(orderInfo, true)
                // Emits exactly one result map and never calls onComplete; the consumer acts on
                // that single value.
                observableEmitter.onNext(result)
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Map<String, String>> {
                    override fun accept(stringStringMap: Map<String, String>) {
                        val payResult = PayResult(stringStringMap)
                        val resultInfo = payResult.result
                        val resultStatus = payResult.resultStatus
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            CommodityBuyStatusActivity_.intent(this@ConfirmOrderActivity).payWay("支付宝支付成功").start()
                            finish()
                        } else {
                            // Status 6001 gets a cancel toast, any other non-9000 status a generic
                            // failure toast, and the activity stays open so the user can try
                            // again.
                            if (TextUtils.equals(resultStatus, "6001")) {
                                ToastUtils.show(applicationContext, "你已取消支付!")
                            } else {
                                ToastUtils.show(applicationContext, "支付失败!")
                            }
                        }
                    }
                })
    }

    /**
     * EventBus calls this on the main thread for posted Event<BaseResp> values; only the
     * WEIXIN_PAY key is handled. ERR_OK opens the status screen and finishes, ERR_COMM and
     * ERR_USER_CANCEL show toasts, and other codes are ignored.
     */
    fun onEventMainThread(event: Event<BaseResp>) {
        if (event.key == EventKeys.WEIXIN_PAY) {
            val resp = event.data
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    CommodityBuyStatusActivity_.intent(this).payWay("微信支付成功").start()
                    finish()
                }
                BaseResp.ErrCode.ERR_COMM -> ToastUtils.show(applicationContext, "支付失败，请检查微信是否正常登录!")
                BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtils.show(applicationContext, "您已取消支付!")
            }
        }
    }
}
