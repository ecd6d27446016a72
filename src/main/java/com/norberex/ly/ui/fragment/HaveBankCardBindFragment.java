/*
 * Shows the user's bound bank cards in a sideways carousel with a page indicator, and fills a
 * block of text views with the details of whichever card is centred. Cards arrive through
 * setBankCards, which may run before or after the views exist, so both init and setBankCards bring
 * the indicator and detail text in line, and updateBankCardInfo returns early while views are
 * missing or the list is empty. Edit opens the add/modify screen with the current card. Delete
 * asks for confirmation, calls the server's delete endpoint off the main thread, reports the
 * result by toast and asks the hosting BankCardMgrActivity to reload. The host must hand in a
 * LoadDialog through setLoadDialog before any delete, because deleteBankCard shows it without a
 * check.
 */
package com.norberex.ly.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.BankCard;
import com.norberex.ly.ui.activities.bankCardMgr.AddOrModifyBankCardActivity_;
import com.norberex.ly.ui.activities.bankCardMgr.BankCardMgrActivity;
import com.norberex.ly.ui.adapter.BankCardPagerAdapter;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.PagedIndicatorView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import com.zhy.autolayout.utils.AutoUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 已经有银行卡绑定的片段
 */
@EFragment(R.layout.fragment_have_bank_card_bind)
public class HaveBankCardBindFragment extends Fragment {

    @ViewById
    DiscreteScrollView mDiscreteScrollView;
    @ViewById
    PagedIndicatorView mIndicatorView;

    @ViewById
    TextView mBankCardBelongsToContentTextView;
    @ViewById
    TextView mBankCardIdContentTextView;
    @ViewById
    TextView mBankOpenSpaceContentTextView;
    @ViewById
    TextView mBankCardBelongsToBankContentTextView;
    @ViewById
    TextView mBankCardOpenPointContentTextView;
    @ViewById
    TextView mSubbranchOfBankContentTextView;
    @ViewById
    TextView mSubbranchOfBankIdContentTextView;

    /**
     * Created with the fragment rather than with the views, so setBankCards can store cards before
     * the layout is bound, and the list survives view recreation.
     */
    private BankCardPagerAdapter adapter = new BankCardPagerAdapter();
    /**
     * Supplied by the host; shown when a delete starts and dismissed in onComplete.
     */
    private LoadDialog mLoadDialog;

    /**
     * Runs once the view fields are bound; every view used below must already be non-null here.
     */
    @AfterViews
    public void init() {
        mDiscreteScrollView.setAdapter(adapter);
        mDiscreteScrollView.setOffscreenItems(3);
        // 设置缩小效果
        mDiscreteScrollView.setItemTransformer(
                new ScaleTransformer.Builder()
                        .setMaxScale(1f)
                        .setMinScale(0.8f)
                        .setPivotX(Pivot.X.CENTER)
                        .setPivotY(Pivot.Y.CENTER)
                        .build()
        );
        // Each time the carousel settles on a card, the indicator follows it and the detail fields
        // are rewritten from that card.
        mDiscreteScrollView.setOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                mIndicatorView.setCurrentIndex(position);
                updateBankCardInfo();
            }
        });

        mIndicatorView.setIndicator(R.mipmap.icon_indicate_nor, R.mipmap.icon_indicate_sel);
        // Six scaled width units of space on the left and right of each dot, none above or below.
        mIndicatorView.setIndicatorItemMargin(AutoUtils.getPercentWidthSize(6), 0, AutoUtils.getPercentWidthSize(6), 0);

        // Covers cards set before the views existed: setBankCards skipped the UI then, so the
        // count is synced here and the indicator starts at the first card.
        if (adapter != null) {
            updateBankCardInfo();
            mIndicatorView.setCount(adapter.getItemCount());
            mIndicatorView.setCurrentIndex(0);
        }
    }

    public void setLoadDialog(LoadDialog loadDialog) {
        mLoadDialog = loadDialog;
    }

    /**
     * Before the views are bound, only the adapter is updated and init later syncs the UI;
     * afterwards the indicator and details are refreshed at once.
     */
    public void setBankCards(List<BankCard> bankCards) {
        adapter.setBankCards(bankCards);
        if (mDiscreteScrollView != null) {
            mIndicatorView.setCount(adapter.getItemCount());
            mIndicatorView.setCurrentIndex(mDiscreteScrollView.getCurrentItem());
            updateBankCardInfo();
        }
    }

    private void updateBankCardInfo() {
        if (mDiscreteScrollView == null || adapter.getItemCount() == 0)
            return;

        // A value of -1 means nothing is selected yet, so the first card is shown in that case.
        int currentIndexOfCard = mDiscreteScrollView.getCurrentItem();
        if (currentIndexOfCard == -1)
            currentIndexOfCard = 0;

        // 获取当前滑动到页面第几张卡片的 BankCard 数据
        BankCard currentBankCard = adapter.getItem(currentIndexOfCard);
        if (currentBankCard != null) {
            mBankCardBelongsToContentTextView.setText(currentBankCard.getRealName());
            mBankCardIdContentTextView.setText(currentBankCard.getBankAccount());
            mBankOpenSpaceContentTextView.setText(currentBankCard.getBankAccountPro());
            mBankCardBelongsToBankContentTextView.setText(currentBankCard.getBankName());
            mBankCardOpenPointContentTextView.setText(currentBankCard.getBankPoint());

            // 取得银行分行名称的值
            String bankBranchNameContent = currentBankCard.getBankPointBranch();
            // Prefers the branch-point name and falls back to the bank branch when it is null or
            // empty.
            if (TextUtils.isEmpty(bankBranchNameContent))
                bankBranchNameContent = currentBankCard.getBankBranch();
            mSubbranchOfBankContentTextView.setText(bankBranchNameContent);

            mSubbranchOfBankIdContentTextView.setText(currentBankCard.getBankBranchNo());
        }
    }

    public void onRightClick(View v) {
        // The reminder appears only when exactly five cards are bound; any other count opens the
        // add/modify screen with no card attached.
        if (adapter.getItemCount() == 5) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.hint_can_not_bind_more_bank_card)
                    .setPositiveButton(R.string.sure, null)
                    .show();
        } else
            AddOrModifyBankCardActivity_.intent(this).start();
    }

    @Click(R.id.mEditButton)
    public void onEditButtonClick() {
        // Passes the centred card to the add/modify screen.
        AddOrModifyBankCardActivity_.intent(this).data(adapter.getItem(mDiscreteScrollView.getCurrentItem())).start();
    }

    @Click(R.id.mDeleteButton)
    public void onDeleteButtonClick() {
        // Deletion runs only from the positive button; cancel just closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.reminder)
                .setMessage(R.string.is_not_unbind_bank_card)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteBankCard();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // 删除银行卡
    private void deleteBankCard() {
        // The current position is read when the user confirms, so the id sent is that of the card
        // shown at that moment.
        int index = mDiscreteScrollView.getCurrentItem();

        mLoadDialog.show();
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicResult> call = api.deleteBankCard(adapter.getItem(index).getId());
        // The context is kept in a local because the view fields are cleared when the view is
        // destroyed, while the callbacks below may still run. It is cast to BankCardMgrActivity,
        // so the fragment must be hosted by that activity.
        final Context context = mDiscreteScrollView.getContext();
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where the toasts and dialog calls are made.
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicResult>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicResult value) {
                        // Shows the throwable's message as a toast.
                        ToastUtils.show(context, e.getMessage());
                    }

                    @Override
                    public void onSuccess(BasicResult value) {
                        // A success toast comes first, then the host is asked to reload the card
                        // list.
                        ToastUtils.show(context, "银行卡已成功解绑!");
                        // A host destroyed meanwhile is skipped; a new one reloads in onResume.
                        if (!((BankCardMgrActivity) context).isDestroyed()) {
                            ((BankCardMgrActivity) context).loadBankCard();// 回调数据刷新
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The loading dialog is dismissed on completion, separately from the
                        // success and failure callbacks; a destroyed host has dropped it already.
                        if (!((BankCardMgrActivity) context).isDestroyed()) {
                            mLoadDialog.dismiss();
                        }
                    }
                });
    }
}
