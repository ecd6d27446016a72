package com.norberex.ly.mvp.model.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * Reading progress of one book: the chapter last opened.
 */
@Entity
public class BookRecordBean {

    @Id
    private String bookId;
    private int sectionId;
    private String section;

    @Generated
    public BookRecordBean(String bookId, int sectionId, String section) {
        this.bookId = bookId;
        this.sectionId = sectionId;
        this.section = section;
    }

    @Generated
    public BookRecordBean() {
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getSectionId() {
        return this.sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getSection() {
        return this.section;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
