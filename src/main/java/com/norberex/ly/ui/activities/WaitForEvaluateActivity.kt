/*
 * Shows two tabs of items waiting for evaluation, one for commodities and one for merchants. Both
 * tab fragments share the single LoadDialog created here. The top-right button opens
 * MyEvaluateActivity, and the "defaultTabIndex" extra chooses the starting tab.
 */
package com.norberex.ly.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.norberex.ly.R
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.ui.fragment.CommodityWaitForEvaluateFragment
import com.norberex.ly.ui.fragment.MerchantWaitForEvaluateFragment

class WaitForEvaluateActivity : BaseTabActivity() {

    private lateinit var mLoadDialog: LoadDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(R.string.wait_for_evaluate)
        mLoadDialog = LoadDialog(this, false)
        val defaultTabIndex = intent.getIntExtra("defaultTabIndex", 0)

        findViewById<TextView>(R.id.mTopRightButton).setText(R.string.my_evaluate)
        findViewById<TextView>(R.id.mTopRightButton).setOnClickListener {
            startActivity(Intent(applicationContext, MyEvaluateActivity::class.java))
        }

        // Both fragments receive the same mLoadDialog instance, so either one can show or dismiss
        // that one dialog.
        addTab(R.string.commodity_evaluate, CommodityWaitForEvaluateFragment().setLoadDialog(mLoadDialog))
        addTab(R.string.merchant_evaluate, MerchantWaitForEvaluateFragment().setLoadDialog(mLoadDialog))

        // Index 0 is also the extra's fallback, so the call is skipped in that case; otherwise it
        // runs only after both tabs have been added.
        if (defaultTabIndex != 0) {
            setDefaultTabIndex(defaultTabIndex)
        }
    }
}
