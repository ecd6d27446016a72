// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr), not served by any registry: a pull down may start when the content is at its top.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
