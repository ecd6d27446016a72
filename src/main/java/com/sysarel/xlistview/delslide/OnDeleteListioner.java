/*
 * Listener contract for deleting list items by index, with a per-index check.
 */
package com.sysarel.xlistview.delslide;

public interface OnDeleteListioner {
    public void onDelete( int index) ;
    public void onBack ();
    /***
     * 做一些过滤，如果不为true，继续侧滑Item出现删除功能
     */
    public boolean isCandelete(int index) ;
}
