package com.norberex.ly.api;

import java.io.Serializable;

/**
 * Server envelope {"code":0,"message":"","data":T}; code 0 is success and -300 a timed-out token.
 */
public class BasicResult<T> implements Serializable {

    public int code;
    public String message;
    public T data;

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
