// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by any registry: the mark under the current title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    /** Where each title lies, in the navigator's title strip. */
    void onPositionDataProvide(List<Rect> positions);

    void onPageScrolled(int position, float positionOffset);
}
