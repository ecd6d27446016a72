/*
 * Lists the sections of the book whose id and name arrive as extras, loading them through the
 * presenter. init sets the title, builds a vertical list with spacing, and then registers
 * pull-to-refresh and requests the sections because the adapter starts empty, and each pull
 * repeats the request. A response always updates the adapter's model, and a non-empty section list
 * replaces the adapter's items. A failure stops the spinner and shows a toast.
 */
package com.norberex.ly.ui.activities.book;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norberex.ly.R;
import com.norberex.ly.mvp.model.BookSectionModel;
import com.norberex.ly.mvp.presenter.BookSectionPresenter;
import com.norberex.ly.mvp.view.IBookSectionView;
import com.norberex.ly.ui.adapter.BookSectionListAdapter;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.MySwipeRefreshLayout;
import com.norberex.ly.ui.widget.RecyclerSpaceDivider;
import com.norberex.ly.ui.widget.TransparentNavigationBar;
import com.norberex.ly.utils.ToastUtil;
import com.dalvanix.framework.context.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_book_section)
public class SectionActivity extends BaseActivity implements IBookSectionView, SwipeRefreshLayout.OnRefreshListener {

    @ViewById
    MySwipeRefreshLayout mSwipeRefreshLayout;

    @ViewById
    RecyclerView mRecyclerView;

    @ViewById
    TransparentNavigationBar mTitleBar;

    @Extra
    String bookName;

    /**
     * The book id goes to the presenter unchanged on the first load and on each refresh.
     */
    @Extra
    String bookId;

    private LoadDialog loadDialog;
    private BookSectionPresenter presenter;
    private BookSectionListAdapter sectionListAdapter;
    /**
     * Starts empty so the adapter can be built before the first response. It is later replaced by
     * the list from the response, which may be null.
     */
    private List<BookSectionModel.SectionBean> sectionList = new ArrayList<>();

    @AfterViews
    public void init() {
        mTitleBar.setTitleText(bookName);
        loadDialog = new LoadDialog(this, false);
        presenter = new BookSectionPresenter(this, this);
        initData();
    }

    private void initData() {
        mSwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.index_nav_bg),
                Color.BLUE,
                Color.GREEN);
        sectionListAdapter = new BookSectionListAdapter(this, sectionList);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The gap of 10 is handed to the divider without dp conversion, and it is drawn in the
        // general background color.
        final RecyclerSpaceDivider recyclerSpaceDivider = new RecyclerSpaceDivider(
                10, ContextCompat.getColor(this, R.color.general_background));
        mRecyclerView.addItemDecoration(recyclerSpaceDivider);
        mRecyclerView.setAdapter(sectionListAdapter);

        // The adapter was just built from the empty list, so this branch is taken on each init,
        // and it is the only place the refresh listener is attached.
        if (sectionListAdapter.getItemCount() == 0) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
            presenter.getSectionList(bookId);
        }
    }

    @Override
    public void onRefresh() {
        presenter.getSectionList(bookId);
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void showLoadingDialog() {
        loadDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        loadDialog.dismiss();
    }

    @Override
    public void refreshListView(BookSectionModel bookSectionModel) {
        mSwipeRefreshLayout.setRefreshing(false);
        // The whole model reaches the adapter before the list check, so the adapter's model is
        // updated even when the section list is empty.
        sectionListAdapter.setBookSectionModel(bookSectionModel);
        sectionList = bookSectionModel.getSectionList();
        // With a null or empty list the adapter keeps the items it showed before.
        if (sectionList == null || sectionList.isEmpty()) {
            return;
        }
        refreshItemView(sectionList);
    }

    private void refreshItemView(List<BookSectionModel.SectionBean> itemList) {
        sectionListAdapter.setDataList(itemList);
        sectionListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFailure(String errMessage) {
        // The spinner is stopped here as well, so a failed pull-to-refresh does not keep spinning.
        mSwipeRefreshLayout.setRefreshing(false);
        ToastUtil.showToastShort(this, errMessage);
    }

}
