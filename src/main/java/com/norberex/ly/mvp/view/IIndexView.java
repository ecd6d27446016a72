/*
 * Contract for the index screen, which refreshes its content from a list of NavigationModel
 * entries.
 */
package com.norberex.ly.mvp.view;

import com.norberex.ly.mvp.model.NavigationModel;

import java.util.List;

public interface IIndexView extends IBaseView {

    void refreshContentView(List<NavigationModel> list);
}
