/*
 * Binds the three views of a banner row to BannerViewHolder. The constructor looks each id up in
 * the row view and stores the result in the holder's field, and unbind later nulls the same
 * fields. It needs an inflated row that has all three ids.
 */
package com.norberex.ly.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norberex.ly.R;
import com.norberex.ly.ui.widget.ConvenientBanner;
import com.norberex.ly.ui.widget.PagedIndicatorView;

/**
 * Fills and clears the view fields of IndexDataListAdapter.BannerViewHolder, as ButterKnife's processor writes it.
 */
public class IndexDataListAdapter$BannerViewHolder_ViewBinding implements Unbinder {
  private IndexDataListAdapter.BannerViewHolder target;

  @UiThread
  public IndexDataListAdapter$BannerViewHolder_ViewBinding(IndexDataListAdapter.BannerViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field name when the id is missing or the view
    // has another class, so a layout change fails here at bind time.
    target.mBannerView = Utils.findRequiredViewAsType(source, R.id.mBannerView, "field 'mBannerView'", ConvenientBanner.class);
    target.mADIndicatorContainer = Utils.findRequiredViewAsType(source, R.id.mADIndicatorContainer, "field 'mADIndicatorContainer'", PagedIndicatorView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.mRootView, "field 'mRootView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexDataListAdapter.BannerViewHolder target = this.target;
    // unbind works once: a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBannerView = null;
    target.mADIndicatorContainer = null;
    target.mRootView = null;
  }
}
