/*
 * Holds the recommendation and commission earnings totals together with a paged list of profit
 * entries. Money setters round any non-null value to two decimal places, half-up, before storing
 * it. Money getters turn a missing value into 0.00 and keep it, so readers never see a null
 * amount. The paged list itself may be null.
 */
package com.norberex.ly.bean;

import com.norberex.ly.api.BasicPagedListResult;

import java.math.BigDecimal;

public class DiscoverRecommendEarnings {

    /**
     * totalRecommendRebateAmount : 0.00
     * sysTime : 1505785219141
     * totalCostRebateAmount : 0.00
     */

    private long sysTime;
    private BigDecimal totalCostRebateAmount;
    private BigDecimal totalRecommendRebateAmount;
    private BasicPagedListResult.ListWrapper<CommissionProfitVo> list;

    /**
     * A value that was never set, or was set to null, becomes 0.00 here and is stored, so the next
     * call returns the same instance.
     */
    public BigDecimal getTotalCostRebateAmount() {
        if (totalCostRebateAmount == null) {
            totalCostRebateAmount = new BigDecimal("0.00");
        }
        return totalCostRebateAmount;
    }

    public void setTotalCostRebateAmount(BigDecimal totalCostRebateAmount) {
        // Rounds to scale 2 with HALF_UP: 1.005 becomes 1.01, 1.004 becomes 1.00 and 3 becomes
        // 3.00; null is stored as null and left to the getter.
        this.totalCostRebateAmount = totalCostRebateAmount != null ? totalCostRebateAmount.setScale(2, BigDecimal.ROUND_HALF_UP) : totalCostRebateAmount;
    }

    public BigDecimal getTotalRecommendRebateAmount() {
        if (totalRecommendRebateAmount == null) {
            totalRecommendRebateAmount = new BigDecimal("0.00");
        }
        return totalRecommendRebateAmount;
    }

    public void setTotalRecommendRebateAmount(BigDecimal totalRecommendRebateAmount) {
        // Same rounding as the cost total, so for example 0.125 is stored as 0.13.
        this.totalRecommendRebateAmount = totalRecommendRebateAmount != null ? totalRecommendRebateAmount.setScale(2, BigDecimal.ROUND_HALF_UP) : totalRecommendRebateAmount;
    }

    /**
     * No default here: returns null when no list was set.
     */
    public BasicPagedListResult.ListWrapper<CommissionProfitVo> getList() {
        return list;
    }

    public void setList(BasicPagedListResult.ListWrapper<CommissionProfitVo> list) {
        this.list = list;
    }

    public long getSysTime() {
        return sysTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    //this vo is for Commission and Recommend Profit
    public static class CommissionProfitVo {
        /**
         * amount : 0.01
         * accountTime : 2017-09-13
         * state : 11
         * buyNum : 2
         * type : 1
         * accountTimeTamp : 1505286898888
         */

        private String phone;
        private BigDecimal amount;
        private String accountTime;
        private int state;
        private int buyNum;
        private int type;
        /**
         * Kept beside the string accountTime as a long value; the two are set independently, and
         * nothing here keeps them in sync.
         */
        private long accountTimeTamp;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getBuyNum() {
            return buyNum;
        }

        public void setBuyNum(int buyNum) {
            this.buyNum = buyNum;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public BigDecimal getAmount() {
            if (amount == null) {
                amount = new BigDecimal("0.00");
            }
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            // Entry amounts get the same two-place HALF_UP rounding, so 2.345 is stored as 2.35.
            this.amount = amount != null ? amount.setScale(2, BigDecimal.ROUND_HALF_UP) : amount;
        }

        public String getAccountTime() {
            return accountTime;
        }

        public void setAccountTime(String accountTime) {
            this.accountTime = accountTime;
        }

        public long getAccountTimeTamp() {
            return accountTimeTamp;
        }

        public void setAccountTimeTamp(long accountTimeTamp) {
            this.accountTimeTamp = accountTimeTamp;
        }
    }
}
