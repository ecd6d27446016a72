package com.norberex.ly.api;

/**
 * Envelope of the book and navigation services: {"success":true,"message":"","data":T}.
 */
public class Response<T> {

    private boolean success;
    private String message;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
