/*
 * Expert recommendation with a cover image, a name and an array of picture strings; it is
 * Serializable, so it can travel as an Intent extra.
 */
package com.norberex.ly.bean;

import java.io.Serializable;

/**
 * Expert recommendation with its pictures.
 */
public class TalentRecommend implements Serializable {

    public String coverImg;
    private String name;
    private String[] picArray;

    public String getName() {
        return name;
    }

    public String[] getPicArray() {
        return picArray;
    }
}
