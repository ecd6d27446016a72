/*
 * Shows the user's mall orders as four tabs, each a MyMallOrderFragment for one order type, and
 * all of them share a single LoadDialog. An optional int extra "type" picks the tab opened first.
 * Without it, the base activity keeps its own default tab.
 */
package com.norberex.ly.ui.activities.store

import android.os.Bundle
import com.norberex.ly.R
import com.norberex.ly.ui.activities.BaseTabActivity
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.fragment.MyMallOrderFragment
import com.dalvanix.framework.context.BasicSupportFragment

class MyOrderActivity : BaseTabActivity() {
    private lateinit var mLoadDialog: LoadDialog
    private var defaultType = -1

    companion object {
        val TYPE_WAIT_FOR_PAY = 0
        val TYPE_WAIT_FOR_SEND_OUT = 1
        val TYPE_WAIT_FOR_RECEIVING = 2
        val TYPE_COMPLETE = 3
        val TYPE_ALL = 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(R.string.my_orders)
        mLoadDialog = LoadDialog(this, false)
        defaultType = intent.getIntExtra("type", -1)
        // Tabs are added in the same order as the type constants 0 to 3, so a type value doubles
        // as its tab index; "type" = 2 opens the wait-for-receiving tab.
        addTab(R.string.wait_for_pay, MyMallOrderFragment.create(TYPE_WAIT_FOR_PAY, mLoadDialog) as BasicSupportFragment)
        addTab(R.string.wait_for_send_out, MyMallOrderFragment.create(TYPE_WAIT_FOR_SEND_OUT, mLoadDialog) as BasicSupportFragment)
        addTab(R.string.wait_for_receiving, MyMallOrderFragment.create(TYPE_WAIT_FOR_RECEIVING, mLoadDialog) as BasicSupportFragment)
        addTab(R.string.complete, MyMallOrderFragment.create(TYPE_COMPLETE, mLoadDialog) as BasicSupportFragment)
        // -1 is the fallback from getIntExtra, meaning the caller sent no "type".
        if (defaultType != -1) {
            setDefaultTabIndex(defaultType)
        }
    }
}
