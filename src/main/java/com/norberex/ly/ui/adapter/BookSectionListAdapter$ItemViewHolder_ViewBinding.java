/*
 * Binds the single section-title TextView of a chapter row to its holder and sets it back to null
 * on unbind; a missing or wrong-type view fails the lookup at construction.
 */
package com.norberex.ly.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norberex.ly.R;

public class BookSectionListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private BookSectionListAdapter.ItemViewHolder target;

  @UiThread
  public BookSectionListAdapter$ItemViewHolder_ViewBinding(
      BookSectionListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.mSectionText = Utils.findRequiredViewAsType(source, R.id.mSectionText, "field 'mSectionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookSectionListAdapter.ItemViewHolder target = this.target;
    // A repeated unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSectionText = null;
  }
}
