/*
 * Lets a finally block close several streams in turn: an IOException is printed and swallowed, so
 * one failed close does not skip the rest.
 */
package com.norberex.ly.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
