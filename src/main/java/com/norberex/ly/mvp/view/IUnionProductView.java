/*
 * Contract used by UnionProductPresenter. Each of the presenter's two requests has its own success
 * and failure callback, and both share the loading dialog methods.
 */
package com.norberex.ly.mvp.view;

import com.norberex.ly.mvp.model.CouponBalancePayModel;
import com.norberex.ly.mvp.model.NavigationContentModel;

public interface IUnionProductView extends IBaseView {

    void showLoadingDialog();

    void dismissLoadingDialog();

    void refreshWebView(NavigationContentModel data);

    void exchangeCouponSuccess(CouponBalancePayModel model);

    void getUnionPayFailure(String msg);

    void gexchangeFailure(String msg);

}
