/*
 * Loads an Alibaba Baichuan trade page for couponUrl into the activity's web view and lays an
 * overlay (rootView) on top that offers to exchange points for the coupon. init either asks the
 * presenter for the item's pay state, when couponPrice is non-zero, or sets up the overlay from
 * the intent extras and keeps it hidden. Presenter callbacks through IUnionProductView drive the
 * load dialog and show the overlay when the coupon has not been exchanged, or hide it on success.
 * Tapping the overlay's pay area opens a confirm dialog, and confirming calls exchangeCouponPay.
 */
package com.norberex.ly.ui.activities;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.norberex.ly.R;
import com.norberex.ly.mvp.model.CouponBalancePayModel;
import com.norberex.ly.mvp.model.NavigationContentModel;
import com.norberex.ly.mvp.presenter.UnionProductPresenter;
import com.norberex.ly.mvp.view.IUnionProductView;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.MyWebView;
import com.norberex.ly.ui.widget.TransparentNavigationBar;
import com.norberex.ly.utils.SharedPrefsUtil;
import com.dalvanix.framework.context.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_union_product)
public class UnionProductActivity extends BaseActivity implements IUnionProductView {
    @Extra
    String couponUrl;

    @Extra
    String couponExpectAmount;

    @Extra
    String couponPrice;

    @Extra
    String id;

    @ViewById
    TransparentNavigationBar mTitleBar;

    @ViewById
    MyWebView mWebViewContainer;

    @ViewById
    View mLoadFailedHintTextView;

    private LoadDialog loadDialog;

    private UnionProductPresenter presenter;
    private boolean isShowDialog = true;

    @AfterViews
    public void init() {
        mTitleBar.setTitleText("详情");

        // The page starts loading before loadDialog and presenter exist; the trade callback uses
        // neither, so this order is fine.
        showAlibcTrade();

        // When couponUrl is empty, the failure hint keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(couponUrl)) {
            mLoadFailedHintTextView.setVisibility(View.GONE);

        }

        loadDialog = new LoadDialog(this, false);
        presenter = new UnionProductPresenter(this, this);
        if (!TextUtils.isEmpty(couponPrice)) {
            // For example "12.5" leads to a presenter query, while "0" or "0.00" parses to zero
            // and takes the else branch. Text that is not a number throws NumberFormatException
            // here.
            if (Float.parseFloat(couponPrice) != 0) {
                presenter.estimateUnionPay(id);
            } else {
                // A null model wires the overlay's button and text from the extras but leaves the
                // overlay hidden.
                showExchangeCouponPopupWindow(null);
            }
        } else {
            showExchangeCouponPopupWindow(null);
        }

    }


    public void showAlibcTrade(){
        //组装页面参数
        AlibcBasePage alibcBasePage;
        alibcBasePage = new AlibcPage(couponUrl);

        //对页面属性（如：title,按钮等）进行设置
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        exParams.put("alibaba", "阿里巴巴");
        // The page renders into mWebViewContainer. Only a successful trade gives feedback, shown
        // as a toast.
        AlibcTrade.show(this, mWebViewContainer, null, null,
                alibcBasePage, alibcShowParams, null, exParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                        ToastUtils.show(UnionProductActivity.this,"联盟商品加载成功！");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
    }


    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Click(R.id.mLoadFailedHintTextView)
    public void onRefreshClick() {
        // Retry hides the hint again and restarts loading in MyWebView.
        mLoadFailedHintTextView.setVisibility(View.GONE);
        mWebViewContainer.startLoad();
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
    public void refreshWebView(NavigationContentModel m) {
        // The value "0" means the coupon has not been exchanged yet, so the overlay is shown with
        // the model's values. Any other integer hides the overlay, and text that is not a number
        // throws.
        if (Integer.parseInt(m.getIsCouponPaied()) == 0) {
            //未兑换
            showExchangeCouponPopupWindow(m);
        } else {
            findViewById(R.id.rootView).setVisibility(View.GONE);

        }
    }

    @Override
    public void getUnionPayFailure(String errorMessage) {
        ToastUtils.show(this, errorMessage);
        // If the query fails, the screen falls back to the hidden overlay built from the extras,
        // just as when there is no price.
        showExchangeCouponPopupWindow(null);
    }

    @Override
    public void exchangeCouponSuccess(CouponBalancePayModel m) {
        // A successful exchange removes the overlay, so touches reach the page underneath again.
        findViewById(R.id.rootView).setVisibility(View.GONE);
        ToastUtils.show(this, "兑换成功");
        isShowDialog = false;
    }

    @Override
    public void gexchangeFailure(String errorMessage) {
        ToastUtils.show(this, errorMessage);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The overlay is visible only when a model is given. Every call sets the click and touch
     * listeners again, replacing the earlier ones.
     */
    private void showExchangeCouponPopupWindow(final NavigationContentModel m) {

        RelativeLayout content = (RelativeLayout) findViewById(R.id.rootView);
        if (m != null) {
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }

        TextView tv_price = (TextView) content.findViewById(R.id.tv_price);
        TextView tv_integral = (TextView) content.findViewById(R.id.tv_integral);
        content.findViewById(R.id.ll_union_pay).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The defaults come from the extras and are replaced by the model's id and amount
                // when a model was passed, so the exchange targets what the overlay shows.
                String goodId = id;
                String couponExpectAmountStr = couponExpectAmount;
                if (m != null) {
                    goodId = m.getId();
                    couponExpectAmountStr = m.getCouponExpectAmount();
                }
                showExchangeCouponDialog(goodId, couponExpectAmountStr);

            }
        });

        tv_price.setText(m == null ? couponPrice : m.getCouponPrice());
        // For example, an amount of "200" gives "使用200积分" on the first line and "立即兑换" on the
        // second.
        tv_integral.setText("使用" + (m == null ? couponExpectAmount : m.getCouponExpectAmount()) + "积分\n立即兑换");

        // Swallow touches so they don't reach the page underneath
        content.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    private void showExchangeCouponDialog(final String goodId, final String couponExpectAmount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The points amount is placed into the balance_pay_text_tip format string.
        builder.setMessage(getString(R.string.balance_pay_text_tip, couponExpectAmount));
        builder.setPositiveButton(R.string.sure, (dialog, which) -> {
            // Sends the good id together with the value stored under "imei" in shared prefs. The
            // result returns through exchangeCouponSuccess or gexchangeFailure.
            presenter.exchangeCouponPay(goodId, SharedPrefsUtil.getString(UnionProductActivity.this,"imei"));
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
