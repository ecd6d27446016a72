// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), only in Alibaba's own repository: no trade service; nothing is bought.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {
    public AlibcPage(String url) {
    }
}
