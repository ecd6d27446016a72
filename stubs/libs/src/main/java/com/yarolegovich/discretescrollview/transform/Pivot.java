// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), not served by any registry: the point items scale about.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {

    public enum X {
        CENTER;

        void apply(View item) {
            item.setPivotX(item.getWidth() / 2f);
        }
    }

    public enum Y {
        CENTER;

        void apply(View item) {
            item.setPivotY(item.getHeight() / 2f);
        }
    }
}
