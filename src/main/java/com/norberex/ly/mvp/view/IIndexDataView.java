/*
 * Contract for a screen that refreshes its content from a list of NavigationContentModel items.
 */
package com.norberex.ly.mvp.view;

import com.norberex.ly.mvp.model.NavigationContentModel;

import java.util.List;

public interface IIndexDataView extends IBaseView {

    void refreshContentView(List<NavigationContentModel> contentData);
}
