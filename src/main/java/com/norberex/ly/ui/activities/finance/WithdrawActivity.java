/*
 * Screen that lets a logged-in user withdraw part of the available balance to a bound bank card.
 * On start it reads the available balance from User.get(), limits what can be typed into the
 * amount field, and fetches the bound cards, choosing one to display. Submitting checks the amount
 * and that a pay password exists, then opens password entry with request code 5. That result may
 * show a gift confirmation before submit sends the hashed password, amount and card id to the
 * server. Card choice goes through a picker started with request code 4, and each result arrives
 * in the @OnActivityResult method with the matching code.
 */
package com.norberex.ly.ui.activities.finance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicListResult;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.BankCard;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.activities.InputPasswordActivity_;
import com.norberex.ly.ui.activities.bankCardMgr.AddOrModifyBankCardActivity_;
import com.norberex.ly.ui.activities.bankCardMgr.BackCardSelectActivity_;
import com.norberex.ly.ui.activities.user.ModifyPayPasswordActivity_;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.utils.CashierInputFilter;
import com.dalvanix.framework.common.MD5Util;
import com.dalvanix.framework.context.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_withdraw)
public class WithdrawActivity extends BaseActivity {

    @ViewById
    EditText mMoneyWannaSubstituteEditText;
    @ViewById
    ImageView mBankLogoImageView;
    @ViewById
    TextView mBankNameTextView;
    @ViewById
    TextView mBankCardNumberEndTextView;
    @ViewById
    TextView mSumCanBeWithdrawTextView;
    @ViewById
    TextView mWithdrawHandlingChargeTextView;

    /**
     * Loading dialog created in init; loadBankCard and submit show it before their request and
     * dismiss it in onComplete.
     */
    private LoadDialog mLoadDialog;
    /**
     * Card used by submit and shown by updateSelectedBankCard. It is set by loadBankCard's default
     * choice or by the picker result, and while it is still null submit stops with a toast.
     */
    private BankCard selectedBankCard;
    /**
     * Available balance, read only once in init; the amount watcher clamps to this value, so later
     * balance changes are not seen on this screen.
     */
    private double canWithdrawMoney;
    /**
     * Bound cards from the server; this stays null until loadBankCard succeeds, so the select
     * button refuses to open the picker before then.
     */
    private List<BankCard> bankCards;

    @AfterViews
    public void init() {
        // Stops before any view setup or request when no user is logged in, since the later
        // handlers read User.get() without checking it.
        if (User.get() == null) {
            ToastUtils.show(getApplicationContext(), "您还未登录，请先登录!");
            finish();
            return;
        }

        canWithdrawMoney = User.get().getAviableBalance();

        mLoadDialog = new LoadDialog(this, false);
        // Balance is shown with two decimals in the device locale.
        mSumCanBeWithdrawTextView.setText(String.format(Locale.getDefault(), "%.2f", canWithdrawMoney));
        mMoneyWannaSubstituteEditText.setFilters(new InputFilter[]{new CashierInputFilter()});
        mMoneyWannaSubstituteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detached while rewriting the text, because setText would call afterTextChanged
                // again and recurse; it is reattached at the end.
                mMoneyWannaSubstituteEditText.removeTextChangedListener(this);
                String text = s.toString();
                // A trailing dot, as in "12.", is dropped so the text can be parsed as a whole
                // number.
                if (text.endsWith(".")) {
                    text = text.replace(".", "");
                }
                if (!TextUtils.isEmpty(text)) {
                    long money = Long.parseLong(text);
                    // Clamp to the available balance, rounded down to a multiple of 10
                    if (money > canWithdrawMoney) {
                        // For a balance of 1234.56, typing 2000 gives 1234.56 - 4.56 = 1230.
                        money = (long) (canWithdrawMoney - (canWithdrawMoney % 10));
                        text = String.valueOf(money);
                    }
                    // Collapses inputs such as "00" to a single "0".
                    if (money == 0) {
                        text = "0";
                    }
                }
                mMoneyWannaSubstituteEditText.setText(text);
                // Keeps the cursor at the end after the text is replaced.
                mMoneyWannaSubstituteEditText.setSelection(text.length());
                mMoneyWannaSubstituteEditText.addTextChangedListener(this);
            }
        });

        // Runs last so mLoadDialog exists before loadBankCard shows it.
        loadBankCard();
    }

    @Click(R.id.btn_select_bank_card)
    void onBankCardSelectButton() {
        if (bankCards == null || bankCards.isEmpty()) {
            ToastUtils.show(getApplicationContext(), "没获取到已绑定的银行卡!");
            return;
        }

        // The picker gets a copy of the list, and request code 4 routes its answer to
        // onBankCardSelectResult.
        BackCardSelectActivity_.intent(this)
                .bindBankCards(new ArrayList<>(bankCards))
                .startForResult(4);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Click(R.id.btn_withdraw_submit)
    void onSubmitClick() {
        String money = mMoneyWannaSubstituteEditText.getText().toString();
        if (TextUtils.isEmpty(money)) {
            ToastUtils.show(getApplicationContext(), "请输入抵换金额!");
            return;
        }

        double moneyDouble = Double.parseDouble(money);
        // The amount must be at least 100 and a multiple of 10; for example 150 passes, while 95
        // and 155 are rejected.
        if (moneyDouble < 100) {
            ToastUtils.show(getApplicationContext(), "抵换金额不能小于100元!");
            return;
        }

        if (moneyDouble % 10 != 0) {
            ToastUtils.show(getApplicationContext(), "抵换金额只能为10的倍数!");
            return;
        }

        // Without a stored pay password the user is offered the setup screen instead of password
        // entry; cancelling only closes the dialog.
        if (TextUtils.isEmpty(User.get().getPayPassword())) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("你还没有设置支付密码，是否设置支付密码?")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ModifyPayPasswordActivity_.intent(getCurrentContext()).start();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
            return;
        }

        // Request code 5 sends the entered password to onInputPasswordResult.
        InputPasswordActivity_.intent(getCurrentContext()).startForResult(5);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @OnActivityResult(4)
    void onBankCardSelectResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The picker returns the chosen card as a parcelable under "data", replacing any default
        // chosen by loadBankCard.
        selectedBankCard = data.getParcelableExtra("data");
        updateSelectedBankCard();
    }

    @OnActivityResult(5)
    void onInputPasswordResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        final String password = data.getStringExtra("data");
        // The amount is read again from the field at this point, not taken from the value checked
        // in onSubmitClick.
        final String money = mMoneyWannaSubstituteEditText.getText().toString();
        // The gift is 10% of the amount at two decimals with trailing zeros stripped; 150 gives
        // 15, which toPlainString prints as "15" rather than 1.5E+1.
        final BigDecimal bdMoney = new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        final BigDecimal bmSend = bdMoney.multiply(new BigDecimal("0.1")).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        // The gift confirmation appears only when the other balance covers the gift, and submit
        // then waits for the positive button; otherwise submit runs at once.
        if (User.get().getOtherBalance().compareTo(bmSend) >= 0) {
            new AlertDialog.Builder(this)
                    .setTitle("尊敬的用户:")
                    .setMessage(String.format("您本次抵换金额为%s元，赠送金额%s元。感谢你对懒鱼系统的支持！", bdMoney.toPlainString(), bmSend.toPlainString()))
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit(password, money);
                        }
                    }).show();

        } else {
            submit(password, money);
        }
    }

    private void submit(String password, final String money) {
        // A card is required because its id is part of the request.
        if (selectedBankCard == null) {
            ToastUtils.show(getApplicationContext(), "没获取到已绑定的银行卡!");
            return;
        }
        // The password has Apis.PASSWORD_DELAY appended and is MD5-hashed before sending.
        String s1 = MD5Util.encrypt(password + Apis.PASSWORD_DELAY);
        mLoadDialog.show();
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicResult> call = api.withdraw(s1, money, selectedBankCard.getId());

        // The request runs on the io scheduler and callbacks come back on the main thread, so they
        // can touch views and start activities.
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult basicResult) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(BasicResult basicResult) {
                        // On success the status screen receives the submitted amount and this
                        // screen closes.
                        WithdrawStatusActivity_.intent(getCurrentContext())
                                .money(money)
                                .start();
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                    }
                });
    }

    private void loadBankCard() {
        mLoadDialog.show();
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicListResult<BankCard>> call = api.getBindBankCards();

        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicListResult<BankCard>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicListResult<BankCard> basicListResult) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                        // Without the card list the screen cannot proceed, so a load failure
                        // closes it.
                        finish();
                    }

                    @Override
                    public void onSuccess(BasicListResult<BankCard> basicListResult) {
                        bankCards = basicListResult.data;
                        if (bankCards == null || bankCards.isEmpty()) {
                            // With no bound card, the user is asked to bind one or leave.
                            showNoBankCardBindHint();
                            return;
                        }

                        // A single card is selected directly.
                        if (bankCards.size() == 1) {
                            selectedBankCard = bankCards.get(0);
                            updateSelectedBankCard();
                            return;
                        }

                        // With several cards, the first with state 1 is chosen, falling back to
                        // the first card when none has that state.
                        for (BankCard bankCard : bankCards) {
                            if (bankCard.getState() == 1) {
                                selectedBankCard = bankCard;
                                break;
                            }
                        }

                        if (selectedBankCard == null) {
                            selectedBankCard = bankCards.get(0);
                        }
                        updateSelectedBankCard();
                    }

                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                    }
                });
    }

    private void showNoBankCardBindHint() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您还没绑定有银行卡，不能抵换，是否去绑定?")
                .setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The binding screen is started without a result and cards are loaded only
                        // from init, so this screen does not reload them when the user returns.
                        AddOrModifyBankCardActivity_.intent(getCurrentContext()).start();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining to bind closes the screen, since no withdrawal can be made
                        // without a card.
                        finish();
                    }
                })
                .show();
    }

    private void updateSelectedBankCard() {
        if (selectedBankCard == null) {
            return;
        }

        String bankName = selectedBankCard.getBankName();
        String bankId = selectedBankCard.getBankAccount();
        mBankNameTextView.setText(bankName);
        // Only the last four characters of the account are shown.
        mBankCardNumberEndTextView.setText(bankId.substring(bankId.length() - 4, bankId.length()));

        String logo = selectedBankCard.getBankImg();
        // The same mipmap is shown while the logo loads and when loading fails.
        Glide.with(this).load(logo).placeholder(R.mipmap.icon_yinlian).error(R.mipmap.icon_yinlian).into(mBankLogoImageView);

        String rateDesc = selectedBankCard.getWithdrawRateDesc();
        // The fee text is cleared and hidden with GONE when the card has no description, so text
        // from a previously selected card does not remain.
        if (!TextUtils.isEmpty(rateDesc)) {
            mWithdrawHandlingChargeTextView.setText(rateDesc);
            mWithdrawHandlingChargeTextView.setVisibility(View.VISIBLE);
        } else {
            mWithdrawHandlingChargeTextView.setText("");
            mWithdrawHandlingChargeTextView.setVisibility(View.GONE);
        }
    }
}
