/*
 * Collects a user's bank card details, checks them and sends them to the server, either as a new
 * card or as an edit of the card passed in as an extra. On start it fills the form from the
 * logged-in user and any passed card, then loads the list of supported banks. The province, bank,
 * branch point and bank of deposit are picked through dialogs, and the selected* fields hold those
 * picks. Choosing a province or a bank clears the later picks. Points and banks of deposit are
 * fetched on demand for the chosen bank and province, and the right-hand click checks everything
 * and sends an add or a modify request.
 */
package com.norberex.ly.ui.activities.bankCardMgr;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicListResult;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.Bank;
import com.norberex.ly.bean.BankCard;
import com.norberex.ly.bean.BankPoint;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_or_modify_bank_card)
public class AddOrModifyBankCardActivity extends BaseActivity {

    /**
     * Card to modify. When it is null the screen adds a new card, and both the request used and
     * the success message follow from that.
     */
    @Extra
    BankCard data;

    @ViewById
    EditText mBankCardNumberEditText;
    @ViewById
    TextView mBankTheCardBelongsToEditText;
    @ViewById
    TextView mAccountOpenAddressEditText;
    @ViewById
    TextView mAccountOpenBranchEditText;
    @ViewById
    TextView mBankOfDepositEditText;
    @ViewById
    EditText mBankOfDepositNumberEditText;
    @ViewById
    TextView mBankOwnerNameEditText;
    @ViewById
    EditText mBankOfDepositManualInputEditText;
    /**
     * When checked, the bank of deposit is typed into mBankOfDepositManualInputEditText instead of
     * being picked, and the picked point and deposit are sent as null.
     */
    @ViewById
    CheckBox mDepositNotFoundCheckBox;
    @ViewById
    View mAutoSelectDepositContainerView;

    private Bank selectedBank;
    private String selectedProvince;
    /**
     * Branch point picked from the server list. It is sent as a filter when loading banks of
     * deposit, and it is reset to null whenever the province, the bank or manual mode changes.
     */
    private String selectedPoint;
    /**
     * Picked bank of deposit. Resets set it to either an empty string or null, and the submit
     * check treats both as missing.
     */
    private String selectedBankOfDeposit;
    /**
     * Province names from resources, shown in the province dialog. A dialog index maps straight
     * back into this array.
     */
    private String[] province;
    private String[] mBankPoint;
    private String[] mBankOfDeposit;

    /**
     * Supported banks from loadBanks. It stays null until that request succeeds, and the bank
     * dialog checks for that.
     */
    private List<Bank> mSupportBank;

    /**
     * One load dialog is shared by all three requests. Each request shows it on start and
     * dismisses it in onComplete.
     */
    private LoadDialog mLoadDialog;

    @AfterViews
    public void init() {
        // Without a logged-in user only a toast is shown and nothing is loaded. initBankCard reads
        // User.get(), so it runs only in the else branch.
        if (User.get() == null)
            ToastUtils.show(getApplicationContext(), R.string.toast_not_login);
        else {
            // The load dialog must exist before loadBanks runs, because loadBanks shows it.
            mLoadDialog = new LoadDialog(this, false);
            province = getResources().getStringArray(R.array.province);
            initBankCard();
            loadBanks();
        }
    }

    private void initBankCard() {
        // The owner name always comes from the user's ID card name, not from the stored card.
        mBankOwnerNameEditText.setText(User.get().idcardName);

        if (data != null) {
            mBankCardNumberEditText.setText(data.getBankAccount());
            mAccountOpenAddressEditText.setText(data.getBankAccountPro());
            mBankTheCardBelongsToEditText.setText(data.getBankName());
            mAccountOpenBranchEditText.setText(data.getBankPoint());
            mBankOfDepositEditText.setText(data.getBankPointBranch());
            mBankOfDepositManualInputEditText.setText(data.getBankBranch());
            mBankOfDepositNumberEditText.setText(data.getBankBranchNo());
            // An empty point branch on the stored card means its bank of deposit was typed in by
            // hand, so the checkbox starts checked and the manual field shows that value.
            mDepositNotFoundCheckBox.setChecked(TextUtils.isEmpty(data.getBankPointBranch()));

            // cache values for modify.
            selectedBank = new Bank(data.getBankId(), data.getBankName());
            // Caching the stored picks lets onRightClick submit an unchanged card without any
            // dialog being reopened.
            selectedProvince = data.getBankAccountPro();
            selectedPoint = data.getBankPoint();
            selectedBankOfDeposit = data.getBankPointBranch();
        }
    }

    /**
     * 开户地址省份
     */
    @Click
    void onAccountOpenAddressButtonClick() {
        Util.closeInputMethod(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(province, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedProvince = province[which];
                mAccountOpenAddressEditText.setText(selectedProvince);
                // Points and banks of deposit depend on the province, so picking a province clears
                // both.
                selectedPoint = null;
                selectedBankOfDeposit = "";
                mBankOfDepositEditText.setText(selectedBankOfDeposit);
                mAccountOpenBranchEditText.setText("");
            }
        });
        builder.show();
    }

    /**
     * 所属发卡银行
     */
    @Click
    void onBankTheCardBelongsToButtonClick() {
        Util.closeInputMethod(this);
        // This depends on loadBanks having succeeded. Until mSupportBank is set the list is
        // requested again instead, and an empty list shows an empty dialog.
        if (mSupportBank == null) {
            loadBanks();
            return;
        }
        // Names are copied in list order, so the dialog's which index maps straight back to
        // mSupportBank.
        String[] mSupportBankArray = new String[mSupportBank.size()];
        for (int i = 0, count = mSupportBank.size(); i < count; i++)
            mSupportBankArray[i] = mSupportBank.get(i).getBankName();

        new AlertDialog.Builder(this)
                .setItems(mSupportBankArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedBank = mSupportBank.get(which);
                        mBankTheCardBelongsToEditText.setText(selectedBank.getBankName());
                        // A new bank makes the point and deposit chosen for the previous bank
                        // invalid, so both are cleared.
                        selectedPoint = null;
                        selectedBankOfDeposit = "";
                        mBankOfDepositEditText.setText(selectedBankOfDeposit);
                        mAccountOpenBranchEditText.setText("");
                    }
                }).show();
    }

    /**
     * 开户网点
     */
    @Click
    void onAccountOpenBranchButtonClick() {
        Util.closeInputMethod(this);
        // Both the cached province and the visible text must be non-empty. The text check also
        // catches a field cleared by another picker.
        if (TextUtils.isEmpty(selectedProvince) || TextUtils.isEmpty(mAccountOpenAddressEditText.getText().toString()))
            ToastUtils.show(this, "请选择开户地");
        else if (selectedBank == null || TextUtils.isEmpty(mBankTheCardBelongsToEditText.getText().toString()))
            ToastUtils.show(this, "请选择所属银行");
        else
            loadBankPoint(true);
    }

    /**
     * 开户行
     */
    @Click
    void onBankOfDepositButtonClick() {
        Util.closeInputMethod(this);
        // Same preconditions as the point picker. loadBankPoint(false) also sends selectedPoint,
        // which is still null if no point has been picked.
        if (TextUtils.isEmpty(selectedProvince) || TextUtils.isEmpty(mAccountOpenAddressEditText.getText().toString()))
            ToastUtils.show(this, "请选择开户地");
        else if (selectedBank == null || TextUtils.isEmpty(mBankTheCardBelongsToEditText.getText().toString()))
            ToastUtils.show(this, "请选择所属银行");
        else
            loadBankPoint(false);
    }

    @CheckedChange(R.id.mDepositNotFoundCheckBox)
    void onDepositNotFoundCheckBoxChange(boolean checked) {
        // Manual mode hides the pickers and drops any picked point and deposit, so onRightClick
        // reads the typed deposit instead. Unchecking clears the typed text but does not restore
        // the earlier picks.
        if (checked) {
            mAutoSelectDepositContainerView.setVisibility(View.GONE);
            mBankOfDepositManualInputEditText.setVisibility(View.VISIBLE);
            mAccountOpenBranchEditText.setText("");
            mBankOfDepositEditText.setText("");
            selectedPoint = null;
            selectedBankOfDeposit = null;
        } else {
            mAutoSelectDepositContainerView.setVisibility(View.VISIBLE);
            mBankOfDepositManualInputEditText.setVisibility(View.GONE);
            mBankOfDepositManualInputEditText.setText("");
        }
    }

    /**
     * Requests supported banks on an IO thread and handles the result on the main thread.
     * mSupportBank is set only on success, so after a failure the next bank click requests the
     * list again.
     */
    private void loadBanks() {
        mLoadDialog.show();
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicListResult<Bank>> call = api.getBanks();
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicListResult<Bank>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicListResult<Bank> value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(BasicListResult<Bank> value) {
                        mSupportBank = value.data;
                    }

                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                    }
                });
    }

    // isBankPoint 为true， 加载开户网点， 反之加载开户行
    private void loadBankPoint(final boolean isBankPoint) {
        mLoadDialog.show();
        Apis api = RetrofitUtil.createApi(Apis.class);
        // The third argument is null when loading points, so the point filter is sent only when
        // loading banks of deposit.
        Observable<BasicResult<BankPoint>> call = api.getBankPoint(selectedBank.getBankName(), selectedProvince, isBankPoint ? null : selectedPoint);
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult<BankPoint>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult<BankPoint> value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(BasicResult<BankPoint> value) {
                        // Points arrive in data.points and banks of deposit in data.childs. A null
                        // or empty array only shows a toast and opens no dialog.
                        if (isBankPoint) {
                            mBankPoint = value.data.points;
                            if (mBankPoint == null || mBankPoint.length == 0)
                                ToastUtils.show(getApplicationContext(), "未找到相关开户网点!");
                            else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext());
                                builder.setItems(mBankPoint, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Picking a point makes the deposit below it invalid, and
                                        // it also clears any typed deposit text.
                                        selectedPoint = mBankPoint[which];
                                        mAccountOpenBranchEditText.setText(selectedPoint);
                                        selectedBankOfDeposit = null;
                                        mBankOfDepositEditText.setText("");
                                        mBankOfDepositManualInputEditText.setText("");
                                    }
                                });
                                builder.show();
                            }
                        } else {
                            mBankOfDeposit = value.data.childs;
                            if (mBankOfDeposit == null || mBankOfDeposit.length == 0)
                                ToastUtils.show(getApplicationContext(), "未找到相关开户行!");
                            else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext());
                                builder.setItems(mBankOfDeposit, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Picking from the list clears the manual text, so only
                                        // one deposit source is filled.
                                        selectedBankOfDeposit = mBankOfDeposit[which];
                                        mBankOfDepositEditText.setText(selectedBankOfDeposit);
                                        mBankOfDepositManualInputEditText.setText("");
                                    }
                                });
                                builder.show();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                    }
                });
    }

    @Override
    public void onRightClick(View v) {
        // Checks run in order and stop at the first failure with a toast. The number must be
        // present and 16 to 19 characters long after trimming, so 15 fails and 19 passes; then a
        // bank and a province must be chosen.
        String bankCardNumber = mBankCardNumberEditText.getText().toString().trim();
        if (TextUtils.isEmpty(bankCardNumber))
            ToastUtils.show(getApplicationContext(), "请输入银行卡号");
        else if (bankCardNumber.length() < 16 || bankCardNumber.length() > 19)
            ToastUtils.show(getApplicationContext(), "请输入16-19银行卡号");
        else if (selectedBank == null)
            ToastUtils.show(getApplicationContext(), "请选择发卡银行");
        else if (TextUtils.isEmpty(selectedProvince))
            ToastUtils.show(getApplicationContext(), "请选择开户地");
        else {
            String accountOpenBranch = selectedPoint;
            // A point is required only in picker mode. Manual mode can submit without one.
            if (TextUtils.isEmpty(accountOpenBranch) && !mDepositNotFoundCheckBox.isChecked()) {
                ToastUtils.show(getApplicationContext(), "请选择开户网点!");
                return;
            }

            String bankOfDeposit;   // 开户行
            // In manual mode the deposit comes from the typed field, and otherwise from the picked
            // value.
            if (mDepositNotFoundCheckBox.isChecked()) {
                bankOfDeposit = mBankOfDepositManualInputEditText.getText().toString().trim();
                if (TextUtils.isEmpty(bankOfDeposit)) {
                    ToastUtils.show(getApplicationContext(), "请输入开户行");
                    return;
                }
            } else {
                bankOfDeposit = selectedBankOfDeposit;
                if (TextUtils.isEmpty(bankOfDeposit)) {
                    ToastUtils.show(getApplicationContext(), "请选择开户行，如果没找到你银行所在的开户行，请手动输入!");
                    return;
                }
            }
            String bankNumberOfDeposit = mBankOfDepositNumberEditText.getText().toString().trim();   // 行号 可选
            // The optional bank number passes when it is empty or exactly 12 characters long, so
            // 11 fails. Only the length is checked.
            if (!TextUtils.isEmpty(bankNumberOfDeposit) && bankNumberOfDeposit.length() != 12) {
                ToastUtils.show(getApplicationContext(), "开户行行号(联行号)必须为12位数字");
                return;
            }
            // The request sends User.get().idcardName, not this text. This field only guards
            // against an empty name.
            String name = mBankOwnerNameEditText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getApplicationContext(), "请输入持卡人姓名");
            } else {
                mLoadDialog.show();
                Apis api = RetrofitUtil.createApi(Apis.class);
                Observable<BasicResult> call;
                if (data == null) {
                    // In manual mode the typed deposit goes in the manual slot, and the point and
                    // picked-deposit slots are null. Otherwise the manual slot is null. The bank
                    // number is sent even when it is empty.
                    call = api.addBankCard(selectedBank.getId(), bankCardNumber,
                            User.get().idcardName, User.get().phone, selectedProvince,
                            User.get().idcard,
                            mDepositNotFoundCheckBox.isChecked() ? bankOfDeposit : null,
                            mDepositNotFoundCheckBox.isChecked() ? null : accountOpenBranch,
                            mDepositNotFoundCheckBox.isChecked() ? null : bankOfDeposit,
                            bankNumberOfDeposit);
                } else {
                    // Same arguments as addBankCard, with the id of the card being modified first.
                    call = api.modifyBankCard(data.getId(),
                            selectedBank.getId(),
                            bankCardNumber, User.get().idcardName, User.get().phone,
                            selectedProvince, User.get().idcard,
                            mDepositNotFoundCheckBox.isChecked() ? bankOfDeposit : null,
                            mDepositNotFoundCheckBox.isChecked() ? null : accountOpenBranch,
                            mDepositNotFoundCheckBox.isChecked() ? null : bankOfDeposit,
                            bankNumberOfDeposit);
                }

                call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BasicResultHandlerObserver<BasicResult>() {
                            @Override
                            public void onFailed(int type, Throwable e, BasicResult value) {
                                ToastUtils.show(getApplicationContext(), e.getMessage());
                            }

                            @Override
                            public void onSuccess(BasicResult value) {
                                ToastUtils.show(getApplicationContext(), data == null ? "银行卡添加成功!" : "银行卡修改成功!");
                                // No result intent is set before finishing.
                                finish();
                            }

                            @Override
                            public void onComplete() {
                                mLoadDialog.dismiss();
                            }
                        });
            }
        }
    }
}
