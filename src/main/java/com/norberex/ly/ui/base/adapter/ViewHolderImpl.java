/*
 * Base item holder that inflates its layout in createItemView and keeps that view and the parent's
 * context; onClick does nothing unless a subclass overrides it.
 */
package com.norberex.ly.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * IViewHolder that inflates getItemLayoutId() in createItemView and lets subclasses look up its
 * children with findById.
 */
public abstract class ViewHolderImpl<T> implements IViewHolder<T> {

    private View view;
    private Context context;

    protected abstract int getItemLayoutId();

    @Override
    public View createItemView(ViewGroup parent) {
        // Passing false leaves attaching to the caller while the parent still gives layout params;
        // findById and getContext depend on this call having run.
        view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        context = parent.getContext();
        return view;
    }

    protected <V extends View> V findById(int id) {
        // view is null before createItemView, so a lookup made earlier throws.
        return view.findViewById(id);
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void onClick() {
    }
}
