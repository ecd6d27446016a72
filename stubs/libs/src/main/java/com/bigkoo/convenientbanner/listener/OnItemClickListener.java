// Stand-in for ConvenientBanner 2.0.x (com.bigkoo.convenientbanner), not served by any registry: a tap on the banner page at a position.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
