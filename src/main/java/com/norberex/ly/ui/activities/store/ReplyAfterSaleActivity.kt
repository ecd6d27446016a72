/*
 * Collects an after-sale refund request for one order, which arrives as the Parcelable "order"
 * extra, and submits it through MallService.replyRefund. onCreate hides the logistics fields
 * unless the order type is TYPE_WAIT_FOR_RECEIVING. It also wires two pick-lists that fill in the
 * refund reason and the courier name. onRightClick checks the inputs in a fixed order and stops
 * with a toast at the first one missing. On success the order's state is set to 4, and the order
 * goes back to the caller with RESULT_OK before the screen finishes.
 */
package com.norberex.ly.ui.activities.store

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.norberex.ly.R
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.JsonCallBack
import com.norberex.ly.api.MallService
import com.norberex.ly.bean.Order
import com.norberex.ly.toast
import com.norberex.ly.ui.dialog.LoadDialog
import com.lzy.okgo.model.Response
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.okgogo.OKGoClient

class ReplyAfterSaleActivity : BaseActivity() {

    private lateinit var mLoadDialog: LoadDialog
    private lateinit var order: Order
    /**
     * Stays null until a reason is picked from the dialog; onRightClick uses that null to block
     * submission.
     */
    var mSelectedReason: String? = null
    /**
     * Used when the caller sends no "orderType" extra, which keeps the logistics fields hidden.
     */
    private var mOrderType = MyOrderActivity.TYPE_WAIT_FOR_SEND_OUT
    val mRefundReasons = arrayOf("7天无理由退换货", "质量问题", "发票问题", "少发/漏发", "大小/尺寸与商品描述不一致",
            "卖家发错货", "商家未按时发货", "包装/商品破损/污渍/有怪味")
    val mLogisticsCompanies = arrayOf("顺丰", "邮政EMS", "邮政包裹", "圆通", "申通", "中通", "韵达", "百世汇通")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reply_after_sale)
        mLoadDialog = LoadDialog(this)

        order = intent.getParcelableExtra("order")
        mOrderType = intent.getIntExtra("orderType", MyOrderActivity.TYPE_WAIT_FOR_SEND_OUT)
        // Logistics fields are only needed when the goods are already on their way
        if (mOrderType != MyOrderActivity.TYPE_WAIT_FOR_RECEIVING) {
            val container = findViewById<FrameLayout>(R.id.mLogisticsCompanyContainer)
            container.visibility = View.GONE
            val container2 = findViewById<FrameLayout>(R.id.mLogisticsCodeContainer)
            container2.visibility = View.GONE
        }
        val mLogisticsCompanySpinner = findViewById<FrameLayout>(R.id.mLogisticsCompanySpinner)
        mLogisticsCompanySpinner.setOnClickListener {
            // Picking an entry only fills the editable field, so the user can still type a courier
            // that is not in the list.
            AlertDialog.Builder(this).setItems(mLogisticsCompanies) { _, which ->
                val label = findViewById<EditText>(R.id.mLogisticsCompanyNameEditText)
                label.setText(mLogisticsCompanies[which])
            }.show()
        }
        val container = findViewById<FrameLayout>(R.id.mRefundReasonContainer)
        container.setOnClickListener {
            AlertDialog.Builder(this).setItems(mRefundReasons) { _, which ->
                mSelectedReason = mRefundReasons[which]
                val view = findViewById<TextView>(R.id.mRefundReasonTextView)
                view.text = mSelectedReason
            }.show()
        }
    }

    override fun onRightClick(v: View?) {
        if (mSelectedReason == null) {
            toast("请选择退款原因!")
            return
        }
        val refundDescription = findViewById<EditText>(R.id.mRefundDescriptionEditText).text.toString().trim()
        if (refundDescription == "") {
            toast("请输入退款说明!")
            return
        }

        // Both stay null for every order type except wait-for-receiving, so replyRefund receives
        // nulls in those cases.
        var logisticsCompany: String? = null
        var logisticsCode: String? = null
        if (mOrderType == MyOrderActivity.TYPE_WAIT_FOR_RECEIVING) {
            logisticsCompany = findViewById<EditText>(R.id.mLogisticsCompanyNameEditText).text.toString().trim()
            if (logisticsCompany == "") {
                toast("请输入你退货使用快递公司!")
                return
            }

            logisticsCode = findViewById<EditText>(R.id.mLogisticsCodeNameEditText).text.toString().trim()
            if (logisticsCode == "") {
                toast("请输入你退货使用快递单号!")
                return
            }

        }
        // Shown only after every check has passed; both callbacks below dismiss it.
        mLoadDialog.show()

        val service = OKGoClient.create(MallService::class.java)
        // The non-null assertion holds because the method already returned when no reason was
        // chosen.
        service.replyRefund(order.id, mSelectedReason!!, refundDescription, logisticsCompany, logisticsCode).execute(object : JsonCallBack<BasicResult<String>>() {
            override fun onSuccess(response: Response<BasicResult<String>>, result: BasicResult<String>) {
                toast("已成功申请退款，请耐心等待商家处理!")
                mLoadDialog.dismiss()
                order.state = 4
                val data = Intent()
                // The changed order goes back under the same "order" key it arrived with.
                data.putExtra("order", order)
                setResult(Activity.RESULT_OK, data)
                finish()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                // The screen stays open with its inputs intact, so the user can submit again.
                toast(e.message)
                mLoadDialog.dismiss()
            }
        })
    }
}
