// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr), not served by any registry: decides and starts a pull-down refresh.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
