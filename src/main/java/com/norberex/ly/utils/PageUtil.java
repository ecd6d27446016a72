/*
 * Picks the page number to request: 1 on refresh or when there is no page info, otherwise the next
 * page.
 */
package com.norberex.ly.utils;

import com.norberex.ly.api.BasicPagedListResult;

public class PageUtil {
    public static final int getPage(boolean refresh, BasicPagedListResult.ListWrapper mPageInfo){
        return refresh||(mPageInfo==null)?1:(mPageInfo.getPageNo() + 1);
    }
}
