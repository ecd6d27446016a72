// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), not served by any registry: the view shown below the content while pulling up.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {

    View getView();

    /** Loading more has started (true) or finished (false). */
    void onLoading(boolean loading);
}
