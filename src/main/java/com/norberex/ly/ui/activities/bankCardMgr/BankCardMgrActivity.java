/*
 * Shows the logged-in user's bound bank cards by switching one container between an empty-state
 * fragment and a card-list fragment. init picks the first fragment from the cached user's binding
 * flag. Every onResume then reloads the card list from the server on an IO thread and swaps the
 * fragment on the main thread to match the result. The loaded list caps the add action at five
 * cards, and on destroy a non-empty list marks the user as bound and saves that flag.
 */
package com.norberex.ly.ui.activities.bankCardMgr;

import android.view.View;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicListResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.BankCard;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.fragment.HaveBankCardBindFragment;
import com.norberex.ly.ui.fragment.HaveBankCardBindFragment_;
import com.norberex.ly.ui.fragment.NoBankCardBindFragment;
import com.norberex.ly.ui.fragment.NoBankCardBindFragment_;
import com.dalvanix.framework.context.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_bank_card_mgr)
public class BankCardMgrActivity extends BaseActivity {

    /**
     * Both fragments are built once with the activity and reused on every swap, so the list
     * fragment keeps the loading dialog and cards last set on it.
     */
    private NoBankCardBindFragment mNoBankCardBindFragment = NoBankCardBindFragment_.builder().build();
    private HaveBankCardBindFragment mHaveBankCardBindFragment = HaveBankCardBindFragment_.builder().build();
    /**
     * Holds the last list from the server and is null until the first load. It is also null when
     * the server returns no data, which both the add limit and onDestroy treat as no cards.
     */
    private List<BankCard> cards;
    private LoadDialog mLoadDialog;

    @AfterViews
    public void init() {
        // Without a user, no dialog is created, which later makes loadBankCard return early, and
        // no fragment is placed.
        if (User.get() == null) {
            ToastUtils.show(getApplicationContext(), "你还没有登录,不能管理银行卡!");
        } else {
            mLoadDialog = new LoadDialog(this, false);
            if (User.get().bindingFlag == 1) {
                replaceSupportFragment(R.id.mFragmentContainer, mHaveBankCardBindFragment);
            } else {
                replaceSupportFragment(R.id.mFragmentContainer, mNoBankCardBindFragment);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBankCard();
    }

    @Override
    public void onRightClick(View v) {
        // Example: with 5 cards loaded the add screen is not opened, while with 4 cards, or before
        // any load (cards null), it is.
        if (cards != null && cards.size() >= 5) {
            ToastUtils.show(getApplicationContext(), "已绑定5张银行卡，请先删除再添加或直接修改银行卡!");
        } else {
            AddOrModifyBankCardActivity_.intent(this).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 如果绑定过银行卡，则说明已经绑定了
        if (cards != null && cards.size() > 0) {
            User user = User.get();
            user.bindingFlag = 1;
            user.save();
            cards.clear();
        }
    }

    public void loadBankCard() {
        // 未登录时没有创建加载框，不加载银行卡
        if (mLoadDialog == null) {
            return;
        }
        mLoadDialog.show();
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicListResult<BankCard>> call = api.getBindBankCards();
        // The request runs on an IO thread and the callbacks below run on the main thread, where
        // replacing fragments and touching the dialog is allowed.
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicListResult<BankCard>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicListResult<BankCard> value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(BasicListResult<BankCard> value) {
                        // A null or empty list also replaces cards, so a list from an earlier
                        // load no longer counts toward the limit and the bound flag.
                        if (value.data == null || value.data.isEmpty()) {
                            cards = value.data;
                            replaceSupportFragment(R.id.mFragmentContainer, mNoBankCardBindFragment);
                        } else {
                            cards = value.data;
                            replaceSupportFragment(R.id.mFragmentContainer, mHaveBankCardBindFragment);
                            // The dialog and cards are handed over after the fragment is placed,
                            // so the list fragment shares this activity's dialog.
                            mHaveBankCardBindFragment.setLoadDialog(mLoadDialog);
                            mHaveBankCardBindFragment.setBankCards(value.data);
                        }
                    }

                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                    }

                });
    }
}
