/*
 * Assigns the heading row's two text views from its layout, requiring each id to be present as a
 * TextView, and unbind sets both back to null so the holder no longer refers to the row's views.
 */
package com.norberex.ly.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norberex.ly.R;

public class BookListAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private BookListAdapter.TitleViewHolder target;

  @UiThread
  public BookListAdapter$TitleViewHolder_ViewBinding(BookListAdapter.TitleViewHolder target,
      View source) {
    this.target = target;

    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.mTitleText, "field 'mTitleText'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.mEditText, "field 'mEditText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookListAdapter.TitleViewHolder target = this.target;
    // Clearing target first means any repeat unbind fails here instead of touching the holder
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleText = null;
    target.mEditText = null;
  }
}
