/*
 * Shows the details of one refund request for an order passed in by the caller. onCreate reads the
 * order, then loadRefundDetail fetches the refund by the order id while a load dialog is up. On
 * success, initData copies the refund's amounts, merchant, type, reason, remark and pay channel
 * into the views; on error, only a toast is shown.
 */
package com.norberex.ly.ui.activities.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import com.norberex.ly.R
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.Order
import com.norberex.ly.bean.Refund
import com.norberex.ly.toast
import com.norberex.ly.ui.dialog.LoadDialog
import com.lzy.okgo.model.Response
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.okgogo.OKGoClient
import kotlinx.android.synthetic.main.activity_after_sale_record.*

class AfterSaleRecordDetailActivity : BaseActivity() {
    private lateinit var mLoadDialog: LoadDialog
    private lateinit var order: Order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_sale_record)
        mLoadDialog = LoadDialog(this)
        // The caller must put an Order under the "order" extra; a missing extra makes the cast to
        // the non-null Order type throw when the screen starts.
        order = intent.getParcelableExtra<Parcelable>("order") as Order
        loadRefundDetail()
    }

    private fun loadRefundDetail() {
        mLoadDialog.show()
        val service = OKGoClient.create<MallService>(MallService::class.java)
        service.getRefundDetail(order.id).execute(object : JsonCallBack<BasicResult<Refund>>() {


            override fun onSuccess(response: Response<BasicResult<Refund>>, result: BasicResult<Refund>) {
                val data = result.data
                // result.data is forced with !!, so a success response without data throws instead
                // of leaving the views empty.
                initData(data!!)
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<Refund>>?) {
                toast(e.message)
            }

            // Neither branch dismisses the dialog; closing it is left to this callback.
            override fun onFinish() {
                mLoadDialog.dismiss()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initData(data: Refund) {
        // toPlainString prints the BigDecimal without exponent notation, so a value such as 1E+2
        // shows as 100.
        mShellCoinTextView.text = "${data.expectAmount.toPlainString()}个"
        mCouponTextView.text = "￥${data.consumeAmount.toPlainString()}"
        mMoneyTextView.text = "￥${data.amount.toPlainString()}"
        // The refund total is the sum of all three parts. For example, expectAmount 10, amount
        // 5.50 and consumeAmount 2 give ￥17.50.
        mTotalBackMoneyTextView.text = "￥${data.expectAmount.add(data.amount).add(data.consumeAmount).toPlainString()}"
        mMerchantNameTextView.text = data.mchName
        // Type 1 means return goods and refund; every other value is shown as refund only.
        mRefundTypeTextView.text = if (data.type == 1) "退货退款" else "退款"
        mRefundReasonEditText.text = data.reason
        mRefundDescriptionEditText.text = data.remark
        // Only codes 0, 1 and 3 set a label (balance, WeChat, Alipay); any other code leaves the
        // label as the layout defines it.
        when (data.amountType) {
            0 -> mPayTypeTextView.text = "余额："
            1 -> mPayTypeTextView.text = "微信："
            3 -> mPayTypeTextView.text = "支付宝："
        }
    }
}
