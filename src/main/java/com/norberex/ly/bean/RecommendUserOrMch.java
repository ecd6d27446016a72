package com.norberex.ly.bean;

/**
 * User or merchant the current user referred.
 */
public class RecommendUserOrMch {

    private String desc;

    public String getDesc() {
        return desc;
    }
}
