/*
 * Shows a paged, pull-to-refresh list of merchants filtered either by a merchant type or by a
 * search tag, in one of two sort orders picked with a two-tab radio group. Every load goes through
 * loadMerchants. A refresh clears the adapter and asks for the first page, while a load-more
 * appends the page after the last one received. The sort key seqId and the page info mPageInfo are
 * shared state read by each request, so a tab change sets seqId before reloading. Tapping a row
 * opens that merchant, and the condition layout acts as the retry target when a load is empty or
 * fails.
 */
package com.norberex.ly.ui.activities.merchant;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicPagedListResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.Location;
import com.norberex.ly.bean.Merchant;
import com.norberex.ly.bean.MerchantType;
import com.norberex.ly.ui.adapter.MerchantAdapter;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.ConditionLayout;
import com.norberex.ly.ui.widget.RightImageNavigationBar;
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 展示一种行业类型的商户
 */
@EActivity(R.layout.activity_typed_merchant_list)
public class TypedMerchantListActivity extends BaseActivity {
    /**
     * One adapter for the activity's lifetime: refreshes clear it and later pages are appended, so
     * its emptiness decides which condition the layout shows.
     */
    private MerchantAdapter adapter = new MerchantAdapter();

    @ViewById
    View mIndicatorView;

    @ViewById
    RadioButton mSortByDefaultRadioButton;

    @ViewById
    RadioButton mSortByDistanceRadioButton;

    @ViewById
    RadioGroup mTabRadioGroup;

    @ViewById
    PtrClassicFrameLayout mRefreshView;

    @ViewById
    ListView mListView;

    @ViewById
    RightImageNavigationBar mNavigatorView;

    @ViewById
    ConditionLayout mConditionLayout;

    private LoadDialog mLoadDialog;

    @Extra
    MerchantType type;

    @Extra
    String searchTag;

    /**
     * Page wrapper from the latest successful response, passed to PageUtil.getPage to work out the
     * next page; every success overwrites it, even with null.
     */
    private BasicPagedListResult.ListWrapper mPageInfo;

    /**
     * Sort key sent with every request: "1" for the default tab, "2" for the distance tab; it
     * starts at "1" to match the default tab.
     */
    private String seqId = "1";

    @AfterViews
    public void init() {
        mLoadDialog = new LoadDialog(this, false);

        // With no search tag the title comes from type, so type must then be non-null; in search
        // mode the right button, which opens the search screen, is hidden.
        mNavigatorView.setTitleText(TextUtils.isEmpty(searchTag) ? type.getName() : searchTag);
        if (!TextUtils.isEmpty(searchTag)) {
            mNavigatorView.setRightButtonVisible(View.GONE);
        }

        mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Slides the indicator under the chosen tab, offset by its own width for the
                // second tab, and records the matching sort key before the reload reads it.
                if (checkedId == R.id.mSortByDefaultRadioButton) {
                    mIndicatorView.animate().translationX(0).start();
                    seqId = "1";
                } else {
                    mIndicatorView.animate().translationX(mIndicatorView.getWidth()).start();
                    seqId = "2";
                }
                // The reload runs 300 ms after the indicator starts moving and restarts from the
                // first page, so pages in the new order are not mixed with rows already shown.
                mIndicatorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoadDialog.show();
                        loadMerchants(true);
                    }
                }, 300L);
            }
        });

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are cast to Merchant and handed to the generated MerchantActivity_
                // intent builder.
                MerchantActivity_.intent(getCurrentContext()).data((Merchant) adapter.getItem(position)).start();
            }
        });
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        // Both checks pass mListView instead of the given content view, so pulling depends on the
        // list's own scroll position; pulling down refreshes from page one and pulling up loads
        // the next page.
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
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
                loadMerchants(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadMerchants(false);
            }
        });

        mLoadDialog.show();
        loadMerchants(true);
    }

    @Override
    public void onRightClick(View v) {
        startActivity(new Intent(getApplicationContext(), MerchantSearchActivity.class));
    }

    /**
     * Requests one page using the type name (empty when type is null), the search city, the search
     * tag, the location coordinates as strings and seqId; refresh selects the first page,
     * otherwise the page after mPageInfo. Network work runs on the io scheduler and callbacks on
     * the main thread.
     */
    private void loadMerchants(final boolean refresh) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicPagedListResult<Merchant>> call = api.getMerchantList(
                PageUtil.getPage(refresh, mPageInfo),
                type == null ? "" : type.getName(), Location.get().getSearchCity(),
                "", searchTag, Location.get()
                        .getLocationLongitudeString(), Location.get()
                        .getLocationLatitudeString(), seqId);
        call
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<BasicPagedListResult<Merchant>>() {
                    @Override
                    public void onFailed(int type, Throwable e, BasicPagedListResult<Merchant> value) {
                        // An empty list shows the error condition derived from the exception,
                        // while a list that already has rows keeps them and the layout returns to
                        // Init.
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                        if (adapter.isEmpty()) {
                            mConditionLayout.setConditionByThrowable(e);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onSuccess(BasicPagedListResult<Merchant> value) {
                        // A refresh drops old rows before adding the new page; a load-more keeps
                        // earlier pages and appends.
                        if (refresh) {
                            adapter.clear();
                        }
                        mPageInfo = value.data;
                        if (mPageInfo != null) {
                            List<Merchant> datas = mPageInfo.data;
                            adapter.addAll(datas);
                        }
                        // Empty only when neither earlier pages nor this response produced any
                        // merchant.
                        if (adapter.isEmpty()) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Closes both the blocking dialog and whichever pull indicator started
                        // this load.
                        mLoadDialog.dismiss();
                        mRefreshView.refreshComplete();
                    }
                });
    }

    /**
     * Tapping the empty or error condition reloads from the first page.
     */
    @Click(R.id.mConditionLayout)
    void onConditionLayoutClick() {
        mLoadDialog.show();
        loadMerchants(true);
    }
}
