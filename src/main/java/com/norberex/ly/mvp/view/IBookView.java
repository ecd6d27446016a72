/*
 * Contract for a book list screen, whose only callback refreshes the list from a BookListModel.
 */
package com.norberex.ly.mvp.view;

import com.norberex.ly.mvp.model.BookListModel;

public interface IBookView extends IBaseView {

    void refreshListView(BookListModel model);
}
