/*
 * Runs a withdrawal screen: it loads the user's available balance, tax rate and bound bank cards,
 * checks the amount typed, and sends a withdrawal request once a payment password is entered. init
 * sets up the amount field and starts the bank-card load, and onStart reloads the balance and rate
 * each time the screen becomes visible. The shared fields canWithdrawMoney, rate, bankCards and
 * selectedBankCard are filled by the network callbacks and read by the text watcher and the submit
 * path. Submitting opens the password screen with request code 5, and only its result triggers the
 * actual withdrawal call.
 */
package com.norberex.ly.ui.activities.discover

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import cn.trinea.android.common.util.ToastUtils
import com.bumptech.glide.Glide
import com.norberex.ly.R
import com.norberex.ly.api.Apis
import com.norberex.ly.api.BasicListResult
import com.norberex.ly.api.BasicResult
import com.norberex.ly.api.BasicResultHandlerObserver
import com.norberex.ly.api.RetrofitUtil
import com.norberex.ly.bean.BankCard
import com.norberex.ly.bean.CommissionUser
import com.norberex.ly.bean.User
import com.norberex.ly.toast
import com.norberex.ly.ui.activities.InputPasswordActivity_
import com.norberex.ly.ui.activities.bankCardMgr.AddOrModifyBankCardActivity_
import com.norberex.ly.ui.activities.bankCardMgr.BackCardSelectActivity_
import com.norberex.ly.ui.activities.finance.WithdrawStatusActivity_
import com.norberex.ly.ui.activities.user.ModifyPayPasswordActivity_
import com.norberex.ly.ui.dialog.LoadDialog
import com.norberex.ly.utils.CashierInputFilter
import com.dalvanix.framework.common.MD5Util
import com.dalvanix.framework.context.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.Locale
import kotlinx.android.synthetic.main.activity_discover_withdraw.*
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.OnActivityResult

/**
 * AndroidAnnotations generates a WithdrawActivity_ subclass from this class, which is why it is
 * open and why other screens are started through their underscore classes.
 */
@EActivity(R.layout.activity_discover_withdraw)
open class WithdrawActivity : BaseActivity() {

    /**
     * Passed to getCommissionUser to fetch the balance; it must be supplied in the starting
     * intent, because reading it uninitialized throws.
     */
    @Extra
    lateinit var commodityId: String

    /**
     * One dialog is shared by every loader and the submit call, so a dismiss from any of them
     * hides it for all.
     */
    private lateinit var mLoadDialog: LoadDialog

    /**
     * Upper limit for the typed amount, set from the server balance rounded to two decimals; it
     * stays 0 until loadUserInfo succeeds.
     */
    private var canWithdrawMoney = 0.0
    /**
     * Tax fraction from the fee call; while it is 0 the tax line stays hidden.
     */
    private var rate: Float = 0.toFloat()
    private var bankCards: List<BankCard>? = null
    /**
     * The card used on submit; it is chosen automatically by loadBankCard or replaced by the
     * result of the card picker.
     */
    private var selectedBankCard: BankCard? = null

    @AfterViews
    fun init() {
        mLoadDialog = LoadDialog(this, false)

        // CashierInputFilter is applied first, and the watcher below then reshapes whatever text
        // the filter lets through.
        mMoneyWannaSubstituteEditText.setFilters(arrayOf<InputFilter>(CashierInputFilter()))
        mMoneyWannaSubstituteEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // The listener is detached so that the setText call below does not fire
                // afterTextChanged again in a loop; it is attached again at the end.
                mMoneyWannaSubstituteEditText.removeTextChangedListener(this)

                var finalInputValueStr = s.toString()
                // A trailing dot is removed so that a whole-number string reaches parseLong.
                if (finalInputValueStr.endsWith(".")) {
                    finalInputValueStr = finalInputValueStr.replace(".", "")
                }

                if (TextUtils.isEmpty(finalInputValueStr)) {
                    //无输入,隐藏
                    mWithdrawHandlingChargeTextView.visibility = View.INVISIBLE
                } else {
                    var finalInputValue = java.lang.Long.parseLong(finalInputValueStr)

                    if (finalInputValue > canWithdrawMoney) {
                        //不能超过可用金额
                        finalInputValue = (canWithdrawMoney - canWithdrawMoney % 10).toLong()
                        finalInputValueStr = finalInputValue.toString()
                    }

                    if (finalInputValue == 0L) {
                        //不提现
                        finalInputValueStr = "0"
                    }

                    // The tax line only appears once the amount reaches the 40 minimum that submit
                    // enforces; for example 50 with rate 0.25 shows 25.0% and 12.5.
                    if (finalInputValue >= 40 && rate != 0f) {
                        //个人所得税 = 用户输入金额 * rate
                        mWithdrawHandlingChargeTextView.visibility = View.VISIBLE
                        mWithdrawHandlingChargeTextView.text = "个人所得税(" + rate * 100 + "%)：";
                        mWithdrawHandlingChargeTextView.append((finalInputValue * rate).toString())
                    } else {
                        mWithdrawHandlingChargeTextView.visibility = View.INVISIBLE
                    }
                }

                // Writing the cleaned value back and moving the cursor to its end keeps typing at
                // the end of the field after the text is replaced.
                mMoneyWannaSubstituteEditText.setText(finalInputValueStr)
                mMoneyWannaSubstituteEditText.setSelection(finalInputValueStr.length)

                mMoneyWannaSubstituteEditText.addTextChangedListener(this)
            }
        })


        mWithdrawRecordButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //提现记录
                val intent = Intent(applicationContext, WithdrawRecordActivity::class.java)
                startActivity(intent)
            }
        })

        loadBankCard()
    }

    /**
     * Runs on every return to the screen, including after the card picker and the password screen,
     * so the balance and rate are refreshed each time.
     */
    override fun onStart() {
        super.onStart()

        loadUserInfo()
        loaWithdrawFee()
    }

    @Click(R.id.mBankCardSelectButton)
    internal fun onBankCardSelectButton() {
        // The picker is only opened when a list has already been loaded; otherwise the user gets a
        // toast.
        if (bankCards == null || bankCards!!.isEmpty()) {
            ToastUtils.show(applicationContext, "没获取到已绑定的银行卡!")
            return
        }

        // A copy of the list is made as an ArrayList and passed to the picker, whose result comes
        // back to onBankCardSelectResult through request code 4.
        val bankCards = ArrayList(this.bankCards!!)
        BackCardSelectActivity_.intent(this).bindBankCards(bankCards).startForResult(4)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    @Click(R.id.mSubmitButton)
    internal fun onSubmitClick() {
        val money = mMoneyWannaSubstituteEditText.getText().toString()

        //用户没输入金额
        if (TextUtils.isEmpty(money)) {
            ToastUtils.show(applicationContext, "请输入提现金额!")
            return
        }

        // The field's contents go through the input filter and the watcher above, and submit
        // relies on that to parse them as a number.
        val moneyDouble = java.lang.Double.parseDouble(money)

        //用户提现金额少于 40
        if (moneyDouble < 40) {
            ToastUtils.show(applicationContext, "提现金额不能小于40元!");
            return
        }

        //提现金额必须是 10 的倍数
        if (moneyDouble % 10 != 0.0) {
            ToastUtils.show(applicationContext, "提现金额只能为10的倍数!")
            return
        }

        //未选择银行卡,重新加载已绑定的银行卡
        if (selectedBankCard == null) {
            ToastUtils.show(applicationContext, "请选择银行卡!")
            loadBankCard()
            return
        }

        //用户没设置支付密码
        if (TextUtils.isEmpty(User.get().payPassword)) {
            // Without a payment password, the user is offered the screen to set one, and the
            // submission stops here either way.
            AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("你还没有设置支付密码，是否设置支付密码?")
                .setPositiveButton("设置", DialogInterface.OnClickListener { dialog, which -> ModifyPayPasswordActivity_.intent(currentContext).start() })
                .setNegativeButton("取消", null)
                .show()

            return
        }

        //用户已设置支付密码
        InputPasswordActivity_.intent(this).startForResult(5) //启动输入支付密码界面
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    @OnActivityResult(4)
    internal fun onBankCardSelectResult(resultCode: Int?, data: Intent?) {
        // The picker returns the chosen card under the "data" key.
        if (resultCode != null && resultCode == android.app.Activity.RESULT_OK) {
            selectedBankCard = data!!.getParcelableExtra("data")
            updateSelectedBankCard()
        }
    }

    @OnActivityResult(5)
    internal fun onInputPasswordResult(resultCode: Int?, data: Intent?) {
        if (resultCode != null && resultCode == android.app.Activity.RESULT_OK) {
            val money = mMoneyWannaSubstituteEditText.getText().toString()
            // The password screen returns the plain password under "data"; it is hashed together
            // with Apis.PASSWORD_DELAY before it is sent.
            var password = data!!.getStringExtra("data")
            password = MD5Util.encrypt(password + Apis.PASSWORD_DELAY)

            mLoadDialog.show()

            val api = RetrofitUtil.createApi(Apis::class.java)
            // selectedBankCard!! depends on onSubmitClick having refused to open the password
            // screen while no card was selected.
            val call = api.discoverWithdraw(password, money, selectedBankCard!!.id)
            call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BasicResultHandlerObserver<BasicResult<*>>() {
                override fun onFailed(type: Int, e: Throwable, value: BasicResult<*>) {
                    ToastUtils.show(applicationContext, e.message)
                }

                override fun onSuccess(value: BasicResult<*>) {
                    WithdrawStatusActivity_
                            .intent(currentContext)
                            .money(money)
                            .start()

                    // After a successful request this screen closes, so Back from the status
                    // screen does not return to it.
                    finish()
                }

                override fun onComplete() {
                    mLoadDialog.dismiss()
                }
            })
        }
    }

    private fun loadUserInfo() {
        mLoadDialog.show()
        val api = RetrofitUtil.createApi(Apis::class.java)
        // Without the balance no amount can be checked against it, so a failure here closes the
        // screen.
        val call = api.getCommissionUser(commodityId)
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BasicResultHandlerObserver<BasicResult<CommissionUser>>() {
            override fun onFailed(type: Int, e: Throwable, value: BasicResult<CommissionUser>?) {
                this@WithdrawActivity.toast(e.message)
                this@WithdrawActivity.finish()
            }

            override fun onSuccess(value: BasicResult<CommissionUser>) {
                //这里可能报指针异常
                canWithdrawMoney = value.data!!.avilableBalance.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
                mSumCanBeWithdrawTextView.text = String.format(Locale.getDefault(), "%.2f", canWithdrawMoney)
            }

            override fun onComplete() {
                mLoadDialog.dismiss()
            }
        })
    }

    private fun loadBankCard() {
        mLoadDialog.show()

        val api = RetrofitUtil.createApi(Apis::class.java)
        val call = api.bindBankCards
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BasicResultHandlerObserver<BasicListResult<BankCard>>() {
            override fun onFailed(type: Int, e: Throwable, value: BasicListResult<BankCard>) {
                ToastUtils.show(applicationContext, e.message)
                finish()
            }

            override fun onSuccess(value: BasicListResult<BankCard>) {
                // The list is stored even when it is empty, and onBankCardSelectButton then
                // refuses to open the picker.
                val bankCards = value.data
                this@WithdrawActivity.bankCards = bankCards
                if (bankCards == null || bankCards!!.isEmpty()) {
                    this@WithdrawActivity.showNoBankCardBindHint()
                    return
                }

                // Choice order: a single card is taken as is; otherwise the first card with state
                // 1 is taken, and if there is none, the first card.
                if (bankCards!!.size == 1) {
                    this@WithdrawActivity.selectedBankCard = (bankCards as MutableList<BankCard>).get(0)
                    this@WithdrawActivity.updateSelectedBankCard()
                    return
                }

                for (bankCard in bankCards!!) {
                    if (bankCard.state == 1) {
                        this@WithdrawActivity.selectedBankCard = bankCard
                        break
                    }
                }

                // This fallback only runs when no card is already selected and none has state 1.
                if (this@WithdrawActivity.selectedBankCard == null) {
                    this@WithdrawActivity.selectedBankCard = (bankCards as MutableList<BankCard>).get(0)
                }

                this@WithdrawActivity.updateSelectedBankCard()
            }

            override fun onComplete() {
                mLoadDialog.dismiss()
            }
        })
    }

    private fun loaWithdrawFee() {
        val api = RetrofitUtil.createApi(Apis::class.java)
        // No loading dialog is shown for this call, and rate keeps its previous value, 0 on the
        // first load, until it answers.
        val call = api.withdrawFee
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BasicResultHandlerObserver<BasicResult<Float>>() {
            override fun onFailed(type: Int, e: Throwable, value: BasicResult<Float>?) {
                ToastUtils.show(applicationContext, e.message)
                this@WithdrawActivity.finish()
            }

            override fun onSuccess(value: BasicResult<Float>) {
                // The server value is stored as a fraction; the watcher multiplies it by 100 only
                // for display.
                rate = value.data!!.toFloat()
            }

            override fun onComplete() {

            }
        })
    }

    /**
     * Cancelling closes the screen, because no withdrawal can be made without a bound card.
     */
    private fun showNoBankCardBindHint() {
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您还没绑定有银行卡，不能抵换，是否去绑定?")
                .setPositiveButton("去绑定") { dialog, which -> AddOrModifyBankCardActivity_.intent(currentContext).start() }
                .setNegativeButton("取消") { dialog, which -> this@WithdrawActivity.finish() }
                .show()
    }

    private fun updateSelectedBankCard() {
        if (selectedBankCard != null) {
            val bankName = selectedBankCard!!.bankName
            val bankId = selectedBankCard!!.bankAccount
            mBankNameTextView.text = bankName
            // Only the last four characters of the account are shown, for example "…1234" from an
            // account ending in 1234; the account needs at least four characters.
            mBankCardNumberEndTextView.text = bankId.substring(bankId.length - 4, bankId.length)

            val logo = selectedBankCard!!.bankImg
            // The UnionPay icon is shown while the logo loads and if loading fails.
            Glide.with(this).load(logo).placeholder(R.mipmap.icon_yinlian).error(R.mipmap.icon_yinlian).into(mBankLogoImageView)
        }
    }
}
