/*
 * Shows the user's orders as two tabs under the my_orders title. Both fragments are created with
 * the same LoadDialog.
 */
package com.norberex.ly.ui.activities

import android.os.Bundle

import com.norberex.ly.R
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.fragment.MallOrderFragment
import com.norberex.ly.ui.fragment.MerchantOrderFragment

class MyOrderActivity : BaseTabActivity() {

    private lateinit var mLoadDialog: LoadDialog;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleText(R.string.my_orders)

        mLoadDialog = LoadDialog(this, false);

        // Merchant orders come first, so they are page 0, and commodity orders are page 1.
        addTab(R.string.merchant_order, MerchantOrderFragment.create(mLoadDialog))
        addTab(R.string.commodity_order, MallOrderFragment.create(mLoadDialog))
    }


}
