// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), only in Alibaba's own repository: no trade service; nothing is bought.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {
    void onTradeSuccess(AlibcTradeResult result);

    void onFailure(int code, String msg);
}
