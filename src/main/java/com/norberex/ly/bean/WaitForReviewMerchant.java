/*
 * Read-only payment line still waiting for a merchant rating; every value is a string, including
 * the amount, so tranAmount has to be parsed before any arithmetic.
 */
package com.norberex.ly.bean;

/**
 * Payment at a merchant the user has not reviewed yet.
 */
public class WaitForReviewMerchant {

    private String id;
    private String mchCode;
    private String mchName;
    private String tranAmount;
    private String pic;
    private String consumeTime;

    public String getId() {
        return id;
    }

    public String getMchCode() {
        return mchCode;
    }

    public String getMchName() {
        return mchName;
    }

    public String getTranAmount() {
        return tranAmount;
    }

    public String getPic() {
        return pic;
    }

    public String getConsumeTime() {
        return consumeTime;
    }
}
