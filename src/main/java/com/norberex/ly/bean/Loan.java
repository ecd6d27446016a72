/*
 * Read-only loan record. The day fields are kept as strings, while the two amounts are BigDecimal
 * so their decimal values stay exact instead of being binary-rounded as a double would be.
 */
package com.norberex.ly.bean;

import java.math.BigDecimal;

/**
 * Loan application. type 1 house purchase; enoughFlag 1 means fully repaid.
 */
public class Loan {

    private int type;
    private String createTime;
    private String startDay;
    private String endDay;
    private String repayDay;
    private BigDecimal repayAmount;
    private BigDecimal consumeAmount;
    /**
     * An int, so a missing value reads as 0, which is not the repaid mark.
     */
    private int enoughFlag;

    public int getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStartDay() {
        return startDay;
    }

    public String getEndDay() {
        return endDay;
    }

    public String getRepayDay() {
        return repayDay;
    }

    public BigDecimal getRepayAmount() {
        return repayAmount;
    }

    public BigDecimal getConsumeAmount() {
        return consumeAmount;
    }

    public int getEnoughFlag() {
        return enoughFlag;
    }
}
