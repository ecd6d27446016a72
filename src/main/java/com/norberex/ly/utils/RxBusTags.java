/*
 * Holds the event tag posted when a token request times out.
 */
package com.norberex.ly.utils;

public class RxBusTags {
    /**
     * 请求token超时
     */
    public static final String EVENT_REQUEST_TOKEN_TIME_OUT = "0";
}
