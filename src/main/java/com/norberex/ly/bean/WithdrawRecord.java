/*
 * Plain data holder for one withdrawal record: an id, a float amount, an arrival time kept as text
 * and an integer state. The accessors only read and write the fields, with no checks or
 * conversions.
 */
package com.norberex.ly.bean;

/**
 * 提现记录
 */
public class WithdrawRecord {
    private String id;
    private float withdrawAmout;//提现金额
    private String successTime;//提现到账时间
    private int state;//提现状态,0审核中,1待到账,2已到账,3审核失败

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getWithdrawAmout() {
        return withdrawAmout;
    }

    public void setWithdrawAmout(float withdrawAmout) {
        this.withdrawAmout = withdrawAmout;
    }

    public String getSuccessTime() {
        return successTime;
    }

    public void setSuccessTime(String successTime) {
        this.successTime = successTime;
    }

    public int getState() {
        return state;
    }

    /**
     * Stores any int unchanged; nothing here limits it to the four codes listed on the field.
     */
    public void setState(int state) {
        this.state = state;
    }
}
