/*
 * Base for pull-to-refresh list screens. onCreateView inflates a shared layout once and keeps it.
 * init wires the list, the refresh frame and a condition layout, shows the loading dialog and
 * loads at once. Every pull-down, pull-up or condition-layout tap ends in the abstract loadData:
 * true asks for a first-page reload and false for the next page. setLoadDialog must be called
 * before the view is first created, because init shows that dialog straight away.
 */
package com.norberex.ly.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import com.norberex.ly.R;
import com.norberex.ly.api.BasicPagedListResult;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.ConditionLayout;
import com.dalvanix.framework.context.BasicSupportFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

public abstract class BasicRefreshListFragment extends BasicSupportFragment {
    LoadDialog mLoadDialog;
    PtrClassicFrameLayout mRefreshView;
    ListView mListView;
    ConditionLayout mConditionLayout;
    BasicPagedListResult.ListWrapper mPageInfo;
    /**
     * Cached content view. It is non-null after the first creation, so later creations reuse it
     * instead of inflating again.
     */
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing root skips init, so listeners and loaded rows are kept. The view is first
        // detached from its previous parent, since a view can have only one parent when the
        // framework attaches it again.
        if (root != null) {
            ViewParent parent = root.getParent();
            if (parent != null) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(root);
            }
        } else {
            root = inflater.inflate(R.layout.fragment_refresh_list, container, false);
            init();
        }
        return root;
    }

    public void init() {
        mListView = (ListView) root.findViewById(R.id.mListView);
        mListView.setSelector(R.color.transparent);
        mRefreshView = (PtrClassicFrameLayout) root.findViewById(R.id.mRefreshView);
        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return super.checkCanDoLoadMore(frame, mListView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });
        mConditionLayout = (ConditionLayout) root.findViewById(R.id.mConditionLayout);
        mConditionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConditionLayoutClick();
            }
        });
        // The dialog is shown before the first request, so mLoadDialog has to be set already.
        mLoadDialog.show();
        loadData(true);
    }

    void onConditionLayoutClick() {
        mLoadDialog.show();
        loadData(true);
    }

    /**
     * Package-private, so subclasses must live in this package. refresh is true for the first
     * load, a pull-down or a condition tap, and false for a pull-up.
     */
    abstract void loadData(boolean refresh);

    public BasicRefreshListFragment setLoadDialog(LoadDialog loadDialog) {
        this.mLoadDialog = loadDialog;
        return this;
    }
}
