/*
 * Contract for the book reading screen. It covers the loading dialog, showing a section's detail,
 * switching the content source, and separate failure callbacks for general errors and payment
 * errors.
 */
package com.norberex.ly.mvp.view;

import com.norberex.ly.mvp.model.BookSectionDetailModel;

public interface IBookReadView extends IBaseView {

    void showLoadingDialog();

    void dismissLoadingDialog();

    void showCategory(BookSectionDetailModel.SectionDetailBean info);

    void changeSource(BookSectionDetailModel model);

    void onFailure(String msg);

    void onPayFailure(String msg);
}
