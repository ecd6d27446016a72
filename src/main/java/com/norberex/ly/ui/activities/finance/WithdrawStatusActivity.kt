/*
 * Shows the withdrawn amount from the money extra with a yuan sign in front, using the discover
 * withdraw status layout, and closes when the button is tapped.
 */
package com.norberex.ly.ui.activities.finance

import android.widget.TextView

import com.norberex.ly.R
import com.dalvanix.framework.context.BaseActivity

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra

@EActivity(R.layout.activity_discover_withdraw_status)
open class WithdrawStatusActivity: BaseActivity() {
    @Extra lateinit var money: String

    @AfterViews fun init() {
        // The extra is filled in before this runs. For example, money "5" is shown as "￥5".
        findViewById<TextView>(R.id.mWithdrawMoneyTextView).text = String.format("￥%s", money)
    }

    @Click(R.id.mWithdrawButton) fun onHandlerButtonClick() {
        finish()
    }
}
