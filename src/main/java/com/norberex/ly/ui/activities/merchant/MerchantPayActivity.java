/*
 * Lets a logged-in user pay a merchant by balance, WeChat, Alipay or cash, then opens a result
 * screen. init sets up the amount field so every edit updates both the money field and the pay-way
 * fragment, and registers the offered pay ways. The confirm button checks money, reads the
 * fragment's checked type and routes to one of four flows. WeChat's outcome arrives later over
 * EventBus in onEventMainThread, which is why the activity registers in onCreate and unregisters
 * in onDestroy. The balance flow detours through InputPasswordActivity_ with request code 5 and
 * resumes in onInputPasswordResult.
 */
package com.norberex.ly.ui.activities.merchant;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.alipay.sdk.app.PayTask;
import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.PayResult;
import com.norberex.ly.bean.User;
import com.norberex.ly.bus.EventKeys;
import com.norberex.ly.ui.activities.InputPasswordActivity_;
import com.norberex.ly.ui.dialog.InputRetailVouchersDialog;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.fragment.PayWayChoiceFragment;
import com.norberex.ly.utils.CashierInputFilter;
import com.norberex.ly.utils.Event;
import com.dalvanix.framework.common.MD5Util;
import com.dalvanix.framework.context.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_merchant_pay)
public class MerchantPayActivity extends BaseActivity {

    /**
     * money starts as the amount passed by the launching screen and is overwritten by the text
     * watcher on each edit; every pay request sends this string as the amount.
     */
    @Extra
    String merchantName, merchantCode, money, merchantLogo;
    /**
     * Only a value greater than zero makes init offer BALANCE as a pay way; zero or a negative
     * value hides it.
     */
    @Extra
    double balancePayFlag;//商家是否接受余额支付

    @ViewById
    TextView mMerchantNameTextView;
    @FragmentById
    PayWayChoiceFragment mMerchantPayWayChoiceFragment;
    @ViewById
    EditText mInputMoneyTextView;
    @ViewById
    TextView mUseRetailVouchersSumTextView;

    private LoadDialog mLoadDialog;
    /**
     * Created in init after the voucher button's listener is attached, but still before any click
     * can be delivered, so the listener never sees it null.
     */
    private InputRetailVouchersDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @AfterViews
    public void init() {
        // Without a logged-in user the screen closes before mLoadDialog and the listeners are set
        // up, so none of the pay flows can run.
        if (null == User.get()) {
            ToastUtils.show(getApplicationContext(), "您还未登录，请先登录!");
            finish();
            return;
        }
        mLoadDialog = new LoadDialog(this, false);
        mMerchantNameTextView.setText(merchantName);
        // Float.parseFloat in the watcher below throws on text it cannot parse, so what reaches it
        // depends on this filter.
        mInputMoneyTextView.setFilters(new InputFilter[]{new CashierInputFilter()});

        //获取到输入的金额
        mInputMoneyTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field resets both the fragment and money to zero; for example,
                // deleting "25" leaves money as "0", which onSureToPayButtonClick then rejects.
                if (null != s && s.length() != 0) {
                    String value = s.toString();
                    mMerchantPayWayChoiceFragment.setMoney(Float.parseFloat(value));
                    MerchantPayActivity.this.money = value;
                } else {
                    mMerchantPayWayChoiceFragment.setMoney(0f);
                    MerchantPayActivity.this.money = "0";
                }
            }
        });

        findViewById(R.id.mUseRetailVouchersButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.show();
            }
        });

        dialog = new InputRetailVouchersDialog(getCurrentContext());
        dialog.setOnSureClickListener(new InputRetailVouchersDialog.OnSureClickListener() {
            @Override
            public void OnSureClick(String money) {
                // The voucher amount is only displayed; none of the pay requests in this class
                // send it.
                mUseRetailVouchersSumTextView.setText(money);
            }
        });


        // Pay ways are added in a fixed order: balance first when allowed, then WeChat, then
        // Alipay.
        if (balancePayFlag > 0) {//可支持余额支付标识
            mMerchantPayWayChoiceFragment.addPayWay(PayWayChoiceFragment.PayType.BALANCE);
        }
        mMerchantPayWayChoiceFragment.addPayWay(PayWayChoiceFragment.PayType.WECHAT);
        mMerchantPayWayChoiceFragment.addPayWay(PayWayChoiceFragment.PayType.ALIPAY);
    }


    @Click(R.id.mSureToPayButton)
    public void onSureToPayButtonClick() {
        // isEmpty covers null and "", and the numeric check catches zero in any spelling; for
        // example, "0.00" parses to 0.0 and is rejected.
        if (TextUtils.isEmpty(money) || Double.parseDouble(money) == 0) {
            ToastUtils.show(getApplicationContext(), "请输入大于0的金额!");
            return;
        }
        PayWayChoiceFragment.PayType type = mMerchantPayWayChoiceFragment.getCheckedPayType();
        if (type == PayWayChoiceFragment.PayType.WECHAT) {
            wechatPay();
        } else if (type == PayWayChoiceFragment.PayType.CASH) {
            // Cash needs an explicit confirmation; cashPay runs only from the positive button, and
            // the negative button just closes the dialog.
            new AlertDialog.Builder(this).setTitle("提示").setMessage("你确定使用现金支付吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cashPay();
                }
            }).setNegativeButton("取消", null).show();
        } else if (type == PayWayChoiceFragment.PayType.ALIPAY) {
            alipay();
        } else {
            //余额
            if (!mMerchantPayWayChoiceFragment.isBalanceEnoughToPay()) {
                // The fragment judges sufficiency against the amount pushed to it through setMoney
                // by the text watcher.
                ToastUtils.show(getApplicationContext(), "余额不足，请选择其他支付方式!");
            } else {
                // The request code 5 must match @OnActivityResult(5) on onInputPasswordResult, or
                // the entered password is never delivered back.
                InputPasswordActivity_.intent(this).startForResult(5);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        }
    }

    //现金支付
    private void cashPay() {
        mLoadDialog.show();
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicResult> call = api.cashPay(merchantCode, money);

        // The request runs on the io scheduler while callbacks are observed on the main thread, so
        // they can touch views, show toasts and start activities.
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(BasicResult value) {
                        MerchantPayStatusActivity_.intent(getCurrentContext()).mchName(merchantName).mchCode(merchantCode)
                                .logo(merchantLogo).money(money).start();
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                    }
                });
    }

    @OnActivityResult(5)
    void onInputPasswordResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The password comes back under the key "data". Only its MD5 hash, computed over the
            // password followed by Apis.PASSWORD_DELAY, goes into the request.
            String password = data.getStringExtra("data");
            password = MD5Util.encrypt(password + Apis.PASSWORD_DELAY);
            mLoadDialog.show();
            Apis api = RetrofitUtil.createApi(Apis.class);
            Observable<BasicResult> call = api.balancePay(merchantCode, money, password);

            call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BasicResultHandlerObserver<BasicResult>() {
                        @Override
                        public void onFailed(int type, Throwable e, BasicResult value) {
                            ToastUtils.show(getApplicationContext(), e.getMessage());
                        }

                        @Override
                        public void onSuccess(BasicResult value) {
                            // A successful balance payment changes the user's funds, so other
                            // subscribers are asked to refresh user info before the result screen
                            // opens.
                            EventBus.getDefault().post(new Event<>(EventKeys.RequestUpdateUserInfo));
                            MerchantPayBalanceStatusActivity_.intent(getCurrentContext()).mchName(merchantName).mchCode(merchantCode).money(money).start();
                            finish();
                        }

                        @Override
                        public void onComplete() {
                            mLoadDialog.dismiss();
                        }
                    });

        }
    }

    private void wechatPay() {
        mLoadDialog.show();
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicResult<HashMap<String, String>>> call = api.wechatPay(merchantCode, money, null);
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult<HashMap<String, String>>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult<HashMap<String, String>> value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(BasicResult<HashMap<String, String>> value) {
                        // The server returns the WeChat pay parameters as a string map; each
                        // PayReq field is copied from its matching lowercase key.
                        HashMap<String, String> param = value.data;
                        PayReq req = new PayReq();
                        req.appId = param.get("appid");
                        req.partnerId = param.get("partnerid");
                        req.prepayId = param.get("prepayid");
                        req.nonceStr = param.get("noncestr");
                        req.timeStamp = param.get("timestamp");
                        req.packageValue = param.get("package");
                        req.sign = param.get("sign");
                        req.extData = null; // optional
                        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                        IWXAPI api = WXAPIFactory.createWXAPI(getCurrentContext(), "YOUR_WECHAT_APP_ID");
                        // If registration fails, a toast is shown and no request is sent. On
                        // success the outcome is not known here and arrives later through
                        // onEventMainThread.
                        boolean register = api.registerApp("YOUR_WECHAT_APP_ID");
                        if (register) {
                            api.sendReq(req);
                        } else {
                            ToastUtils.show(getApplicationContext(), "未能调起微信支付，可能您还没有安装微信!");
                        }
                    }

                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                    }
                });
    }

    /**
     * Under greenrobot EventBus's naming convention this handler runs on the main thread. Only
     * WEIXIN_PAY events are acted on, and error codes other than the three listed fall through
     * without any message.
     */
    public void onEventMainThread(Event<BaseResp> event) {
        if (event.getKey() == EventKeys.WEIXIN_PAY) {
            BaseResp resp = event.getData();
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtils.show(getApplicationContext(), "支付失败，请检查微信是否正常登录!");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    MerchantPayStatusActivity_.intent(getCurrentContext()).mchName(merchantName).mchCode(merchantCode)
                            .logo(merchantLogo).money(money).start();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.show(getApplicationContext(), "您已取消支付!");
                    break;
            }
        }
    }

    private void alipay() {
        mLoadDialog.show();
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicResult<HashMap<String, String>>> call = api.apipay(merchantCode, money, null);
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult<HashMap<String, String>>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult<HashMap<String, String>> value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(BasicResult<HashMap<String, String>> value) {
                        // The server's signed order string is handed unchanged to the Alipay SDK.
                        final String orderInfo = value.data.get("orderString");
                        pullAlipay(orderInfo);
                    }

                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                    }
                });
    }

    private void pullAlipay(final String orderInfo) {
        // PayTask.payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread,
        // and the result is observed back on the main thread. Passing true asks the SDK to show
        // its own loading UI.
        Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> observableEmitter) throws Exception {
                PayTask alipay = new PayTask(getCurrentContext());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // Exactly one result map is emitted per payment attempt, and it is read by the
                // consumer below.
                observableEmitter.onNext(result);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> stringStringMap) throws Exception {
                        PayResult payResult = new PayResult(stringStringMap);
                        String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // Only status "9000" counts as paid and opens the same result screen
                            // as the WeChat and cash flows.
                            MerchantPayStatusActivity_.intent(getCurrentContext()).mchName(merchantName).mchCode(merchantCode)
                                    .logo(merchantLogo).money(money).start();
                            finish();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // "6001" gets a cancellation toast; any other status shows the generic
                            // failure toast.
                            ToastUtils.show(getApplicationContext(), "你已取消支付!");
                        } else {
                            ToastUtils.show(getApplicationContext(), "支付失败!");
                        }
                    }
                });
    }

}
