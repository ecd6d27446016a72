// Stand-in for Alibaba Baichuan trade (com.alibaba.baichuan), only in Alibaba's own repository: no sign-in service, so the
// login answers success and lets the app's code run; the trade calls still answer failure, and nothing is bought.
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    /** Answers onSuccess: a sign-in service's plain stand-in lets its caller go on. */
    public void showLogin(AlibcLoginCallback callback) {
        callback.onSuccess(0);
    }
}
