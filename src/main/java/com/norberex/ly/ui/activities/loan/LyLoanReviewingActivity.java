/*
 * Shows a pull-to-refresh list of loan applications under review, fetched page by page through
 * getReviewingLoanList, with rows coloured in a repeating cycle. init wires the adapter and pull
 * handler, then shows the load dialog and requests the first page. Pull-down and pull-up call
 * loadData with true and false. loadData builds the request from the shared mPageInfo through
 * PageUtil.getPage, and its observer updates the adapter, mPageInfo and the ConditionLayout on the
 * main thread. Tapping the ConditionLayout reloads from the first page.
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

@EActivity(R.layout.activity_ly_loan)
public class LyLoanReviewingActivity extends BaseActivity {
    @ViewById
    ListView mListView;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    ConditionLayout mConditionLayout;
    /**
     * Page wrapper from the last successful response, read by PageUtil.getPage for the next
     * request; it starts null and each success replaces it, possibly with null.
     */
    private BasicPagedListResult.ListWrapper mPageInfo;
    private LoadDialog mLoadDialog;

    /**
     * Five row backgrounds picked by position % 5. The 5 in buildView matches this length, so
     * changing the number of colours means changing that 5 too.
     */
    private int[] itemBgs = new int[] {
            R.mipmap.bg_loan_orange,
            R.mipmap.bg_loan_purple,
            R.mipmap.bg_loan_red,
            R.mipmap.bg_loan_blue,
            R.mipmap.bg_loan_green,
    };

    private BasicAdapter<Loan> adapter = new BasicAdapter<Loan>() {
        @Override
        public View buildView(int position, View convertView, ViewGroup parent, Loan data) {
            // Inflation and AutoUtils sizing happen only for a new view. The background and texts
            // are reset on every call because a recycled view may come from another position:
            // position 7 gives 7 % 5 = 2, the red background.
            if (convertView == null) {
                convertView = inflater(parent, R.layout.item_ly_loan_reviewing);
                AutoUtils.autoSize(convertView);
            }

            // set bg
            convertView.setBackgroundResource(itemBgs[position % 5]);

            // set data
            TextView mLoanTypeTextView = (TextView) getViewFromViewHolder(convertView, R.id.mLoanTypeTextView);
            // Type 1 gets the house-purchase label; any other value gets the 'other' label.
            if (data.getType() == 1) {
                mLoanTypeTextView.setText("购房");
            } else {
                mLoanTypeTextView.setText("其他");
            }

            TextView mLoanReplyDateTextView = (TextView) getViewFromViewHolder(convertView, R.id.mLoanReplyDateTextView);
            // The create time is shown exactly as Loan returns it.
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
        // Created before the first load because onComplete and the retry click both rely on it.
        mLoadDialog = new LoadDialog(this, false);
        mListView.setAdapter(adapter);
        mListView.setSelector(R.drawable.selector_white_bg);
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            // Both checks substitute mListView for the reported content so the edge test follows
            // the list's scroll position.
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

    private void loadData(final boolean refresh) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicPagedListResult<Loan>> call = api.getReviewingLoanList(PageUtil.getPage(refresh, mPageInfo));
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
                        // Rows are cleared only once a refresh succeeds, so a failed refresh keeps
                        // the old rows. A load-more appends: 15 rows plus a 15-row page gives 30.
                        if (refresh) {
                            adapter.clear();
                        }

                        mPageInfo = value.data;
                        if (mPageInfo != null) {
                            List<Loan> datas = mPageInfo.data;
                            adapter.addAll(datas);
                        }

                        // Empty appears only if no rows remain after merging the new page.
                        if (adapter.isEmpty()) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Closes whichever indicator started this request: the dialog for the
                        // initial load or retry, the pull header or footer for gestures.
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
