/*
 * Holds two lists of BookModel entries, one commented as the bookshelf and one as the home page,
 * in a serializable value object; both lists are null until set and are shared, not copied.
 */
package com.norberex.ly.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍
 */

public class BookListModel implements Serializable {
    private static final long serialVersionUID = 7036374355860635536L;

    /**
     * 书架
     */
    private List<BookModel>  readHistory;


    /**
     * 首页
     */

    private List<BookModel> novelList;

    public List<BookModel> getReadHistory() {
        return readHistory;
    }

    public void setReadHistory(List<BookModel> readHistory) {
        this.readHistory = readHistory;
    }

    public List<BookModel> getNovelList() {
        return novelList;
    }

    public void setNovelList(List<BookModel> novelList) {
        this.novelList = novelList;
    }
}
