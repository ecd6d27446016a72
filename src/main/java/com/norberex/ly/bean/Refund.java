/*
 * Read-only after-sale request whose money values are BigDecimal, so they add and compare exactly;
 * compare them with compareTo, since equals also checks the scale.
 */
package com.norberex.ly.bean;

import java.math.BigDecimal;

/**
 * After-sale request. type 1 return and refund, else refund only; amountType 0 balance,
 * 1 WeChat, 3 Alipay.
 */
public class Refund {

    private BigDecimal expectAmount;
    private BigDecimal consumeAmount;
    private BigDecimal amount;
    private String mchName;
    /**
     * Any value other than 1, including the default 0, means refund only.
     */
    private int type;
    private String reason;
    private String remark;
    /**
     * 0 until set, which is the balance code.
     */
    private int amountType;

    public BigDecimal getExpectAmount() {
        return expectAmount;
    }

    public BigDecimal getConsumeAmount() {
        return consumeAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getMchName() {
        return mchName;
    }

    public int getType() {
        return type;
    }

    public String getReason() {
        return reason;
    }

    public String getRemark() {
        return remark;
    }

    public int getAmountType() {
        return amountType;
    }
}
