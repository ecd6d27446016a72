/*
 * Contract for a book section list screen. It has a loading dialog, a failure message, and a list
 * refresh from a BookSectionModel.
 */
package com.norberex.ly.mvp.view;

import com.norberex.ly.mvp.model.BookSectionModel;

public interface IBookSectionView extends IBaseView {

    void showLoadingDialog();

    void dismissLoadingDialog();

    void onRequestFailure(String msg);

    void refreshListView(BookSectionModel model);
}
