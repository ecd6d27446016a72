/*
 * Stores the row's mSingleImg view in SingleViewHolder on construction and clears it in unbind,
 * which may run only once.
 */
package com.norberex.ly.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norberex.ly.R;

/**
 * Fills and clears the view fields of IndexDataListAdapter.SingleViewHolder, as ButterKnife's processor writes it.
 */
public class IndexDataListAdapter$SingleViewHolder_ViewBinding implements Unbinder {
  private IndexDataListAdapter.SingleViewHolder target;

  @UiThread
  public IndexDataListAdapter$SingleViewHolder_ViewBinding(IndexDataListAdapter.SingleViewHolder target, View source) {
    this.target = target;

    // Throws with the field name if the row lacks mSingleImg or it is not an ImageView.
    target.mSingleImg = Utils.findRequiredViewAsType(source, R.id.mSingleImg, "field 'mSingleImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexDataListAdapter.SingleViewHolder target = this.target;
    // A second unbind throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSingleImg = null;
  }
}
