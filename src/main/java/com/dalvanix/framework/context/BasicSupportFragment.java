package com.dalvanix.framework.context;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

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
}
