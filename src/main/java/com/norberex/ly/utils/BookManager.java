package com.norberex.ly.utils;

import com.dalvanix.framework.context.GeneralApplication;

import java.io.File;

/**
 * Where downloaded chapters are kept: one folder per book under the app's local folder, one file
 * per section.
 */
public class BookManager {

    private static final String SUFFIX = ".txt";

    /**
     * The chapter file of a book's section; the book's folder is created if needed, the file is
     * not.
     */
    public static File getBookFile(String bookId, String section) {
        File folder = new File(GeneralApplication.instance.LOCAL_PATH, "book" + File.separator + bookId);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, section + SUFFIX);
    }
}
