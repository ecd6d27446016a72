/*
 * Read-only record of a merchant the user has rated and commented on, with a float score, its text
 * and the attached image links.
 */
package com.norberex.ly.bean;

import java.util.List;

/**
 * Review the user wrote for a merchant.
 */
public class ReviewedMerchant {

    private String mchName;
    private String mchCode;
    private String createTime;
    private String content;
    private float totalScore;
    /**
     * Returned as held: no copy is made, and a list that was never set stays null.
     */
    private List<String> images;

    public String getMchName() {
        return mchName;
    }

    public String getMchCode() {
        return mchCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public List<String> getImages() {
        return images;
    }
}
