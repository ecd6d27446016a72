/*
 * Read-only "you may like" entry; type tells whether the merchant fields or the commodity fields
 * describe it, and both sets sit side by side in one class.
 */
package com.norberex.ly.bean;

import java.io.Serializable;

/**
 * "You may like" entry. type 1 merchant, 2 commodity, 3 mall merchant; desciptionCode 1..4 picks
 * the tag text.
 */
public class MostLove implements Serializable {

    /**
     * An int that is 0 until set, which matches none of the type codes 1 to 3.
     */
    private int type;
    private String mchCode;
    private String mchName;
    private String goodsId;
    private String goodsName;
    private String detailUrl;
    private String image;
    /**
     * Also 0 until set, which lies outside the 1..4 range the tag text is picked from.
     */
    private int desciptionCode;

    public int getType() {
        return type;
    }

    public String getMchCode() {
        return mchCode;
    }

    public String getMchName() {
        return mchName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getImage() {
        return image;
    }

    public int getDesciptionCode() {
        return desciptionCode;
    }
}
