/*
 * Writes a chapter's text to the file BookManager gives for a book and section, and reads and
 * writes book records through the DAO held by the application's DaoSession. BookReadPresenter
 * checks the boolean returned by saveChapterContent, while PayTipPresenter ignores it.
 */
package com.norberex.ly.mvp.model.local;

import com.dalvanix.framework.context.GeneralApplication;
import com.norberex.ly.Application;
import com.norberex.ly.mvp.model.bean.BookRecordBean;
import com.norberex.ly.mvp.model.bean.BookRecordBeanDao;
import com.norberex.ly.utils.BookManager;
import com.norberex.ly.utils.IOUtils;
import com.norberex.ly.utils.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Process-wide singleton that writes chapter text to local files and keeps each book's read
 * record in greenDAO's database.
 */
public class BookRepository {

    /**
     * Marked volatile so that the double-checked lock in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile BookRepository sInstance = null;

    private BookRepository() {
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static BookRepository getInstance() {
        if (sInstance == null) {
            synchronized (BookRepository.class) {
                if (sInstance == null) {
                    sInstance = new BookRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns true only when the whole content was written and flushed. On an IOException the
     * stack trace is printed and false is returned. FileWriter truncates an existing file, so a
     * chapter fetched again replaces its old text.
     */
    public boolean saveChapterContent(String bookId, String section, String content) {
        File file = BookManager.getBookFile(bookId, section);
        LogUtil.d("1.file.exists() = " + file.exists() + ", file.getAbsolutePath() = " + file.getAbsolutePath());
        boolean isSuccess = false;
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(content);
            bw.flush();
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            // Closing in the finally block releases the file handle on both the success path and
            // the failure path.
            IOUtils.close(bw);
        }
        return isSuccess;
    }

    /**
     * Keeps the chapter last read in a book, replacing the book's earlier record.
     */
    public void saveBookRecord(BookRecordBean record) {
        recordDao().insertOrReplace(record);
    }

    /**
     * The chapter last read in a book, or null.
     */
    public BookRecordBean getBookRecord(String bookId) {
        return recordDao().load(bookId);
    }

    /**
     * Looked up on each call rather than cached, so it always uses the DaoSession the application
     * instance holds. The cast assumes that GeneralApplication.instance is an Application.
     */
    private BookRecordBeanDao recordDao() {
        return ((Application) GeneralApplication.instance).getDaoSession().getBookRecordBeanDao();
    }
}
