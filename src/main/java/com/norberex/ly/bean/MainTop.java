package com.norberex.ly.bean;

import java.io.Serializable;

/**
 * Home-page top grid entry. jumpWay: 1 discover, 3 loan, else jumpValue is a web page.
 */
public class MainTop implements Serializable {

    private String image;
    private String name;
    private int jumpWay;
    private String jumpValue;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getJumpWay() {
        return jumpWay;
    }

    public String getJumpValue() {
        return jumpValue;
    }
}
