/*
 * Shows the user's expected amount and a three-column grid of recharge options, both loaded
 * through the presenter. init builds the grid and, because the adapter starts empty, registers
 * pull-to-refresh and requests the data at once, and each refresh repeats that request.
 * refreshListView stops the spinner, shows the amount to two decimals and passes a non-empty
 * option list to the adapter, while a failure stops the spinner and shows a toast. onRecharge
 * places an order for a chosen option id, and a successful order only shows a toast.
 */
package com.norberex.ly.ui.activities.book;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.mvp.model.AmountAndReadCurrencyModel;
import com.norberex.ly.mvp.model.OrderAddModel;
import com.norberex.ly.mvp.presenter.RechargePresenter;
import com.norberex.ly.mvp.view.IRechargeView;
import com.norberex.ly.ui.adapter.RechargeListAdapter;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.MySwipeRefreshLayout;
import com.norberex.ly.ui.widget.RecyclerSpaceDivider;
import com.norberex.ly.ui.widget.TransparentNavigationBar;
import com.norberex.ly.utils.ToastUtil;
import com.norberex.ly.utils.UiUtils;
import com.dalvanix.framework.context.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.a_recharge)
public class RechargeActivity extends BaseActivity implements IRechargeView, SwipeRefreshLayout.OnRefreshListener {

    @ViewById
    MySwipeRefreshLayout mSwipeRefreshLayout;

    @ViewById
    RecyclerView mRecyclerView;

    @ViewById
    TransparentNavigationBar mTitleBar;

    @ViewById
    TextView mTotalExpectAmount;

    private LoadDialog loadDialog;
    private RechargePresenter presenter;
    private RechargeListAdapter rechargeListAdapter;
    /**
     * Starts as an empty list so the adapter has something to hold before the first response. It
     * is later replaced by the server's list, which may be null.
     */
    private List<AmountAndReadCurrencyModel.ReadCurrency> currencyList = new ArrayList<>();

    @AfterViews
    public void init() {
        mTitleBar.setTitleText("充值");
        loadDialog = new LoadDialog(this, false);
        presenter = new RechargePresenter(this, this);
        initData();
    }

    private void initData() {
        mSwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.index_nav_bg),
                Color.BLUE,
                Color.GREEN);
        rechargeListAdapter = new RechargeListAdapter(this, currencyList);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The 15 dp gap is converted to pixels for this screen's density before the white divider
        // uses it.
        final int spanWidth = UiUtils.dip2px(this, 15);
        final int spanColor = ContextCompat.getColor(this, R.color.white);
        final RecyclerSpaceDivider recyclerSpaceDivider = new RecyclerSpaceDivider(spanWidth, spanColor);
        mRecyclerView.addItemDecoration(recyclerSpaceDivider);
        mRecyclerView.setAdapter(rechargeListAdapter);
        // The adapter was just built from the empty list, so this branch is taken on each init,
        // and it is the only place the refresh listener is attached.
        if (rechargeListAdapter.getItemCount() == 0) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
            presenter.getAmountAndReadCurrency();
        }
    }

    @Override
    public void onRefresh() {
        presenter.getAmountAndReadCurrency();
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
    public void refreshListView(AmountAndReadCurrencyModel currencyModel) {
        mSwipeRefreshLayout.setRefreshing(false);
        // String.format with no Locale uses the default locale, so 12.5 shows as "12.50", or with
        // a comma where the locale uses a comma as decimal separator.
        mTotalExpectAmount.setText(String.format("%.2f", currencyModel.getTotalExpectAmount()));
        currencyList = currencyModel.getReadCurrency();
        // With a null or empty list only the amount changes, and the grid keeps the options it
        // showed before.
        if (currencyList == null || currencyList.isEmpty()) {
            return;
        }
        refreshItemView(currencyList);
    }

    private void refreshItemView(List<AmountAndReadCurrencyModel.ReadCurrency> itemList) {
        rechargeListAdapter.setDataList(itemList);
        rechargeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPaySuccess(OrderAddModel orderAddModel) {
        ToastUtil.showToastShort(this, "充值成功");
    }

    @Override
    public void onFailure(String errMessage) {
        // The spinner is stopped here as well, so a failed pull-to-refresh does not keep spinning.
        mSwipeRefreshLayout.setRefreshing(false);
        ToastUtil.showToastShort(this, errMessage);
    }

    public void onRecharge(int beanId) {
        presenter.orderAdd(beanId);
    }

}
