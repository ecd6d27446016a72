package com.norberex.ly.mvp.model;

import java.util.List;

/**
 * Content blocks of one home tab.
 */
public class NavigationDetailModel {

    private List<NavigationContentModel> list;

    public List<NavigationContentModel> getList() {
        return list;
    }
}
