/*
 * Acts as a hub screen in which each button opens one loan screen (successful, reviewing, failed,
 * or the purpose reply form) through its generated intent builder. The title bar's right action
 * opens a browser screen titled with the loan help string.
 */
package com.norberex.ly.ui.activities.loan

import android.view.View
import com.norberex.ly.R
import com.norberex.ly.ui.activities.BrowserActivity_
import com.dalvanix.framework.context.BaseActivity
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity

@EActivity(R.layout.activity_ly_loan_main)
open class LyLoanMainActivity : BaseActivity() {

    @Click(R.id.mSuccessfulButton)
    internal fun onSuccessfulButtonClick() {
        LyLoanSuccessfulActivity_.intent(this).start()
    }

    @Click(R.id.mReviewButton)
    internal fun onReviewButtonClick() {
        LyLoanReviewingActivity_.intent(this).start()
    }

    @Click(R.id.mFailedButton)
    internal fun onFailedButtonClick() {
        LyLoanFailedActivity_.intent(this).start()
    }

    @Click(R.id.mReplyLoanButton)
    internal fun onReplyLoanButton() {
        LoanPurposeReplyActivity_.intent(getCurrentContext()).start()
    }

    override fun onRightClick(v: View) {
        // The page is a bundled asset loaded through a file URL, so the help content ships with
        // the app instead of being fetched from a server.
        BrowserActivity_.intent(this).name(getString(R.string.loan_help)).
                url("file:///android_asset/LoanDescription.html").start()
    }
}
