/*
 * Wraps one chapter's detail in a single field. The nested SectionDetailBean holds the text and
 * the book name, plus a list of sites, each giving a book id, a chapter id and a chapter title,
 * from which the same chapter can be read. Only the nested classes are Serializable, not this
 * wrapper, and the reader passes them through Intent extras: it sends the site list to the source
 * picker and reads a chapter detail back.
 */
package com.norberex.ly.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of one chapter.
 */
public class BookSectionDetailModel {

    private SectionDetailBean sectionDetail;

    public SectionDetailBean getSectionDetail() {
        return sectionDetail;
    }

    /**
     * Chapter text with the other sites it can be read from.
     */
    public static class SectionDetailBean implements Serializable {

        private String bookName;
        private String content;
        /**
         * May be null or empty; the reader treats both cases as having no other source.
         */
        private List<SitenameListBean> sitenameList;

        public String getBookName() {
            return bookName;
        }

        public String getContent() {
            return content;
        }

        public List<SitenameListBean> getSitenameList() {
            return sitenameList;
        }

        /**
         * Another site that has the same chapter.
         */
        public static class SitenameListBean implements Serializable {

            /**
             * An int here, while the reader builds string book ids with "" + id.
             */
            private int bookId;
            private int sectionId;
            private String section;
            private String sitename;

            public int getBookId() {
                return bookId;
            }

            public int getSectionId() {
                return sectionId;
            }

            public String getSection() {
                return section;
            }

            public String getSitename() {
                return sitename;
            }
        }
    }
}
