/*
 * Wires and clears the three TextView fields of a RechargeListAdapter.ItemViewHolder. The
 * constructor looks each one up by id in the row view and stores it on the holder. unbind drops
 * the holder reference and nulls those fields so the views can be released.
 */
package com.norberex.ly.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norberex.ly.R;

public class RechargeListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private RechargeListAdapter.ItemViewHolder target;

  @UiThread
  public RechargeListAdapter$ItemViewHolder_ViewBinding(RechargeListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.mBalanceText = Utils.findRequiredViewAsType(source, R.id.mBalanceText, "field 'mBalanceText'", TextView.class);
    target.mPriceText = Utils.findRequiredViewAsType(source, R.id.mPriceText, "field 'mPriceText'", TextView.class);
    target.mCouponText = Utils.findRequiredViewAsType(source, R.id.mCouponText, "field 'mCouponText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeListAdapter.ItemViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBalanceText = null;
    target.mPriceText = null;
    target.mCouponText = null;
  }
}
