/*
 * Single-method callback notified when a single tap-up occurs.
 */
package com.sysarel.xlistview.delslide;

public  interface ListViewonSingleTapUpListenner{

    public void onSingleTapUp() ;
}
