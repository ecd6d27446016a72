// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), not served by any registry: shapes an item by its place.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    /** position: 0 when centred, -1 or 1 when an item width or more to the left or right. */
    void transformItem(View item, float position);
}
