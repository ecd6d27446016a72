/*
 * Result screen built with AndroidAnnotations. The generated subclass injects the payWay extra and
 * calls init once the views are bound, so payWay appears as the top description. The handler
 * button only closes the screen.
 */
package com.norberex.ly.ui.activities.discover

import com.norberex.ly.R
import com.dalvanix.framework.context.BaseActivity

import kotlinx.android.synthetic.main.activity_commodity_buy_status.*

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra

@EActivity(R.layout.activity_commodity_buy_status)
open class CommodityBuyStatusActivity : BaseActivity() {

    @Extra
    lateinit var payWay: String

    @AfterViews
    fun init() {
        mStatusTopDescTextView.text = payWay
    }

    @Click(R.id.mHandlerButton)
    fun onHandlerButtonClick() {
        finish()
    }
}
