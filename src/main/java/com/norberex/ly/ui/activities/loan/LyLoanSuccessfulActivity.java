/*
 * Shows a pull-to-refresh list of successful loans, each with its date range, repayment amount,
 * repayment day and a progress bar of consumed amount against repayment amount. init wires the
 * adapter and pull handler, then shows the load dialog and requests the first page. Pull-down
 * calls loadData(true) and pull-up calls loadData(false). loadData builds each request from
 * mPageInfo through PageUtil.getPage, and its observer updates the adapter, mPageInfo and the
 * ConditionLayout on the main thread. Tapping the ConditionLayout reloads from the first page.
 */
package com.norberex.ly.ui.activities.loan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicPagedListResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.Loan;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.ConditionLayout;
import com.norberex.ly.utils.PageUtil;
import com.dalvanix.framework.common.BasicAdapter;
import com.dalvanix.framework.context.BaseActivity;
import com.zhy.autolayout.utils.AutoUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 申请成功的贷款列表
 */
@EActivity(R.layout.activity_ly_loan)
public class LyLoanSuccessfulActivity extends BaseActivity {
    @ViewById
    ListView mListView;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    ConditionLayout mConditionLayout;
    /**
     * Page wrapper from the last successful response, used by PageUtil.getPage for the next
     * request; it starts null and each success replaces it, even with null.
     */
    private BasicPagedListResult.ListWrapper mPageInfo;

    private LoadDialog mLoadDialog;

    /**
     * The three arrays are indexed with the same position % 5, so a row's background, closed icon
     * and progress drawable share one colour: position 8 gives 3, blue for all three. Their
     * lengths must stay at 5 to match that modulus.
     */
    private int[] itemBgs = new int[] {
            R.mipmap.bg_loan_orange,
            R.mipmap.bg_loan_purple,
            R.mipmap.bg_loan_red,
            R.mipmap.bg_loan_blue,
            R.mipmap.bg_loan_green,
    };

    private int[] itemClosedIcon = new int[] {
            R.mipmap.pic_closed_account_orange,
            R.mipmap.pic_closed_account_purple,
            R.mipmap.pic_closed_account_red,
            R.mipmap.pic_closed_account_blue,
            R.mipmap.pic_closed_account_green,
    };

    private int[] itemProgressBarBg = new int[] {
            R.drawable.progressbar_loan_orange,
            R.drawable.progressbar_loan_purple,
            R.drawable.progressbar_loan_red,
            R.drawable.progressbar_loan_blue,
            R.drawable.progressbar_loan_green,
    };

    private BasicAdapter<Loan> adapter = new BasicAdapter<Loan>() {
        @Override
        public View buildView(int position, View convertView, ViewGroup parent, Loan data) {
            // Inflation and AutoUtils sizing run only for a new view. Every field below is rebound
            // on each call because a recycled view may carry another row's colours and values.
            if (convertView == null) {
                convertView = inflater(parent, R.layout.item_ly_loan_successful);
                AutoUtils.autoSize(convertView);
            }

            // set bg
            convertView.setBackgroundResource(itemBgs[position % 5]);

            // set data
            TextView mLoanTypeTextView = (TextView) getViewFromViewHolder(convertView, R.id.mLoanTypeTextView);
            // The type label is fixed for every row and does not read the loan's type.
            mLoanTypeTextView.setText("消费抵月供");

            TextView mLoanDateAreaTextView = (TextView) getViewFromViewHolder(convertView, R.id.mLoanDateAreaTextView);
            // Start and end days are joined with a hyphen exactly as Loan returns them.
            mLoanDateAreaTextView.setText(String.format("%s-%s", data.getStartDay(), data.getEndDay()));

            TextView mMoneyRepayAMonthTextView = (TextView) getViewFromViewHolder(convertView, R.id.mMoneyRepayAMonthTextView);
            mMoneyRepayAMonthTextView.setText(data.getRepayAmount().toString());

            TextView mRepayDayTextView = (TextView) getViewFromViewHolder(convertView, R.id.mRepayDayTextView);
            // Locale.CHINA only affects number formatting inside format; the day itself is
            // inserted through %s.
            mRepayDayTextView.setText(String.format(Locale.CHINA, "还款日：%s", data.getRepayDay()));

            TextView mRepayProgressTextView = (TextView) getViewFromViewHolder(convertView, R.id.mRepayProgressTextView);
            // Reads as consumed over repayment amount: 300 consumed of 1200 shows "300 / 1200".
            mRepayProgressTextView.setText(String.format("%s / %s", data.getConsumeAmount().toString(), data.getRepayAmount().toString()));

            ProgressBar mRepayProgressBar = (ProgressBar) getViewFromViewHolder(convertView, R.id.mRepayProgressBar);
            // The drawable is reapplied on every bind so a recycled bar takes this row's colour.
            mRepayProgressBar.setProgressDrawable(getDrawableByRes(itemProgressBarBg[position % 5]));
            // Max and progress come from intValue of the two amounts: repayment 1200 and consumed
            // 300 fill a quarter of the bar.
            mRepayProgressBar.setMax(data.getRepayAmount().intValue());
            mRepayProgressBar.setProgress(data.getConsumeAmount().intValue());

            ImageView mCompleteImageView = (ImageView) getViewFromViewHolder(convertView, R.id.mCompleteImageView);
            mCompleteImageView.setImageResource(itemClosedIcon[position % 5]);
            // The closed icon shows only when enoughFlag is 1; any other value hides it with GONE,
            // so it takes no space.
            mCompleteImageView.setVisibility(data.getEnoughFlag() == 1 ? View.VISIBLE : View.GONE);

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    };

    @AfterViews
    void init() {
        // Built before any load because onComplete and the retry click use it.
        mLoadDialog = new LoadDialog(this, false);
        mListView.setAdapter(adapter);
        mListView.setSelector(R.drawable.selector_white_bg);
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            // Both checks pass mListView instead of the reported content, so the edge test uses
            // the list's own scroll position.
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });

        mLoadDialog.show();
        // The first request is a refresh with mPageInfo still null.
        loadData(true);
    }

    @Override
    public void onRightClick(View v) {
    }

    private void loadData(final boolean refresh) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicPagedListResult<Loan>> call = api.getSuccessfulLoanList(PageUtil.getPage(refresh, mPageInfo));
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicPagedListResult<Loan>>() {

                    @Override
                    public void onFailed(int type, Throwable e, BasicPagedListResult<Loan> value) {
                        // The message is always toasted. An empty list shows a condition derived
                        // from the throwable, while existing rows stay visible with Init.
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                        if (adapter.isEmpty()) {
                            mConditionLayout.setConditionByThrowable(e);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onSuccess(BasicPagedListResult<Loan> value) {
                        // Old rows are dropped only when a refresh succeeds. A load-more appends:
                        // 10 rows plus a 10-row page gives 20.
                        if (refresh) {
                            adapter.clear();
                        }

                        mPageInfo = value.data;
                        if (mPageInfo != null) {
                            List<Loan> datas = mPageInfo.data;
                            adapter.addAll(datas);
                        }

                        // Empty appears only if no rows remain after the merge.
                        if (adapter.isEmpty()) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Ends the loading indicators for whichever path started the request.
                        mLoadDialog.dismiss();
                        mRefreshView.refreshComplete();
                    }
                });
    }

    /**
     * Retries from the first page when the condition view is tapped.
     */
    @Click(R.id.mConditionLayout)
    void onConditionLayoutClick() {
        mLoadDialog.show();
        loadData(true);
    }
}
