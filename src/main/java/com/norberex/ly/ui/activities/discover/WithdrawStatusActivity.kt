/*
 * Shows the withdrawn amount from the money extra with a yuan sign in front, and closes when the
 * button is tapped. AndroidAnnotations fills in the extra before it calls init.
 */
package com.norberex.ly.ui.activities.discover

import android.widget.TextView

import com.norberex.ly.R
import com.dalvanix.framework.context.BaseActivity

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra

@EActivity(R.layout.activity_withdraw_status)
open class WithdrawStatusActivity: BaseActivity() {
    @Extra lateinit var money: String

    @AfterViews fun init() {
        // For example, money "100.00" is shown as "￥100.00".
        findViewById<TextView>(R.id.mWithdrawMoneyTextView).text = String.format("￥%s", money)
    }

    @Click(R.id.mWithdrawButton) fun onHandlerButtonClick() {
        finish()
    }
}
