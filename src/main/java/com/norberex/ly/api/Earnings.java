package com.norberex.ly.api;

/**
 * One earnings row of the bill list; the amounts are shown as the server sends them.
 */
public class Earnings {

    private String tranTime;
    private String amount;
    private String consumeBalance;

    public String getTranTime() {
        return tranTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getConsumeBalance() {
        return consumeBalance;
    }
}
