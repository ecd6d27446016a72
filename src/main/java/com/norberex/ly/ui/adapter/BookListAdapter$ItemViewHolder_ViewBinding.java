/*
 * Wires the four views of a book row's holder to their views in the row layout, and later releases
 * them. The constructor looks up each id under the source view and casts it to the declared widget
 * class, failing at once if a view is missing or of another type. unbind sets the holder's fields
 * to null and may run only once per binding.
 */
package com.norberex.ly.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norberex.ly.R;

public class BookListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private BookListAdapter.ItemViewHolder target;

  @UiThread
  public BookListAdapter$ItemViewHolder_ViewBinding(BookListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.mBookImg = Utils.findRequiredViewAsType(source, R.id.mBookImg, "field 'mBookImg'", ImageView.class);
    target.mDeleteHistoryImg = Utils.findRequiredViewAsType(source, R.id.mDeleteHistoryImg, "field 'mDeleteHistoryImg'", ImageView.class);
    target.mBookName = Utils.findRequiredViewAsType(source, R.id.mBookName, "field 'mBookName'", TextView.class);
    target.mBookAuthor = Utils.findRequiredViewAsType(source, R.id.mBookAuthor, "field 'mBookAuthor'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookListAdapter.ItemViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind throws here rather than nulling
    // a holder that is already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBookImg = null;
    target.mDeleteHistoryImg = null;
    target.mBookName = null;
    target.mBookAuthor = null;
  }
}
