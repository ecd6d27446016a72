/*
 * Holds one bound bank card and passes it between screens as a Parcelable. All fields except state
 * are strings. writeToParcel writes the twelve strings and then state as an int, and the Parcel
 * constructor reads them back in that same order. The fields have getters only, so callers can
 * read a card but not change it.
 */
package com.norberex.ly.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bank card bound by the user. state 1 marks the default card; withdrawRateDesc is the fee text.
 */
public class BankCard implements Parcelable {

    private String id;
    private String bankId;
    private String bankName;
    private String bankImg;
    private String bankAccount;
    private String realName;
    private String bankAccountPro;
    private String bankPoint;
    private String bankPointBranch;
    private String bankBranch;
    private String bankBranchNo;
    private String withdrawRateDesc;
    /**
     * An int, so on an empty card it reads as 0, which is not the default-card mark.
     */
    private int state;

    public String getId() {
        return id;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankImg() {
        return bankImg;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getRealName() {
        return realName;
    }

    public String getBankAccountPro() {
        return bankAccountPro;
    }

    public String getBankPoint() {
        return bankPoint;
    }

    public String getBankPointBranch() {
        return bankPointBranch;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public String getBankBranchNo() {
        return bankBranchNo;
    }

    public String getWithdrawRateDesc() {
        return withdrawRateDesc;
    }

    public int getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Thirteen values go out in a fixed order; a new field must be added at the same position here
     * and in the Parcel constructor, or each later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.bankId);
        dest.writeString(this.bankName);
        dest.writeString(this.bankImg);
        dest.writeString(this.bankAccount);
        dest.writeString(this.realName);
        dest.writeString(this.bankAccountPro);
        dest.writeString(this.bankPoint);
        dest.writeString(this.bankPointBranch);
        dest.writeString(this.bankBranch);
        dest.writeString(this.bankBranchNo);
        dest.writeString(this.withdrawRateDesc);
        dest.writeInt(this.state);
    }

    /**
     * Empty card: every string is null and state is 0.
     */
    public BankCard() {
    }

    /**
     * Reads exactly the sequence written by writeToParcel; state, the only int, must stay the last
     * read so it lines up with its writeInt.
     */
    protected BankCard(Parcel in) {
        this.id = in.readString();
        this.bankId = in.readString();
        this.bankName = in.readString();
        this.bankImg = in.readString();
        this.bankAccount = in.readString();
        this.realName = in.readString();
        this.bankAccountPro = in.readString();
        this.bankPoint = in.readString();
        this.bankPointBranch = in.readString();
        this.bankBranch = in.readString();
        this.bankBranchNo = in.readString();
        this.withdrawRateDesc = in.readString();
        this.state = in.readInt();
    }

    public static final Parcelable.Creator<BankCard> CREATOR = new Parcelable.Creator<BankCard>() {
        @Override
        public BankCard createFromParcel(Parcel source) {
            return new BankCard(source);
        }

        @Override
        public BankCard[] newArray(int size) {
            return new BankCard[size];
        }
    };
}
