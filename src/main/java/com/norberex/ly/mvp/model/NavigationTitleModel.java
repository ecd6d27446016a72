/*
 * Wraps one list of NavigationModel entries in a serializable holder; the list is null until set
 * and is stored by reference.
 */
package com.norberex.ly.mvp.model;

import java.io.Serializable;
import java.util.List;

public class NavigationTitleModel implements Serializable {

    private static final long serialVersionUID = 2939535323949304248L;
    private List<NavigationModel> list;

    public List<NavigationModel> getList() {
        return list;
    }

    public void setList(List<NavigationModel> list) {
        this.list = list;
    }
}
