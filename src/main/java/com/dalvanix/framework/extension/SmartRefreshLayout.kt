/*
 * An extension that stops a SmartRefreshLayout's refresh and load-more indicators together.
 */
package com.dalvanix.framework.extension

import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 结束刷新和加载更多，无论当前处于哪种状态
 */
fun SmartRefreshLayout.completeRefresh() {
    finishRefresh()
    finishLoadmore()
}
