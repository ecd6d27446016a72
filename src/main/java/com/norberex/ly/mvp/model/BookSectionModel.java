package com.norberex.ly.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Chapter list of a book.
 */
public class BookSectionModel implements Serializable {

    private List<SectionBean> sectionList;

    public List<SectionBean> getSectionList() {
        return sectionList;
    }

    /**
     * One chapter; price <= 0 is free, isPay tells whether the user has bought it.
     */
    public static class SectionBean implements Serializable {

        private int bookId;
        private int sectionId;
        private String section;
        private int price;
        private boolean isPay;

        public int getBookId() {
            return bookId;
        }

        public int getSectionId() {
            return sectionId;
        }

        public String getSection() {
            return section;
        }

        public int getPrice() {
            return price;
        }

        public boolean isIsPay() {
            return isPay;
        }
    }
}
