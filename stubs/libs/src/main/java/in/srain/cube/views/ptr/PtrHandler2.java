// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr), not served by any registry: adds the pull-up load-more half.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 extends PtrHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
