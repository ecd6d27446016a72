/*
 * Read-only line for a bought commodity still waiting for the user's rating, with the spec text,
 * the quantity and the merchant name for display; it has no setters.
 */
package com.norberex.ly.bean;

/**
 * Bought commodity the user has not reviewed yet; id is the order detail id.
 */
public class WaitForReviewCommodity {

    private String id;
    private String coverImage;
    private String mchName;
    private String goodsName;
    private String specStr;
    private int quantity;
    /**
     * Kept as a plain string; nothing here parses or checks its format.
     */
    private String commentTime;

    public String getId() {
        return id;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getMchName() {
        return mchName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getSpecStr() {
        return specStr;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCommentTime() {
        return commentTime;
    }
}
