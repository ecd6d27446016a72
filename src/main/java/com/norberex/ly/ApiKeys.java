package com.norberex.ly;

/**
 * Api秘钥
 */

public class ApiKeys {
    /**
     * 微信Appid
     */
    public static final String WX_API_KEY = "WX_APP_ID_PLACEHOLDER";

    /**
     * 微信秘钥
     */
    public static final String WX_API_SECRET_KEY = "WX_APP_SECRET_PLACEHOLDER";
}
