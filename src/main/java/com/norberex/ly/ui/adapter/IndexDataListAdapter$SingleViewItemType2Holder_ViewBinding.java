/*
 * Binds ten views of a row into SingleViewItemType2Holder: two RelativeLayouts, mLeftLayout and
 * mRightLayout, plus the image, name, logo, remaining, price and coupon-button views. The
 * constructor takes each from the row view, and unbind nulls them all once. The row layout must
 * contain every id with the class given here.
 */
package com.norberex.ly.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norberex.ly.R;

/**
 * Fills and clears the view fields of IndexDataListAdapter.SingleViewItemType2Holder, as ButterKnife's processor writes it.
 */
public class IndexDataListAdapter$SingleViewItemType2Holder_ViewBinding implements Unbinder {
  private IndexDataListAdapter.SingleViewItemType2Holder target;

  @UiThread
  public IndexDataListAdapter$SingleViewItemType2Holder_ViewBinding(IndexDataListAdapter.SingleViewItemType2Holder target, View source) {
    this.target = target;

    // The two layouts are bound as well as their children, so the holder can work on each layout
    // as a whole.
    target.mLeftLayout = Utils.findRequiredViewAsType(source, R.id.mLeftLayout, "field 'mLeftLayout'", RelativeLayout.class);
    target.mSingleImg = Utils.findRequiredViewAsType(source, R.id.mSingleImg, "field 'mSingleImg'", ImageView.class);
    target.mRobFinishedImg = Utils.findRequiredViewAsType(source, R.id.mRobFinishedImg, "field 'mRobFinishedImg'", ImageView.class);
    target.mRightLayout = Utils.findRequiredViewAsType(source, R.id.mRightLayout, "field 'mRightLayout'", RelativeLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.mName, "field 'mName'", TextView.class);
    target.mMallLogo = Utils.findRequiredViewAsType(source, R.id.mMallLogo, "field 'mMallLogo'", ImageView.class);
    target.mRemaining = Utils.findRequiredViewAsType(source, R.id.mRemaining, "field 'mRemaining'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.mPrice, "field 'mPrice'", TextView.class);
    target.mOldPrice = Utils.findRequiredViewAsType(source, R.id.mOldPrice, "field 'mOldPrice'", TextView.class);
    // mCouponDesButton must be a Button; any other view class at that id makes the lookup throw.
    target.mCouponDesButton = Utils.findRequiredViewAsType(source, R.id.mCouponDesButton, "field 'mCouponDesButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexDataListAdapter.SingleViewItemType2Holder target = this.target;
    // target is cleared before the fields, so a repeat unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the holder keeps no reference to any of the ten views.
    target.mLeftLayout = null;
    target.mSingleImg = null;
    target.mRobFinishedImg = null;
    target.mRightLayout = null;
    target.mName = null;
    target.mMallLogo = null;
    target.mRemaining = null;
    target.mPrice = null;
    target.mOldPrice = null;
    target.mCouponDesButton = null;
  }
}
