/*
 * Shows the signed-in user's collected merchants in a pull-to-refresh list with paged loading.
 * loadMerchants is the single loader: a refresh clears the adapter when the reply succeeds, and a
 * load-more appends, with mPageInfo holding the last page reply that PageUtil uses to choose the
 * next page. Each resume reloads from scratch, a tap opens the merchant, and a confirmed long
 * press deletes that entry by its list index. ConditionLayout is switched between Empty, Init and
 * an error state by whether the adapter holds anything after each result.
 */
package com.norberex.ly.ui.activities.user;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicPagedListResult;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.MerchantCollect;
import com.norberex.ly.ui.activities.merchant.MerchantActivity_;
import com.norberex.ly.ui.adapter.MerchantCollectedAdapter;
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

@EActivity(R.layout.activity_my_collection)
public class MyCollectionActivity extends BaseActivity {
    @ViewById
    PtrClassicFrameLayout mRefreshView;

    @ViewById
    ListView mListView;

    @ViewById
    ConditionLayout mConditionLayout;

    private LoadDialog mLoadDialog;

    /**
     * Replaced on every successful load and passed to PageUtil.getPage, so the next load-more is
     * based on the latest page received; it stays null until the first success.
     */
    private BasicPagedListResult.ListWrapper mPageInfo;

    private MerchantCollectedAdapter adapter = new MerchantCollectedAdapter();

    @AfterViews
    public void init() {
        mLoadDialog = new LoadDialog(this, false);

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is a collection record, so the merchant it wraps is passed to
                // the merchant screen.
                MerchantActivity_.intent(getCurrentContext()).data(adapter.getItem(position).getMerchant()).start();
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(getCurrentContext()).setTitle("提示").setMessage("你确定要删除这条收藏吗?").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCollect(position);
                    }
                }).setNegativeButton("取消", null).show();
                // Returning true consumes the long press, so the normal item click does not also
                // open the merchant.
                return true;
            }
        });

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The scroll check is made against the list itself rather than whatever view the
                // frame holds as its content, so a pull only starts once the list is at its top or
                // bottom.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadMerchants(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadMerchants(false);
            }
        });

        // The dialog shown here is dismissed by the onComplete of the load that onResume starts.
        mLoadDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first request, so entries removed on other screens
        // disappear when the user returns.
        loadMerchants(true);
    }

    private void loadMerchants(final boolean refresh) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicPagedListResult<MerchantCollect>> call = api.getUserCollectedMerchantList(PageUtil.getPage(refresh, mPageInfo));
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<BasicPagedListResult<MerchantCollect>>() {
            @Override
            public void onFailed(int type, Throwable e, BasicPagedListResult<MerchantCollect> value) {
                ToastUtils.show(getApplicationContext(), e.getMessage());
                // An error view replaces the list only when there is nothing to show; otherwise
                // the loaded entries stay visible and only the toast reports the failure.
                if (adapter.isEmpty()) {
                    mConditionLayout.setConditionByThrowable(e);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                }
            }

            @Override
            public void onSuccess(BasicPagedListResult<MerchantCollect> value) {
                // Clearing happens only after a successful refresh, so a failed refresh keeps the
                // old entries on screen.
                if (refresh) {
                    adapter.clear();
                }
                mPageInfo = value.data;
                // A null page adds nothing; after a refresh that leaves the adapter empty, which
                // shows the Empty condition.
                if (mPageInfo != null) {
                    List<MerchantCollect> datas = mPageInfo.data;
                    adapter.addAll(datas);
                }
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                }
            }

            @Override
            public void onComplete() {
                mLoadDialog.dismiss();
                // Ends the pull header or footer animation so the next pull can start.
                mRefreshView.refreshComplete();
            }
        });
    }

    private void deleteCollect(final int index) {
        mLoadDialog.show();
        Apis api = RetrofitUtil.createApi(Apis.class);
        // The position comes from the long press, and the same index is removed locally after the
        // server confirms the delete.
        Observable<BasicResult> call = api.deleteMerchantFromCollect(adapter.getItem(index).getId());
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<BasicResult>() {
            @Override
            public void onFailed(int type, Throwable e, BasicResult value) {
                ToastUtils.show(getApplicationContext(), e.getMessage());
            }

            @Override
            public void onSuccess(BasicResult value) {
                ToastUtils.show(getApplicationContext(), "取消收藏成功!");
                // The item is removed locally instead of reloading, so mPageInfo and later
                // load-more paging are left as they were.
                adapter.remove(index);
                if (adapter.isEmpty()) {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                } else {
                    mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                }
            }

            @Override
            public void onComplete() {
                mLoadDialog.dismiss();
            }
        });
    }

    @Click(R.id.search_view)
    void onConditionLayoutClick() {
        // Reloads as a refresh, so a success replaces the list and a failure keeps what is shown.
        mLoadDialog.show();
        loadMerchants(true);
    }
}
