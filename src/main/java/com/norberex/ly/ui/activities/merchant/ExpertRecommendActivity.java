/*
 * Shows a list of talent recommendations fetched for the device's current location, and opens a
 * detail screen for a tapped row. The initial load, a pull-to-refresh and a tap on the condition
 * layout all run the same loadTalentRecommend request. Each successful response replaces the
 * adapter contents. The shared adapter's emptiness decides whether the condition layout shows an
 * empty state, an error state or nothing. The initial load and the condition tap show the load
 * dialog, a pull shows the refresh header, and onComplete closes both.
 */
package com.norberex.ly.ui.activities.merchant;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicListResult;
import com.norberex.ly.api.BasicPagedListResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.Location;
import com.norberex.ly.bean.TalentRecommend;
import com.norberex.ly.ui.adapter.TalentRecommendAdapter;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.ConditionLayout;
import com.dalvanix.framework.context.BaseActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_expert_recommend)
public class ExpertRecommendActivity extends BaseActivity {

    @ViewById
    PtrClassicFrameLayout mRefreshView;

    @ViewById
    ListView mListView;

    @ViewById
    ConditionLayout mConditionLayout;

    private BasicPagedListResult.ListWrapper mPageInfo;

    private LoadDialog mLoadDialog;

    /**
     * Created at construction so it already exists when init binds it; it is the only holder of
     * rows, read by clicks, the empty checks and each reload.
     */
    private TalentRecommendAdapter mTalentRecommendAdapter = new TalentRecommendAdapter();

    @AfterViews
    public void init() {
        mLoadDialog = new LoadDialog(this, false);

        mListView.setSelector(R.color.transparent);
        mListView.setAdapter(mTalentRecommendAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because loadTalentRecommend only ever fills the adapter with
                // TalentRecommend items from the response.
                TalentRecommendDetailActivity_.intent(ExpertRecommendActivity.this.getCurrentContext())
                        .data((TalentRecommend) ExpertRecommendActivity.this.mTalentRecommendAdapter.getItem(position))
                        .start();
            }
        });

        // Ties the header's last-update time to this activity, lets a new pull start as soon as
        // the last one ends, and ignores horizontal drags.
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads without the load dialog, since the header already shows progress.
                loadTalentRecommend();
            }
        });

        mLoadDialog.show();
        loadTalentRecommend();
    }

    /**
     * Acts as a retry or reload from the empty and error states, with the blocking dialog shown.
     */
    @Click(R.id.mConditionLayout)
    void onConditionLayoutClick() {
        mLoadDialog.show();
        loadTalentRecommend();
    }

    /**
     * Builds the API and reads Location.get() on every call, so each load uses the latest stored
     * coordinates. The request runs on the IO scheduler and the callbacks on the main thread,
     * where adapter and view changes are allowed.
     */
    private void loadTalentRecommend() {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicListResult<TalentRecommend>> call = api.getTalentRecommend(1,
                Location.get().getLocationLatitudeString(), Location.get().getLocationLongitudeString());
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicListResult<TalentRecommend>>() {
                    @Override
                    public void onFailed(int code, Throwable throwable, BasicListResult<TalentRecommend> result) {
                        ToastUtils.show(getApplicationContext(), result.getMessage());
                        // When rows from an earlier load are still shown, they are kept and the
                        // condition is reset to Init, so the error appears only as the toast.
                        if (mTalentRecommendAdapter.isEmpty()) {
                            mConditionLayout.setConditionByThrowable(throwable);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onSuccess(BasicListResult<TalentRecommend> result) {
                        // Clear before addAll makes every load a full replacement, so repeated
                        // refreshes never duplicate rows.
                        mTalentRecommendAdapter.clear();
                        mTalentRecommendAdapter.addAll(result.data);
                        if (mTalentRecommendAdapter.isEmpty()) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Closes both the dialog and the pull header, whichever of them started
                        // this load.
                        mLoadDialog.dismiss();
                        mRefreshView.refreshComplete();
                    }
                });
    }
}
