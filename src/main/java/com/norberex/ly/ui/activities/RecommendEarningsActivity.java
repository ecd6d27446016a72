/*
 * Shows the user's recommendation earnings as a total and a paged list, where pulling down
 * refreshes and pulling up loads more. loadData fetches one page and asks PageUtil which page,
 * passing the refresh flag and the paging info of the last response. Each result updates the list,
 * the total and a ConditionLayout that switches between the list, an empty view and an error view.
 * Tapping the condition layout retries a full refresh.
 */
package com.norberex.ly.ui.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicPagedListResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.RecommendEarnings;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.activities.user.PopularizeQRCodeActivity_;
import com.norberex.ly.ui.adapter.RecommendEarningsAdapter;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.ConditionLayout;
import com.norberex.ly.utils.PageUtil;
import com.dalvanix.framework.context.BaseActivity;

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

@EActivity(R.layout.activity_recommend_earnings)
public class RecommendEarningsActivity extends BaseActivity {

    @ViewById
    ConditionLayout mConditionLayout;

    @ViewById
    TextView mTotalRecommendEarningsTextView;

    @ViewById
    PtrClassicFrameLayout mRefreshView;

    @ViewById
    ListView mListView;

    private RecommendEarningsAdapter mRecommendEarningsAdapter = new RecommendEarningsAdapter();

    /**
     * Paging info from the last successful response. It is replaced on every success, even by
     * null, and passed to PageUtil.getPage for the next request.
     */
    private BasicPagedListResult.ListWrapper mPageInfo;

    private LoadDialog mLoadDialog;

    /**
     * With no logged-in user it only shows a toast, leaving the dialog null and skipping the first
     * load; onConditionLayoutClick checks for that null. Otherwise it sets up the list and pull
     * handlers and loads the first page behind the dialog.
     */
    @AfterViews
    public void init() {
        User user = User.get();
        if (user == null) {
            ToastUtils.show(getApplicationContext(), R.string.toast_not_login);
            return;
        }
        mLoadDialog = new LoadDialog(this, false);
        mListView.setAdapter(mRecommendEarningsAdapter);
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {

            // Both checks pass mListView instead of the frame's content view, so the list's own
            // scroll position decides when a pull may start.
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
        loadData(true);
    }

    private void loadData(final boolean refresh) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicPagedListResult<RecommendEarnings>> call = api.getRecommendEarnings(PageUtil.getPage(refresh, mPageInfo));
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicPagedListResult<RecommendEarnings>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicPagedListResult<RecommendEarnings> value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                        if (mRecommendEarningsAdapter.isEmpty()) {
                            mConditionLayout.setConditionByThrowable(e);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onSuccess(BasicPagedListResult<RecommendEarnings> value) {
                        // A refresh clears old rows before adding the new page; load-more keeps
                        // them and appends.
                        if (refresh) {
                            mRecommendEarningsAdapter.clear();
                        }
                        mPageInfo = value.data;
                        if (mPageInfo == null) {
                            // The total is rewritten only on refresh. Null data shows "+0";
                            // otherwise it gets two decimals and a plus sign, so 12.5 becomes
                            // "+12.50", with the decimal mark from the default locale.
                            if (refresh) {
                                mTotalRecommendEarningsTextView.setText("+0");
                            }
                        } else {
                            if (refresh) {
                                mTotalRecommendEarningsTextView.setText(String.format("+%.2f", mPageInfo.getTotalqueryAmount()));
                            }
                            List<RecommendEarnings> datas = mPageInfo.data;
                            mRecommendEarningsAdapter.addAll(datas);
                        }
                        if (mRecommendEarningsAdapter.isEmpty()) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                        }else{
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    // Closes the dialog and ends the pull animation after a load.
                    @Override
                    public void onComplete() {
                        mLoadDialog.dismiss();
                        mRefreshView.refreshComplete();
                    }
                });
    }

    /**
     * The right-side action opens the QR code promotion screen.
     */
    @Override
    public void onRightClick(View v) {
        PopularizeQRCodeActivity_.intent(this).start();
    }

    @Click(R.id.recommend_person_or_merchant_view)
    public void onRecommendPersonOrMerchantViewClick() {
        RecommendPersonOrMerchantActivity_.intent(this).start();
    }

    @Click(R.id.condition_layout)
    void onConditionLayoutClick(){
        // mLoadDialog is null only when init found no user, and then no load is started.
        if (mLoadDialog == null) {
            return;
        }
        mLoadDialog.show();
        loadData(true);
    }
}
