// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), only in Alibaba's own repository: no trade service; nothing is bought.
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    /** Answers onFailure: there is no login service. */
    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(-1, "no login service");
    }
}
