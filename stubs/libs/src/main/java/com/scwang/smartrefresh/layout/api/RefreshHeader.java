// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), not served by any registry: the view shown above the content while pulling down.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();

    /** The refresh has started (true) or finished (false). */
    void onRefreshing(boolean refreshing);
}
