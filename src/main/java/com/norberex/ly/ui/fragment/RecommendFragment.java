/*
 * Shows a pull-to-refresh list of recommended users or merchants, chosen by the recordType
 * argument, and switches a ConditionLayout between content, empty and error states. After the
 * views are injected, init wires the adapter and the refresh header, shows the load dialog and
 * calls loadData. Pulling down or tapping the status panel calls loadData again. Each successful
 * load replaces the whole list. setLoadDialog must be called before init runs, because init, the
 * retry click and loadData's completion use mLoadDialog without a null check.
 */
package com.norberex.ly.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicListResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.RecommendUserOrMch;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.ConditionLayout;
import com.dalvanix.framework.common.BasicAdapter;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.zhy.autolayout.utils.AutoUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 推荐注册
 */
@EFragment(R.layout.fragment_bill_list)
public class RecommendFragment extends BasicSupportFragment {

    /**
     * Any recordType other than TYPE_RECOMMEND_CONSUMER loads merchants, so 1 and any other value
     * behave the same.
     */
    public static final int TYPE_RECOMMEND_CONSUMER = 0;
    public static final int TYPE_RECOMMEND_MERCHANT = 1;

    @ViewById
    ConditionLayout mConditionLayout;

    @ViewById
    ListView mListView;

    @ViewById
    PtrClassicFrameLayout mRefreshView;

    @FragmentArg
    int recordType = 0;

    private LoadDialog mLoadDialog;

    @ViewById(R.id.root)
    View root;

    /**
     * When the injected root already exists from an earlier creation, it is detached from its old
     * parent and returned again, because a view that still has a parent cannot be added to a new
     * container. Otherwise a fresh view comes from the superclass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        if (this.root != null) {
            ViewParent mRootView = this.root.getParent();
            if (mRootView != null) {
                ((ViewGroup) mRootView).removeView(this.root);
            }
            root = this.root;
        } else {
            root = super.onCreateView(inflater, container, savedInstanceState);
        }
        return root;
    }

    public void setLoadDialog(LoadDialog mLoadDialog) {
        this.mLoadDialog = mLoadDialog;
    }

    private BasicAdapter<RecommendUserOrMch> mRecommendEarningsAdapter = new BasicAdapter<RecommendUserOrMch>() {
        @Override
        public View buildView(int position, View convertView, ViewGroup parent, RecommendUserOrMch data) {
            // Rows are inflated and scaled by AutoUtils only when no recycled view is given, since
            // a recycled row was already scaled.
            if (convertView == null) {
                convertView = inflater(parent, R.layout.item_my_recommend);
                AutoUtils.autoSize(convertView);
            }
            TextView mRecommendEarningsDescTextView = getViewFromViewHolder(convertView, R.id.mRecommendEarningsDescTextView);
            mRecommendEarningsDescTextView.setText(data.getDesc());
            return convertView;
        }
    };

    @AfterViews
    public void init() {
        mListView.setAdapter(mRecommendEarningsAdapter);
        mListView.setSelector(R.color.transparent);

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passing mListView instead of the given content view means a pull starts a
                // refresh only when the list itself is scrolled to its top.
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });

        // The dialog is shown for the first load and for retries, but not for pull-to-refresh,
        // which has its own header.
        mLoadDialog.show();
        loadData();
    }

    private void loadData() {
        // recordType picks the endpoint. The request runs on the IO scheduler and its callbacks
        // run on the main thread, where the adapter and the layouts are updated.
        Apis api = RetrofitUtil.createApi(Apis.class);
        (recordType == TYPE_RECOMMEND_CONSUMER ? api.getRecommendUser() : api.getRecommendMch())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicListResult<RecommendUserOrMch>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicListResult<RecommendUserOrMch> value) {
                        ToastUtils.show(getContext().getApplicationContext(), e.getMessage());
                        // With nothing shown yet, the error panel takes over the screen. If older
                        // rows exist, they stay visible and only the toast reports the failure.
                        if (mRecommendEarningsAdapter.isEmpty()) {
                            mConditionLayout.setConditionByThrowable(e);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onSuccess(BasicListResult<RecommendUserOrMch> value) {
                        // Clearing first makes a refresh replace the rows rather than add to them;
                        // an empty result then shows the Empty panel.
                        mRecommendEarningsAdapter.clear();
                        List<RecommendUserOrMch> datas = value.data;
                        mRecommendEarningsAdapter.addAll(datas);
                        if (mRecommendEarningsAdapter.isEmpty()) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Both the dialog and the refresh header are closed here, whichever way
                        // the load was started.
                        mLoadDialog.dismiss();
                        mRefreshView.refreshComplete();
                    }
                });
    }

    @Click(R.id.mStatusDescContainerView)
    void onConditionLayoutClick() {
        mLoadDialog.show();
        loadData();
    }
}
