/*
 * Read-only suggestion record with getters only; mchCode pairs with mchName, and image is returned
 * whatever the type.
 */
package com.norberex.ly.bean;

/**
 * Search suggestion; type 2 is a commodity (goodsName), otherwise a merchant.
 */
public class GuessSearch {

    private int type;
    private String goodsName;
    private String mchName;
    private String mchCode;
    private String image;

    public int getType() {
        return type;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getMchName() {
        return mchName;
    }

    public String getMchCode() {
        return mchCode;
    }

    public String getImage() {
        return image;
    }
}
