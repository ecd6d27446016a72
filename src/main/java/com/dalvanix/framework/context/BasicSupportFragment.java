package com.dalvanix.framework.context;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvanix.framework.extension.ContextKt;

/**
 * Base of the app's support fragments.
 */
public class BasicSupportFragment extends Fragment {

    /**
     * Needs the fragment to be attached, since the resources come from its context.
     */
    public Drawable getDrawableByRes(int drawableRes) {
        return ContextKt.getDrawableByRes(requireContext(), drawableRes);
    }

    /**
     * The fragment's root view; fails when called before onCreateView has returned it.
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }
}
