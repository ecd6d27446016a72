/*
 * MVP fragment base whose subclasses supply a view, a presenter and initial data through three
 * hooks. onCreateView keeps container so that setContentView can inflate against it, and returns
 * whatever view initView set.
 */
package com.norberex.ly.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * MVP fragment base. onCreateView calls initView, which sets the content with setContentView;
 * once the view exists, onViewCreated calls initPresenter and then initData.
 */
public abstract class BaseFragment<P> extends Fragment {

    protected P presenter;
    protected Activity fActivity;

    private ViewGroup container;
    private View contentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is kept for subclasses once attached.
        fActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        initView(inflater, savedInstanceState);
        // If initView never calls setContentView this is null, the fragment has no view, and
        // onViewCreated with its hooks does not run.
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created before initData, so data loading can use it.
        initPresenter();
        initData(savedInstanceState);
    }

    /**
     * Inflates layoutId as this fragment's view.
     */
    protected void setContentView(LayoutInflater inflater, int layoutId) {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // container only provides layout params.
        contentView = inflater.inflate(layoutId, container, false);
    }

    protected abstract void initView(LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract void initPresenter();

    protected abstract void initData(Bundle savedInstanceState);
}
