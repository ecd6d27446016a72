/*
 * Holds one laid-out page: its position, its title, its text lines and the number of title lines.
 */
package com.norberex.ly.ui.widget.page;

import java.util.List;

/**
 * desc: 页面
 */
public class TxtPage {
    int position;
    String title;
    /* 该页面有几行正文除去标题内容 */
    List<String> lines;

    int titleLines;
}
