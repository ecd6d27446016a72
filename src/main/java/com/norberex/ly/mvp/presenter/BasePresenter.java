package com.norberex.ly.mvp.presenter;

import android.content.Context;

/**
 * MVP presenter base: holds the context and the view it reports to.
 */
public abstract class BasePresenter<V> {

    protected Context context;
    protected V iView;

    public BasePresenter(Context context, V iView) {
        this.context = context;
        this.iView = iView;
        onAttached();
    }

    /**
     * Called at the end of the constructor, once context and iView are set; subclass fields are
     * not initialised yet at that point.
     */
    public abstract void onAttached();
}
