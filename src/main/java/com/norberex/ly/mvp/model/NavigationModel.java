package com.norberex.ly.mvp.model;

import java.io.Serializable;

/**
 * Home tab title; martId selects the content of the tab.
 */
public class NavigationModel implements Serializable {

    private String name;
    private String martId;

    public String getName() {
        return name;
    }

    public String getMartId() {
        return martId;
    }
}
