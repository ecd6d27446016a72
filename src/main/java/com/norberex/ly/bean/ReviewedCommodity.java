/*
 * Read-only record of a commodity the user has rated and commented on, with a float score, the
 * spec text and the attached image links.
 */
package com.norberex.ly.bean;

import java.util.List;

/**
 * Review the user wrote for a commodity.
 */
public class ReviewedCommodity {

    private String goodsName;
    private String specStr;
    private String commentTime;
    private String content;
    private String coverImage;
    private float totalScore;
    /**
     * The getter hands out this list itself rather than a copy, so a caller's changes show here
     * too, and a list never set stays null.
     */
    private List<String> images;

    public String getGoodsName() {
        return goodsName;
    }

    public String getSpecStr() {
        return specStr;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getContent() {
        return content;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public List<String> getImages() {
        return images;
    }
}
