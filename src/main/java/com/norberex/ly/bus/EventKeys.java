package com.norberex.ly.bus;

public class EventKeys {

    /**
     * Keys are plain ints compared by value, so each event needs a distinct number for receivers
     * to tell it apart.
     */
    public static int WEIXIN_PAY = 0;

    public static int DoLocation = 1;        // 定位

    public static int UMNewPush = 3;            // 友盟，消息推送
    public static int UMNewPushClick = 4;    // 点击了推送的消息

    public static int RequestUpdateUserInfo = 5; //更新用户信息

    public static int UpdateShoppingCar = 6; //购物车更新
    /**
     * Uses its own value, apart from UpdateShoppingCar, so a receiver can tell the two events
     * apart.
     */
    public static int UpdateOrder = 9; //订单更新
    public static int Login = 7;
    public static int Logout = 8;

}
