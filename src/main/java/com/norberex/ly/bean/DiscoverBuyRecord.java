/*
 * Read-only record of one discover purchase: private fields with getters only, no setters and no
 * constructor beyond the default. buyNum and deliverFlag are ints, while time and tranAmount stay
 * as strings, so any formatting or arithmetic is left to the caller.
 */
package com.norberex.ly.bean;

/**
 * Purchase of a discover commodity. deliverFlag 0 not shipped, 1 shipped.
 */
public class DiscoverBuyRecord {

    private String id;
    private String goodsName;
    private int buyNum;
    private String time;
    private String tranAmount;
    /**
     * An int, so an absent value reads as 0, which is the not-shipped state.
     */
    private int deliverFlag;
    private String logisticsNumber;
    private String logisticsCompanyCode;
    private String logisticsCompany;

    public String getId() {
        return id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public String getTime() {
        return time;
    }

    public String getTranAmount() {
        return tranAmount;
    }

    public int getDeliverFlag() {
        return deliverFlag;
    }

    public String getLogisticsNumber() {
        return logisticsNumber;
    }

    public String getLogisticsCompanyCode() {
        return logisticsCompanyCode;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }
}
