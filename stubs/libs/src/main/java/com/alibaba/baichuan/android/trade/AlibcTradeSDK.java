// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), only in Alibaba's own repository: no trade service; nothing is bought.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    /** Answers onFailure: there is no trade service to start. */
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        callback.onFailure(-1, "no trade service");
    }
}
