/*
 * Login screen that acts as the UserView for a UserPresenter. The presenter is created in
 * onCreate, before any input can reach it. login() gathers the phone number, password and push
 * registration id and hands them to the presenter. The presenter then drives the UI back through
 * the overridden callbacks for the loading dialog, toasts, last phone number and closing the
 * screen.
 */
package com.norberex.ly.ui.activities.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo

import com.norberex.ly.R
import com.norberex.ly.mvp.presenter.UserPresenter
import com.norberex.ly.mvp.view.UserView
import com.norberex.ly.toast
import com.norberex.ly.ui.dialog.LoadDialog
import com.dalvanix.framework.context.BaseActivity
import com.umeng.message.PushAgent
import kotlinx.android.synthetic.main.activity_login.*

open class LoginActivity : BaseActivity(), UserView {
    private lateinit var mLoadDialog: LoadDialog
    private lateinit var mUserPresenter: UserPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        mUserPresenter = UserPresenter(this)
        mNavigationBar.setTitleText(R.string.login)
        mLoadDialog = LoadDialog(this, false)
        // Pressing Done on the keyboard triggers the same login as the button; returning false
        // leaves the event unconsumed so the IME's own handling still runs.
        mPasswordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login()
            }
            false
        }
        // Both buttons open the same step-one screen; the registration flag picks the register
        // flow (true) or the forgot-password flow (false).
        mForgetPasswordButton.setOnClickListener { RegistrationOrForgetPasswordStepOneActivity_.intent(this@LoginActivity).registration(false).start() }
        mRegistrationButton.setOnClickListener { RegistrationOrForgetPasswordStepOneActivity_.intent(this@LoginActivity).registration(true).start() }
        mLoginButton.setOnClickListener { login() }
    }

    override fun setLastLoginPhone(phone: String?) {
        mPhoneNumberEditText.setText(phone)
    }

    override fun showLoadingDialog() {
        mLoadDialog.show()
    }

    override fun dismissLoadingDialog() {
        mLoadDialog.dismiss()
    }

    override fun showToast(message: String?) {
        toast(message)
    }

    override fun showToast(message: Int) {
        toast(message)
    }

    override fun startActivity(intent: Intent?, finishThisActivity: Boolean) {
        finish()
    }

    override fun getContext(): Context {
        return this@LoginActivity
    }


    fun login() {
        val phone = mPhoneNumberEditText.text.toString()
        val password = mPasswordEditText.text.toString()
        // The push registration id from PushAgent is passed along with the credentials so the
        // presenter receives all three together.
        val instance = PushAgent.getInstance(this)
        mUserPresenter.login(phone, password, instance.registrationId)
    }
}
