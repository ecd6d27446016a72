/*
 * Read-only record of one payment at a merchant; state and channel stay raw int codes, and no
 * other channel code is named here.
 */
package com.norberex.ly.bean;

/**
 * Payment at a merchant. state 1 paid, 2 accumulated, 3 frozen; channel 1 cash.
 */
public class MerchantOrder {

    private int state;
    private String mchName;
    private String tranTime;
    /**
     * Both amounts are floats and can carry binary rounding, so format them for display and do not
     * compare them for exact equality.
     */
    private float totalAmount;
    private int channel;
    private float consumeAmount;

    public int getState() {
        return state;
    }

    public String getMchName() {
        return mchName;
    }

    public String getTranTime() {
        return tranTime;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public int getChannel() {
        return channel;
    }

    public float getConsumeAmount() {
        return consumeAmount;
    }
}
