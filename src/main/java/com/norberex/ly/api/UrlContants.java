/*
 * Holds absolute URL strings that are built once, when the class initializes, from a base URL
 * picked by Constants.Variable.IS_DEBUG(). Most of them contain %s placeholders that callers fill
 * in String.format style.
 */
package com.norberex.ly.api;

import com.norberex.ly.utils.Constants;

public class UrlContants {

    /**
     * Public and non-final, but reassigning it later does not change the strings below. Those were
     * concatenated during class initialization.
     */
    public static String BASE_URL;

    static {
        // Java runs static initializers in textual order, so this block runs before the field
        // initializers below and none of them sees a null BASE_URL.
        BASE_URL = Constants.Variable.IS_DEBUG() ? RetrofitUtil.DEFAULT_DEBUG_URL : RetrofitUtil.DEFAULT_RELEASE_URL;
    }

    public static final String VERSION = "2.0.0";

    public static String NAVI_TITLES = BASE_URL + "/3.0.0/shop-nav/list.json";
    public static String NAVI_DETAIL = BASE_URL + "/1/mart/detail.json?martId=%s";
    public static String APP_PRODUCT_DETAIL = BASE_URL + "/2.0.0/shop/goods/detail/page?id=%s";
    public static String APP_MCH_DETAIL = BASE_URL + "/2.0.0/mch/detail/page?mchCode=%s";

    public static String APP_ESTIMATE_UNIONPAY = BASE_URL + "/2.0.0/unionPay/user/estimateUnionPay?goodId=%s";
    public static String APP_BALANCE_PAY = BASE_URL + "/2.0.0/unionPay/user/balancePay?goodId=%s&deviceToken=%s";

    /**
     * Not derived from BASE_URL, so it ignores both the ly.baseUrl property and the debug setting.
     */
    public static final String APP_VERSION = "http://www.shop.example/app/version.json";


    //book
    public static final String BOOK_LIST = BASE_URL + "/2.0.0/book/booklist.json";
    public static final String BOOK_SECTION_LIST = BASE_URL + "/2.0.0/book/sectionlist.json?bookId=%s";
    /**
     * Takes three arguments, in order: bookId, sectionId and section.
     */
    public static final String BOOK_SECTION_DETAIL = BASE_URL + "/2.0.0/book/sectionDetail?bookId=%s&sectionId=%s&section=%s";
    public static final String BOOK_COUPON_PAY = BASE_URL + "/2.0.0/book/couponPay?bookId=%s&sectionId=%s&section=%s";
    public static final String BOOK_CLEAR_HISTORY = BASE_URL + "/2.0.0/book/clearbookHistory.json?historyId=%s";
    public static final String BOOK_AMOUNT_AND_READ_CURRENCY = BASE_URL + "/2.0.0/book/amountAndReadCurrency";
    public static final String BOOK_ORDER_ADD = BASE_URL + "/2.0.0/book/order/add?beanId=%s";

}
