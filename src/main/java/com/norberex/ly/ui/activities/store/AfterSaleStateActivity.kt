/*
 * Shows the state of an after-sale request for an order and offers two actions: calling customer
 * service and withdrawing the refund. Both go through a confirmation dialog. Withdrawing calls
 * cancelRefund, which sends the cancel request for the order id. On success it returns RESULT_OK
 * to the caller and closes; on error it only shows a toast and stays open.
 */
package com.norberex.ly.ui.activities.store

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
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
import kotlinx.android.synthetic.main.activity_after_sale_state.*

class AfterSaleStateActivity : BaseActivity() {
    private lateinit var mLoadDialog: LoadDialog
    private lateinit var order: Order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_sale_state)
        mLoadDialog = LoadDialog(this)
        // The caller must put an Order under the "order" extra; without it, the cast to the
        // non-null Order type throws during onCreate.
        order = intent.getParcelableExtra<Parcelable>("order") as Order

        mComplaintTextView.setOnClickListener {
            AlertDialog.Builder(this).setMessage(R.string.hint_customer_service_phone)
                    .setPositiveButton(R.string.sure) { _, _ ->
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.customer_service_phone_uri)))
                        // ACTION_DIAL opens the dialer with the number filled in, and the user
                        // still has to place the call, so no call permission is needed.
                        startActivity(intent)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        }

        mHandlerButton.setOnClickListener {
            // cancelRefund runs only from the positive button; the cancel button just closes the
            // dialog.
            AlertDialog.Builder(this).setTitle(R.string.reminder).setMessage("是否要取消退款申请?")
                    .setPositiveButton(R.string.sure) { _, _ -> cancelRefund() }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        }

    }

    fun cancelRefund() {
        mLoadDialog.show()
        val service = OKGoClient.create<MallService>(MallService::class.java)
        // The load dialog is dismissed separately in each callback because no shared finish
        // callback is overridden here, so any new branch must dismiss it too.
        service.cancelRefund(order.id).execute(object : JsonCallBack<BasicResult<String>>() {
            override fun onSuccess(response: Response<BasicResult<String>>, result: BasicResult<String>) {
                toast("已取消退款申请!")
                mLoadDialog.dismiss()
                val data = Intent()
                // An empty result Intent is set with RESULT_OK so the starting screen can tell
                // that the refund was withdrawn; the order itself is not sent back.
                setResult(Activity.RESULT_OK, data)
                finish()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                toast(e.message)
                // On error the screen stays open, so the user can confirm the withdrawal again.
                mLoadDialog.dismiss()
            }
        })
    }
}
