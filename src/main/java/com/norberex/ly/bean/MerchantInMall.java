/*
 * Read-only snapshot of a mall merchant's profile plus one page of its commodities; no field has a
 * setter or constructor argument, so values come only from whatever fills the object.
 */
package com.norberex.ly.bean;

import com.norberex.ly.api.BasicPagedListResult;

/**
 * Mall merchant with its first page of commodities.
 */
public class MerchantInMall {

    private String converImage;
    private String mchName;
    private int goodsCount;
    private String openTime;
    private String contactPhone;
    /**
     * Uses the list wrapper type of the paged API results, so the page's items follow that
     * wrapper's shape.
     */
    private BasicPagedListResult.ListWrapper<MallCommodity> goodsList;

    public String getConverImage() {
        return converImage;
    }

    public String getMchName() {
        return mchName;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public BasicPagedListResult.ListWrapper<MallCommodity> getGoodsList() {
        return goodsList;
    }
}
