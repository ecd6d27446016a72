package com.norberex.ly.bean;

/**
 * Spending record. channel 1 cash, 3 online; payType 1 WeChat, else balance; state 3 frozen.
 * consumeAmount is the shopping-voucher part of totalAmount.
 */
public class ExpenseRecord {

    private int channel;
    private int payType;
    private String mchName;
    private double totalAmount;
    private double consumeAmount;
    private int state;
    private String tranTime;

    public int getChannel() {
        return channel;
    }

    public int getPayType() {
        return payType;
    }

    public String getMchName() {
        return mchName;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getConsumeAmount() {
        return consumeAmount;
    }

    public int getState() {
        return state;
    }

    public String getTranTime() {
        return tranTime;
    }
}
