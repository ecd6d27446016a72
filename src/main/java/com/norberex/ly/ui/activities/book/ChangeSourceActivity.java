/*
 * Lists the alternative sources passed in as an extra and, when one is tapped, asks the presenter
 * to load that source's section detail. The presenter reports back through the IFeeTipView
 * callbacks below, which show and dismiss the loading dialog. On success the detail goes back to
 * the caller as the extra SectionDetailBean with result code 258 and the screen closes, while a
 * failure only shows a toast.
 */
package com.norberex.ly.ui.activities.book;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sysarel.xlistview.XListView;
import com.norberex.ly.R;
import com.norberex.ly.mvp.model.BookSectionDetailModel;
import com.norberex.ly.mvp.presenter.PayTipPresenter;
import com.norberex.ly.mvp.view.IFeeTipView;
import com.norberex.ly.ui.adapter.ChangeSourceAdapter;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.TransparentNavigationBar;
import com.norberex.ly.utils.ToastUtil;
import com.dalvanix.framework.context.BaseActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 换源 页面
 */

@EActivity(R.layout.a_change_source)
public class ChangeSourceActivity extends BaseActivity implements IFeeTipView, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    @ViewById
    XListView xlistview;

    @ViewById
    TransparentNavigationBar mTitleBar;

    @Extra
    ArrayList<BookSectionDetailModel.SectionDetailBean.SitenameListBean> sitenameList;

    private ChangeSourceAdapter changeSourceAdapter;
    private PayTipPresenter presenter;
    private LoadDialog loadDialog;

    @AfterViews
    public void init() {
        mTitleBar.setTitleText("换源");
        // The adapter gets the extra list as it was passed, so a missing extra reaches the adapter
        // as null.
        changeSourceAdapter = new ChangeSourceAdapter(this,sitenameList,R.layout.item_for_change_source);
        xlistview.setAdapter(changeSourceAdapter);
        xlistview.setXListViewListener(this);
        xlistview.setOnItemClickListener(this);
        // Pull-to-refresh and load-more are both turned off, which is why onRefresh and onLoadMore
        // have empty bodies.
        xlistview.setPullRefreshEnable(false);
        xlistview.setPullLoadEnable(false);
        loadDialog = new LoadDialog(this, false);
        presenter = new PayTipPresenter(this, this);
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
    public void onSuccess(BookSectionDetailModel.SectionDetailBean sectionDetail) {
        setResult(258, new Intent().putExtra("SectionDetailBean", sectionDetail));
        finish();
    }

    @Override
    public void onFailure(String errMessage) {
        ToastUtil.showToastShort(this, errMessage);
    }

    /**
     * 换源
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through parent.getAdapter(), the same adapter that the clicked position
        // refers to.
        BookSectionDetailModel.SectionDetailBean.SitenameListBean item = (BookSectionDetailModel.SectionDetailBean.SitenameListBean) parent.getAdapter().getItem(position);
        // The numeric ids become strings by being appended to an empty string.
        presenter.loadSectionDetail(item.getBookId()+"", item.getSectionId()+"", item.getSection());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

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

}
