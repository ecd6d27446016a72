/*
 * Shows the user's commodity and merchant evaluations as two tabs under the my_evaluate title. One
 * LoadDialog is built here and shared by both fragment pages.
 */
package com.norberex.ly.ui.activities

import android.os.Bundle

import com.norberex.ly.R
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.fragment.MyCommodityEvaluateFragment
import com.norberex.ly.ui.fragment.MyMerchantEvaluateFragment

class MyEvaluateActivity : BaseTabActivity() {

    private lateinit var mLoadDialog:LoadDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleText(R.string.my_evaluate)

        mLoadDialog= LoadDialog(this,false)


        // Order of the calls fixes the page index: commodity evaluations are page 0 and merchant
        // evaluations page 1.
        addTab(R.string.commodity_evaluate,MyCommodityEvaluateFragment().setLoadDialog(mLoadDialog))
        addTab(R.string.merchant_evaluate,MyMerchantEvaluateFragment().setLoadDialog(mLoadDialog))

    }
}
