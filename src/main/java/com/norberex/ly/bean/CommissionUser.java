/*
 * Holds a user's commission account: an integer state, the available balance, a list of rebate
 * entries and a server time value, each with a getter and setter. Money is kept as BigDecimal, and
 * its getters substitute 0.00 for a missing value, while the rebate list can still be null.
 */
package com.norberex.ly.bean;

import java.math.BigDecimal;
import java.util.List;

public class CommissionUser {

    /**
     * userState : 0
     * avilableBalance : 0
     * costRebateList : [{"amount":0,"accountTime":1506675568000}]
     * sysTime : 1506675569108
     */

    private int userState;
    private BigDecimal avilableBalance;
    private List<CostRebateVo> costRebateList;
    private long sysTime;

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    /**
     * Replaces a null balance with 0.00 (scale 2) and stores it, so later calls return the same
     * object; the setter stores values without rescaling.
     */
    public BigDecimal getAvilableBalance() {
        if (avilableBalance == null) {
            avilableBalance = new BigDecimal("0.00");
        }
        return avilableBalance;
    }

    public void setAvilableBalance(BigDecimal avilableBalance) {
        this.avilableBalance = avilableBalance;
    }

    public List<CostRebateVo> getCostRebateList() {
        return costRebateList;
    }

    public void setCostRebateList(List<CostRebateVo> costRebateList) {
        this.costRebateList = costRebateList;
    }

    public long getSysTime() {
        return sysTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    /**
     * One rebate entry: an amount that follows the same null-to-0.00 rule, plus an accountTime
     * long value.
     */
    public static class CostRebateVo {
        /**
         * amount : 0
         * accountTime : 1506675568000
         */

        private BigDecimal amount;
        private long accountTime;

        public BigDecimal getAmount() {
            if (amount == null) {
                amount = new BigDecimal("0.00");
            }
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public long getAccountTime() {
            return accountTime;
        }

        public void setAccountTime(long accountTime) {
            this.accountTime = accountTime;
        }
    }
}
