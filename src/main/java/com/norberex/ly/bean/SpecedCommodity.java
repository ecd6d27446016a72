package com.norberex.ly.bean;

import java.io.Serializable;

/**
 * Price and stock of one spec combination; id is the price id sent with orders. The amounts are
 * numeric strings. Serializable because cart rows store it.
 */
public class SpecedCommodity implements Serializable {

    private String id;
    private String goodsSpecId;
    private String goodsSpec;
    private String cashAmount;
    private String expectAmount;
    private String consumeAmount;
    private int inventory;

    public String getId() {
        return id;
    }

    public String getGoodsSpecId() {
        return goodsSpecId;
    }

    public String getGoodsSpec() {
        return goodsSpec;
    }

    public String getCashAmount() {
        return cashAmount;
    }

    public String getExpectAmount() {
        return expectAmount;
    }

    public String getConsumeAmount() {
        return consumeAmount;
    }

    public int getInventory() {
        return inventory;
    }
}
