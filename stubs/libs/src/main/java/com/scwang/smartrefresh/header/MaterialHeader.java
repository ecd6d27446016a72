// Stand-in for SmartRefreshHeader 1.0.x (com.scwang.smartrefresh.header), not served by any registry: a spinner cycling through its colours while refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class MaterialHeader extends ImageView implements RefreshHeader {

    private final CircularProgressDrawable spinner;

    public MaterialHeader(Context context) {
        super(context);
        spinner = new CircularProgressDrawable(context);
        spinner.setStyle(CircularProgressDrawable.DEFAULT);
        setScaleType(ScaleType.CENTER);
        setImageDrawable(spinner);
    }

    public void setColorSchemeColors(int... colors) {
        spinner.setColorSchemeColors(colors);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Only starts and stops the spinner; the library's MaterialHeader also follows the pull while
     * the content is dragged.
     */
    @Override
    public void onRefreshing(boolean refreshing) {
        if (refreshing) {
            spinner.start();
        } else {
            spinner.stop();
        }
    }
}
