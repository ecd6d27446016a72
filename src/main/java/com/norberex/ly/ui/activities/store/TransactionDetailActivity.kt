/*
 * Shows the screen after a transaction, which offers two ways out: viewing orders or continuing to
 * shop. On creation it also passes ShoppingCarActivity's class to
 * managedApplication.finishActivity.
 */
package com.norberex.ly.ui.activities.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.norberex.ly.R
import com.dalvanix.framework.context.BaseActivity

class TransactionDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_transaction_detail)

        // Both buttons finish this screen. The order button first opens MyOrderActivity with
        // TYPE_WAIT_FOR_SEND_OUT in the "type" extra.
        findViewById<TextView>(R.id.mViewOrderTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(applicationContext, MyOrderActivity::class.java)
                intent.putExtra("type", MyOrderActivity.TYPE_WAIT_FOR_SEND_OUT)
                startActivity(intent)
                finish()
            }
        })
        findViewById<TextView>(R.id.mGoOnBuyTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        managedApplication.finishActivity(ShoppingCarActivity::class.java)
    }
}
