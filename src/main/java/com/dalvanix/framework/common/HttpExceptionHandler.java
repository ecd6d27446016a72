/*
 * Exposes a read-only description string that starts out empty.
 */
package com.dalvanix.framework.common;

public class HttpExceptionHandler {

    private String mExceptionDescription = "";

    public String getExceptionDescription() {
        return mExceptionDescription;
    }
}
