/*
 * Gathers int constants used as request codes, covering 1 through 10 with each value appearing
 * once, so a returned code matches exactly one request. The two refund codes are declared out of
 * numeric order, 10 before 9.
 */
package com.norberex.ly.utils;

public class RequestCodes {
    /**
     * 注册
     */
    public static final int REQUEST_REGISTRATION_OR_FORGET_PASSWORD = 1;
    /**
     * 扫二维码
     */
    public static final int REQUEST_SCAN_QR_CODE = 2;

    /**
     * 相册选照片
     */
    public static final int REQUEST_SELECTE_IMAGE = 3;

    /**
     * 银行卡选择
     */
    public static final int REQUEST_SELECT_BANK_CARD = 4;

    /**
     * 输入密码
     */
    public static final int REQUEST_INPUT_PAY_PASSWORD = 5;

    /**
     * 设置支付密码
     */
    public static final int REQUEST_SET_PAY_PASSWORD = 6;

    /**
     * 城市选择
     */
    public static final int REQUEST_CITY_CHOISE = 7;

    /**
     * 选择地址
     */
    public static final int SELECT_ADDRESS = 8;
    /**
     * 退货申请
     */
    public static final int CANCEL_REFUND_REPLY = 10;
    /**
     * 订单页面回复退货申请
     */
    public static final int REPLY_REFUND = 9;



}
