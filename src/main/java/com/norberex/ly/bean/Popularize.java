package com.norberex.ly.bean;

/**
 * Link encoded in the user's referral QR code.
 */
public class Popularize {

    public String url;

    public String getUrl() {
        return url;
    }
}
