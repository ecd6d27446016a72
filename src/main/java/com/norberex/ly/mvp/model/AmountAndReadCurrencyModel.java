/*
 * Carries an expected-income total together with a list of read-currency records as a serializable
 * value object, and runs no logic of its own. Each list entry is a ReadCurrency, and its nested
 * map type is also serializable, so the whole object graph can go through Java serialization.
 * Fields start at Java defaults, null for lists and zero for numbers, until a setter fills them.
 */
package com.norberex.ly.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 预估计收入和可使用阅读币
 */

public class AmountAndReadCurrencyModel implements Serializable{

    /**
     * Null until setReadCurrency is called; the setter keeps the caller's list itself, so later
     * changes to that list show through getReadCurrency.
     */
    private List<ReadCurrency> readCurrency;
    private double  totalExpectAmount;


    public double getTotalExpectAmount() {
        return totalExpectAmount;
    }

    public void setTotalExpectAmount(double totalExpectAmount) {
        this.totalExpectAmount = totalExpectAmount;
    }

    public List<ReadCurrency> getReadCurrency() {
        return readCurrency;
    }

    public void setReadCurrency(List<ReadCurrency> readCurrency) {
        this.readCurrency = readCurrency;
    }

    public static class ReadCurrency implements Serializable {

        /**
         * Fixed so serialized records keep matching this class after compatible changes such as
         * added fields; changing it makes older streams fail to deserialize.
         */
        private static final long serialVersionUID = 3808610107083475818L;
        private int readBeanCoupon;
        private int amount;
        private long modifyTime;
        private int id;
        private IncrementUpdateMapBean incrementUpdateMap;
        private int readBeanNumber;
        private int status;
        /**
         * Both string lists are null until set, and they are stored and returned by reference
         * rather than copied.
         */
        private List<String> expressionChainList;
        private List<String> forceUpdateProperties;

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public IncrementUpdateMapBean getIncrementUpdateMap() {
            return incrementUpdateMap;
        }

        public void setIncrementUpdateMap(IncrementUpdateMapBean incrementUpdateMap) {
            this.incrementUpdateMap = incrementUpdateMap;
        }

        public long getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        public int getReadBeanCoupon() {
            return readBeanCoupon;
        }

        public void setReadBeanCoupon(int readBeanCoupon) {
            this.readBeanCoupon = readBeanCoupon;
        }

        public int getReadBeanNumber() {
            return readBeanNumber;
        }

        public void setReadBeanNumber(int readBeanNumber) {
            this.readBeanNumber = readBeanNumber;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<String> getExpressionChainList() {
            return expressionChainList;
        }

        public void setExpressionChainList(List<String> expressionChainList) {
            this.expressionChainList = expressionChainList;
        }

        public List<String> getForceUpdateProperties() {
            return forceUpdateProperties;
        }

        public void setForceUpdateProperties(List<String> forceUpdateProperties) {
            this.forceUpdateProperties = forceUpdateProperties;
        }


        /**
         * Declares no fields, so an instance carries no data; only whether the reference is null
         * tells anything.
         */
        public static class IncrementUpdateMapBean implements Serializable {
        }
    }


}
