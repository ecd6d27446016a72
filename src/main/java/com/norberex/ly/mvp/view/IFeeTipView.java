/*
 * Contract for a fee tip screen. It has a loading dialog, success with a section detail, and a
 * failure message.
 */
package com.norberex.ly.mvp.view;

import com.norberex.ly.mvp.model.BookSectionDetailModel;

public interface IFeeTipView extends IBaseView {

    void showLoadingDialog();

    void dismissLoadingDialog();

    void onSuccess(BookSectionDetailModel.SectionDetailBean infoList);

    void onFailure(String msg);
}
