package com.norberex.ly.mvp.model;

import java.io.Serializable;

/**
 * Book on the shelf or in the recommendations; historyId > 0 marks a reading-history entry, whose
 * section and sectionId are the chapter last read.
 */
public class BookModel implements Serializable {

    private String id;
    private String bookName;
    private String author;
    private String thumbnail;
    private String section;
    private int historyId;
    private int sectionId;

    public BookModel() {
    }

    /**
     * A header row of the shelf: id "-1" heads the reading history, "0" the recommendations.
     */
    public BookModel(String id, String bookName) {
        this.id = id;
        this.bookName = bookName;
    }

    public String getId() {
        return id;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSection() {
        return section;
    }

    public int getHistoryId() {
        return historyId;
    }

    public int getSectionId() {
        return sectionId;
    }
}
