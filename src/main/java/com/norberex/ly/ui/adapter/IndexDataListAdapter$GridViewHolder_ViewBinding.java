/*
 * Puts the grid row's RecyclerView into GridViewHolder when constructed and takes it out again in
 * unbind, after which this binding keeps no reference to the holder.
 */
package com.norberex.ly.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norberex.ly.R;

/**
 * Fills and clears the view fields of IndexDataListAdapter.GridViewHolder, as ButterKnife's processor writes it.
 */
public class IndexDataListAdapter$GridViewHolder_ViewBinding implements Unbinder {
  private IndexDataListAdapter.GridViewHolder target;

  @UiThread
  public IndexDataListAdapter$GridViewHolder_ViewBinding(IndexDataListAdapter.GridViewHolder target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexDataListAdapter.GridViewHolder target = this.target;
    // Because target is nulled on the first call, a repeated unbind throws instead of clearing the
    // field twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
