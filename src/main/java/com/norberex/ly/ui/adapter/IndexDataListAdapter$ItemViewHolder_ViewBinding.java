/*
 * Binds seven views of a goods row into ItemViewHolder: the constructor assigns each field from
 * the row view, and unbind clears the same seven fields. The row layout must hold all seven ids
 * with these widget classes, or construction throws before the holder is usable.
 */
package com.norberex.ly.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norberex.ly.R;

/**
 * Fills and clears the view fields of IndexDataListAdapter.ItemViewHolder, as ButterKnife's processor writes it.
 */
public class IndexDataListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private IndexDataListAdapter.ItemViewHolder target;

  @UiThread
  public IndexDataListAdapter$ItemViewHolder_ViewBinding(IndexDataListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // Each lookup checks both presence and class, so a renamed id or a swapped widget type fails
    // here, naming the field.
    target.mGoodsImg = Utils.findRequiredViewAsType(source, R.id.mGoodsImg, "field 'mGoodsImg'", ImageView.class);
    target.mGoodsName = Utils.findRequiredViewAsType(source, R.id.mGoodsName, "field 'mGoodsName'", TextView.class);
    target.mPriceText = Utils.findRequiredViewAsType(source, R.id.mPriceText, "field 'mPriceText'", TextView.class);
    target.mRobFinishedImg = Utils.findRequiredViewAsType(source, R.id.mRobFinishedImg, "field 'mRobFinishedImg'", ImageView.class);
    target.mShoppingCartImg = Utils.findRequiredViewAsType(source, R.id.mShoppingCartImg, "field 'mShoppingCartImg'", ImageView.class);
    target.mPriceLayout = Utils.findRequiredViewAsType(source, R.id.mPriceLayout, "field 'mPriceLayout'", RelativeLayout.class);
    target.mOldPrice = Utils.findRequiredViewAsType(source, R.id.mOldPrice, "field 'mOldPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexDataListAdapter.ItemViewHolder target = this.target;
    // target is copied to a local and the field nulled first, so unbind is one-shot and a repeat
    // call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views once the binding is
    // released.
    target.mGoodsImg = null;
    target.mGoodsName = null;
    target.mPriceText = null;
    target.mRobFinishedImg = null;
    target.mShoppingCartImg = null;
    target.mPriceLayout = null;
    target.mOldPrice = null;
  }
}
