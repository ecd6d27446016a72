/*
 * Immutable pair of a bank's id and display name, set once through the constructor.
 */
package com.norberex.ly.bean;

/**
 * Bank offered by the bank picker.
 */
public class Bank {

    private String id;
    private String bankName;

    public Bank(String id, String bankName) {
        this.id = id;
        this.bankName = bankName;
    }

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }
}
