/*
 * Shows the logged-in user's messages in a paged pull-to-refresh list. init binds the adapter and
 * the refresh handler, then starts the first load. loadData fetches one page, stores the
 * response's page data in mPageInfo, and either replaces or extends the adapter's items.
 * mConditionLayout shows an empty or error state over the list. Tapping an item marks it read
 * locally and opens its details.
 */
package com.norberex.ly.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicPagedListResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.Message;
import com.norberex.ly.bean.User;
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

@EActivity(R.layout.activity_messsage)
public class MessageActivity extends BaseActivity {
    @ViewById
    ConditionLayout mConditionLayout;
    @ViewById
    ListView mListView;
    @ViewById
    PtrClassicFrameLayout mRefreshView;

    /**
     * Holds the paging state from the latest successful response; PageUtil.getPage builds the next
     * request from it and the refresh flag.
     */
    private BasicPagedListResult.ListWrapper mPageInfo;
    private LoadDialog mLoadDialog;

    private BasicAdapter<Message> adapter = new BasicAdapter<Message>() {

        @Override
        public View buildView(int position, View convertView, ViewGroup parent, Message data) {
            if (convertView == null) {
                // Rows are inflated and auto-sized only once; recycled views go straight to
                // binding.
                convertView = inflater(parent, R.layout.item_message);
                AutoUtils.autoSize(convertView);
            }

            ImageView mIsNewMessageImageView = getViewFromViewHolder(convertView, R.id.mIsNewMessageImageView);
            // State 0 marks an unread message, which shows the new-message dot and the darker
            // title colour. Any other state hides the dot with INVISIBLE, keeping the row layout,
            // and greys the title.
            mIsNewMessageImageView.setVisibility(data.state == 0 ? View.VISIBLE : View.INVISIBLE);
            TextView mMessageNameTextView = getViewFromViewHolder(convertView, R.id.mMessageNameTextView);
            mMessageNameTextView.setTextColor(data.state == 0 ? getColorByRes(R.color.general_text_424242) : getColorByRes(R.color.general_969696));
            mMessageNameTextView.setText(data.title);
            TextView mMessageDateTextView = getViewFromViewHolder(convertView, R.id.mMessageDateTextView);
            mMessageDateTextView.setText(data.createTime);
            return convertView;
        }
    };

    @AfterViews
    public void init() {
        // A logged-out user gets a toast, and the screen closes before any views or requests are
        // set up.
        if (User.get() == null) {
            ToastUtils.show(getApplicationContext(), "你还没有登陆,不能查看消息!");
            finish();
            return;
        }

        mLoadDialog = new LoadDialog(this, false);
        mListView.setAdapter(adapter);
        mListView.setSelector(R.drawable.selector_white_bg);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message item = adapter.getItem(position);
                // Setting state 1 updates the dot and colour at once; the server is told by the
                // details screen's readMessage call.
                item.setState(1);
                adapter.notifyDataSetChanged();
                MessageDetailsActivity_.intent(getCurrentContext()).data(item).start();
            }
        });

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Both checks test the ListView's scroll position instead of the frame's content
                // view.
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull down loads with refresh set, which clears the list on success; pull up
                // appends to it.
                loadData(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });
        // The blocking dialog is shown only for the first load and for retries from the condition
        // layout, not for pull gestures.
        mLoadDialog.show();
        loadData(true);
    }

    private void loadData(final boolean refresh) {
        Apis api = RetrofitUtil.createApi(Apis.class);
        Observable<BasicPagedListResult<Message>> call = api.getMessages(PageUtil.getPage(refresh, mPageInfo));
        call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BasicResultHandlerObserver<BasicPagedListResult<Message>>() {

                    @Override
                    public void onSuccess(BasicPagedListResult<Message> value) {
                        // Clearing happens only after a successful refresh, so a failed refresh
                        // keeps the old items.
                        if (refresh) {
                            adapter.clear();
                        }
                        mPageInfo = value.data;
                        // A null page body adds nothing; the empty check below then picks between
                        // the Empty state and the list.
                        if (mPageInfo != null) {
                            List<Message> datas = mPageInfo.data;
                            adapter.addAll(datas);
                        }
                        if (adapter.isEmpty()) {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Empty);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onFailed(int type, Throwable e, BasicPagedListResult<Message> value) {
                        ToastUtils.show(getApplicationContext(), e.getMessage());
                        // An error replaces the view with an error state only when nothing is
                        // listed. Otherwise the old items stay visible and only the toast reports
                        // it.
                        if (adapter.isEmpty()) {
                            mConditionLayout.setConditionByThrowable(e);
                        } else {
                            mConditionLayout.setCondition(ConditionLayout.Condition.Init);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Dismisses the dialog and ends the pull animation, for both refresh and
                        // load-more.
                        mLoadDialog.dismiss();
                        mRefreshView.refreshComplete();
                    }
                }
        );
    }

    @Click(R.id.mConditionLayout)
    void onConditionLayoutClick() {
        // Tapping the condition layout retries a full refresh.
        mLoadDialog.show();
        loadData(true);
    }

}
