// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by any registry: a title that follows the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** While its page scrolls away: leavePercent runs from 0 to 1; leftToRight when moving to a higher index. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** While its page scrolls in: enterPercent runs from 0 to 1; leftToRight when moving to a higher index. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
