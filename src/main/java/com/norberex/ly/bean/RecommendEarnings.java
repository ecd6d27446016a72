/*
 * Read-only earnings line for one referred user; tranAmount is a double, so format it before
 * display.
 */
package com.norberex.ly.bean;

/**
 * Earnings from one referred user.
 */
public class RecommendEarnings {

    private String phone;
    private String tranTime;
    private double tranAmount;

    public String getPhone() {
        return phone;
    }

    public String getTranTime() {
        return tranTime;
    }

    public double getTranAmount() {
        return tranAmount;
    }
}
