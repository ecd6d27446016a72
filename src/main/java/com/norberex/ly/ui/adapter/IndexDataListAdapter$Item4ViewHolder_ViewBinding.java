/*
 * Stores the row's mGoodsImg view in Item4ViewHolder on construction and clears it in unbind; a
 * second unbind throws.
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
 * Fills and clears the view fields of IndexDataListAdapter.Item4ViewHolder, as ButterKnife's processor writes it.
 */
public class IndexDataListAdapter$Item4ViewHolder_ViewBinding implements Unbinder {
  private IndexDataListAdapter.Item4ViewHolder target;

  @UiThread
  public IndexDataListAdapter$Item4ViewHolder_ViewBinding(IndexDataListAdapter.Item4ViewHolder target, View source) {
    this.target = target;

    // Throws with the field name when the row has no mGoodsImg or that view is not an ImageView.
    target.mGoodsImg = Utils.findRequiredViewAsType(source, R.id.mGoodsImg, "field 'mGoodsImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexDataListAdapter.Item4ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGoodsImg = null;
  }
}
