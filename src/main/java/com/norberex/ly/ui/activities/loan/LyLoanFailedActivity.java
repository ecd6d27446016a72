/*
 * Shows a pull-to-refresh list of failed loan applications, fetched page by page through
 * getFailedLoanList. init wires the adapter and the pull handler, then shows the load dialog and
 * requests the first page. Pulling down calls loadData(true) and pulling up calls loadData(false).
 * loadData passes the last received page wrapper, mPageInfo, to PageUtil.getPage to build the
 * request, and its observer updates the adapter, mPageInfo and the ConditionLayout on the main
 * thread. Tapping the ConditionLayout repeats the first-page load.
 */
package com.norberex.ly.ui.activities.loan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 申请失败的贷款列表
 */
@EActivity(R.layout.activity_ly_loan)
public class LyLoanFailedActivity extends BaseActivity {
    @ViewById
    ListView mListView;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    ConditionLayout mConditionLayout;
    /**
     * Page wrapper from the last successful response, handed to PageUtil.getPage on the next
     * request; it starts null and is overwritten on every success, even with null.
     */
    private BasicPagedListResult.ListWrapper mPageInfo;
    private LoadDialog mLoadDialog;

    /**
     * Rows reuse convertView: inflation and AutoUtils sizing happen only for a fresh view, while
     * the texts are rebound on every call so a recycled row never keeps its previous loan.
     */
    private BasicAdapter<Loan> adapter = new BasicAdapter<Loan>() {
        @Override
        public View buildView(int position, View convertView, ViewGroup parent, Loan data) {
            if (convertView == null) {
                convertView = inflater(parent, R.layout.item_ly_loan_failed);
                AutoUtils.autoSize(convertView);
            }

            TextView mLoanTypeTextView = (TextView) getViewFromViewHolder(convertView, R.id.mLoanTypeTextView);
            // Type 1 gets the house-purchase label; every other value falls back to the 'other'
            // label.
            if (data.getType() == 1) {
                mLoanTypeTextView.setText("购房");
            } else {
                mLoanTypeTextView.setText("其他");
            }

            TextView mLoanReplyDateTextView = (TextView) getViewFromViewHolder(convertView, R.id.mLoanReplyDateTextView);
            // The create time is appended exactly as Loan returns it, with no formatting.
            mLoanReplyDateTextView.setText("申请日期：" + data.getCreateTime());

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    };

    @AfterViews
    void init() {
        // The dialog is built before any load starts because both onComplete and the retry click
        // use it.
        mLoadDialog = new LoadDialog(this, false);
        mListView.setAdapter(adapter);
        mListView.setSelector(R.drawable.selector_white_bg);
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            // Both checks pass mListView instead of the reported content view, so the edge test
            // uses the list's own scroll position.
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
        // The first load is a refresh, so the still-null mPageInfo goes to PageUtil.getPage with
        // refresh true.
        loadData(true);
    }

    @Override
    public void onRightClick(View v) {
    }

    private void loadData(final boolean refresh) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicPagedListResult<Loan>> call = api.getFailedLoanList(PageUtil.getPage(refresh, mPageInfo));
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicPagedListResult<Loan>>() {

                    @Override
                    public void onFailed(int type, Throwable e, BasicPagedListResult<Loan> value) {
                        // The error message is always toasted. If rows are already shown, the
                        // layout returns to Init so the old list stays visible instead of an error
                        // state.
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                        if (adapter.isEmpty()) {
                            mConditionLayout.setConditionByThrowable(e);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onSuccess(BasicPagedListResult<Loan> value) {
                        // Clearing happens only after a refresh succeeds, so a failed pull-down
                        // keeps the previous rows. A load-more appends instead: 20 rows plus a
                        // 20-row page gives 40.
                        if (refresh) {
                            adapter.clear();
                        }

                        mPageInfo = value.data;
                        if (mPageInfo != null) {
                            List<Loan> datas = mPageInfo.data;
                            adapter.addAll(datas);
                        }

                        // Empty is shown only when no rows remain after the merge; an empty later
                        // page leaves the earlier rows and Init in place.
                        if (adapter.isEmpty()) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                        mRefreshView.refreshComplete();
                    }
                });
    }

    /**
     * Tapping the condition view, for example in its empty or error state, retries from the first
     * page.
     */
    @Click(R.id.mConditionLayout)
    void onConditionLayoutClick() {
        mLoadDialog.show();
        loadData(true);
    }
}
