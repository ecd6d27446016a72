package com.norberex.ly.bean;

import com.norberex.ly.utils.MyCBViewHolderCreator;

import java.io.Serializable;

/**
 * Carousel banner. jumpWay: 1 merchant (singleId is its code), 2 mall commodity (singleId is its id),
 * 3 web page (jumpValue is the URL).
 */
public class Banner implements MyCBViewHolderCreator.ObjectBannerImageUrl, Serializable {

    private String name;
    private int jumpWay;
    private String jumpValue;
    private String singleId;
    private String image;

    public String getName() {
        return name;
    }

    public int getJumpWay() {
        return jumpWay;
    }

    public String getJumpValue() {
        return jumpValue;
    }

    public String getSingleId() {
        return singleId;
    }

    @Override
    public String getBannerImageUrl() {
        return image;
    }
}
