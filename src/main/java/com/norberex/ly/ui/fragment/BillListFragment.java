/*
 * One paged bill list whose recordType argument picks its source: 0 loads expense records, 1
 * withdraw records, and any other value earnings records. init sets up the adapter and the refresh
 * frame, shows the shared dialog and loads the first page. A pull-down or a condition tap reloads
 * the first page, and a pull-up loads the next one. Each loader asks for a page derived from the
 * last response, updates the adapter on the main thread and sets the condition layout to empty,
 * error or normal. setLoadDialog must be called before the views are injected.
 */
package com.norberex.ly.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicPagedListResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.Earnings;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.ExpenseRecord;
import com.norberex.ly.bean.WithdrawRecord;
import com.norberex.ly.ui.adapter.BillAdapter;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.ConditionLayout;
import com.norberex.ly.utils.PageUtil;
import com.dalvanix.framework.context.BasicSupportFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_bill_list)
public class BillListFragment extends BasicSupportFragment {
    public static final int TYPE_EXPENSE_RECORD = 0;
    public static final int TYPE_WITHDRAW_RECORD = 1;
    public static final int TYPE_EARNINGS_RECORD = 2;
    @FragmentArg
    int recordType = TYPE_EXPENSE_RECORD;
    @ViewById
    ListView mListView;
    @ViewById
    ConditionLayout mConditionLayout;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    /**
     * Bound to the refresh frame's id, so root is the same view as mRefreshView. It serves for
     * view reuse and as the Context source for toasts.
     */
    @ViewById(R.id.mRefreshView)
    View root;
    private LoadDialog mLoadDialog;
    private BillAdapter mBillAdapter;
    /**
     * Page wrapper from the last successful response. PageUtil combines it with the refresh flag
     * to choose the page to request. Each success replaces it, with null when the response carries
     * no data.
     */
    private BasicPagedListResult.ListWrapper mPageInfo;

    public BillListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once the views exist, the cached root is detached from its old parent and returned, so
        // the list keeps its rows when shown again. The superclass is used only on the first call.
        if (root != null) {
            ViewParent parent = root.getParent();
            if (parent != null) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(root);
            }
            return root;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    public void setLoadDialog(LoadDialog mLoadDialog) {
        this.mLoadDialog = mLoadDialog;
    }

    @AfterViews
    public void init() {
        mListView.setAdapter(mBillAdapter = new BillAdapter(recordType));
        mListView.setSelector(R.color.transparent);
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // mListView stands in for the frame content, so the edge checks test whether the
                // list itself can scroll.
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
        // The dialog shown here is dismissed by each loader's onComplete.
        mLoadDialog.show();
        loadData(true);
    }

    private void loadData(boolean refresh) {
        // Only 0 and 1 are tested, so any other type, not just TYPE_EARNINGS_RECORD, goes to the
        // earnings loader.
        if (recordType == TYPE_EXPENSE_RECORD) {
            loadExpenseRecordData(refresh);
        } else if (recordType == TYPE_WITHDRAW_RECORD) {
            loadWithdrawRecordData(refresh);
        } else {
            loadEarningsRecordData(refresh);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadExpenseRecordData(final boolean refresh) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        // PageUtil maps the refresh flag and the last page info to the page to request.
        Observable<BasicPagedListResult<ExpenseRecord>> call = api.getExpenseRecord(PageUtil.getPage(refresh, mPageInfo));
        // The request runs and is disposed on the IO scheduler. Callbacks arrive on the main
        // thread, where the adapter and views can be touched.
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<BasicPagedListResult<ExpenseRecord>>() {
            @Override
            public void onFailed(int errorType, Throwable throwable, BasicPagedListResult<ExpenseRecord> pagedListResult) {
                // Expense failures ignore the error details. An empty list shows the bad-network
                // state, and a list that already has rows stays in the normal state so those rows
                // remain visible.
                if (mBillAdapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.BadNetwork);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                }
            }

            @Override
            public void onSuccess(BasicPagedListResult<ExpenseRecord> result) {
                // Clearing only on refresh means a pull-down replaces the list with the first
                // page, while a pull-up appends to it.
                if (refresh) {
                    mBillAdapter.clear();
                }
                mPageInfo = result.data;
                if (mPageInfo != null) {
                    List<ExpenseRecord> datas = (List<ExpenseRecord>) mPageInfo.data;
                    // Passed raw: a List<ExpenseRecord> would go to addAll(Object...) as one row.
                    mBillAdapter.addAll((List) datas);
                }
                // Checked after merging, so a load-more that returns nothing still shows the
                // earlier rows. Empty appears only when no rows remain at all.
                if (mBillAdapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                }
            }

            @Override
            public void onComplete() {
                // Ends both indicators: the dialog shown by init or a condition tap, and the
                // refresh frame's header or footer.
                mLoadDialog.dismiss();
                mRefreshView.refreshComplete();
            }
        });

    }

    @SuppressWarnings("unchecked")
    private void loadWithdrawRecordData(final boolean refresh) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicPagedListResult<WithdrawRecord>> call = api.getWithdrawRecord(PageUtil.getPage(refresh, mPageInfo));
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<BasicPagedListResult<WithdrawRecord>>() {
            @Override
            public void onFailed(int errorType, Throwable throwable, BasicPagedListResult<WithdrawRecord> pagedListResult) {
                // Only withdraw failures also toast the error message, using the application
                // context reached through root.
                ToastUtils.show(root.getContext().getApplicationContext(), throwable.getMessage());
                if (mBillAdapter.isEmpty()) {
                    // With no rows shown, the condition comes from the exception itself, so the
                    // kind of failure decides which state appears.
                    mConditionLayout.setConditionByThrowable(throwable);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                }
            }

            @Override
            public void onSuccess(BasicPagedListResult<WithdrawRecord> result) {
                // Same replace-or-append rule as the expense loader.
                if (refresh) {
                    mBillAdapter.clear();
                }
                mPageInfo = result.data;
                if (mPageInfo != null) {
                    List<WithdrawRecord> datas = (List<WithdrawRecord>) mPageInfo.data;
                    mBillAdapter.addAll((List) datas);
                }
                if (mBillAdapter.isEmpty()) {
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

    @SuppressWarnings("unchecked")
    private void loadEarningsRecordData(final boolean refresh) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicPagedListResult<Earnings>> call = api.getEarningsRecord(PageUtil.getPage(refresh, mPageInfo));
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<BasicPagedListResult<Earnings>>() {
            @Override
            public void onFailed(int errorType, Throwable throwable, BasicPagedListResult<Earnings> pagedListResult) {
                // Earnings failures are handled like withdraw failures, but without the toast.
                if (mBillAdapter.isEmpty()) {
                    mConditionLayout.setConditionByThrowable(throwable);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                }
            }

            @Override
            public void onSuccess(BasicPagedListResult<Earnings> result) {
                if (refresh) {
                    mBillAdapter.clear();
                }
                mPageInfo = result.data;
                if (mPageInfo != null) {
                    List<Earnings> datas = (List<Earnings>) mPageInfo.data;
                    mBillAdapter.addAll((List) datas);
                }
                // Empty only when both earlier and new rows are absent.
                if (mBillAdapter.isEmpty()) {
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

    @Click(R.id.mConditionLayout)
    void onConditionLayoutClick() {
        mLoadDialog.show();
        loadData(true);
    }
}
