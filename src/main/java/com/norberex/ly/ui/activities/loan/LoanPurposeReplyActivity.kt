/*
 * Collects a loan-intent reply: the name comes from the current user, the phone and address are
 * typed in, and the loan type is picked from a two-item dialog, then all are posted through the
 * replyLoan API. Once views are bound, init pre-fills the fields. The type dialog updates both the
 * visible label and selectedLoanType, which onSureClick sends. onSureClick checks phone, type
 * label and address in that order and stops at the first failure with a toast. It then shows the
 * load dialog, runs the call on the IO scheduler and handles results on the main thread, closing
 * the screen on success.
 */
package com.norberex.ly.ui.activities.loan

import android.app.AlertDialog
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.User
import com.norberex.ly.toast
import com.norberex.ly.ui.dialog.LoadDialog
import com.dalvanix.framework.common.StringUtils
import com.dalvanix.framework.context.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById

@EActivity(R.layout.activity_loan_puipose_reply)
open class LoanPurposeReplyActivity : BaseActivity() {
    @ViewById
    lateinit var mAddressEditText: EditText
    @ViewById
    lateinit var mPhoneNumberEditText: EditText
    @ViewById
    lateinit var mNameTextView: TextView
    @ViewById
    lateinit var mLoanTypeTextView: TextView

    private val mLoanType = arrayOf("购房", "其他")
    // Loan type code sent to the server: 1 for the first option, 3 otherwise
    private var selectedLoanType: Int = 1
    private lateinit var mLoadDialog: LoadDialog

    @AfterViews
    internal fun init() {
        // Created here rather than at declaration because the activity context must be ready;
        // onSureClick relies on it being initialised.
        mLoadDialog = LoadDialog(this, false)
        mNameTextView.text = User.get().idcardName
        mPhoneNumberEditText.setText(User.get().phone)
        // The label starts on the first option, matching the initial selectedLoanType of 1, so the
        // form can be submitted without opening the type dialog.
        mLoanTypeTextView.text = mLoanType[0]
        // Moves the cursor to the end of the pre-filled phone number so editing continues after
        // it.
        mPhoneNumberEditText.setSelection(mPhoneNumberEditText.text.length)
    }

    @Click(R.id.mSureButton)
    internal fun onSureClick() {
        // The name is read from a non-editable TextView, so the value sent is the one pre-filled
        // from User.
        val name = mNameTextView.text.toString()
        val phone = mPhoneNumberEditText.text.toString()
        // The empty check comes before the format check so a blank field gets its own message.
        if (TextUtils.isEmpty(phone)) {
            toast(this, "请输入联系电话!")
            return
        } else if (!StringUtils.isPhone(phone)) {
            toast(this, "电话号码有问题!")
            return
        }
        val type = mLoanTypeTextView.text.toString()
        if (TextUtils.isEmpty(type)) {
            toast(this, "请选择购买意向!")
            return
        }
        val address = mAddressEditText.text.toString()
        if (TextUtils.isEmpty(address)) {
            toast(this, "请输入详细地址!")
            return
        }
        // Shown before subscribing; it is hidden again only in onComplete.
        mLoadDialog.show()
        val api = RetrofitUtil.createApi(Apis::class.java)
        val call = api.replyLoan(name, address, phone, selectedLoanType)
        // The request runs on an IO thread while callbacks are delivered on the main thread, so
        // the toasts, finish and dialog dismissal below touch the UI from the UI thread.
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                .mainThread()).
                subscribe(object : BasicResultHandlerObserver<BasicResult<*>>() {
                    override fun onFailed(type: Int, e: Throwable, value: BasicResult<*>) {
                        // Only the throwable's message is shown; type and value are ignored.
                        toast(this@LoanPurposeReplyActivity, e.message)
                    }

                    override fun onSuccess(value: BasicResult<*>) {
                        toast(this@LoanPurposeReplyActivity, "贷款申请成功，我们将在审核通过后通知你!")
                        // Closes the form after a successful reply so it cannot be submitted twice
                        // from the same screen.
                        finish()
                    }


                    override fun onComplete() {
                        mLoadDialog.dismiss()
                    }

                })
    }

    @Click(R.id.mLoanTypeButton)
    internal fun onLoanTypeButtonClick() {
        // Index 0 maps to code 1 and any other index to 3; for example, tapping the second item
        // shows its label and sets selectedLoanType to 3.
        AlertDialog.Builder(this).setItems(mLoanType) { _, which ->
            when (which) {
                0 -> {
                    selectedLoanType = 1
                    mLoanTypeTextView.text = mLoanType[which]
                }
                else -> {
                    selectedLoanType = 3
                    mLoanTypeTextView.text = mLoanType[which]
                }

            }
        }.show()
    }
}
