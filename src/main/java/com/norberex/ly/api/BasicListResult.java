/*
 * Mirrors a list response envelope; isOk is true only when code is 0, and the getters return
 * fields unchanged.
 */
package com.norberex.ly.api;

import java.io.Serializable;
import java.util.List;

/**
 * Server envelope whose data is a list: {"code":0,"message":"","data":[T,...]}.
 */
public class BasicListResult<T> implements Serializable {

    public int code;
    public String message;
    public List<T> data;

    public boolean isOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
