/*
 * Mall order passed between screens as a Parcelable: writeToParcel flattens every field in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * state is the one field with a setter; every other field is read-only once the object has been
 * filled or rebuilt from a parcel. Any total has to be computed by the caller after parsing the
 * amount strings.
 */
package com.norberex.ly.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mall order. state 0 unpaid, 1 paid, 2 shipped, 3 completed, 4 after-sale, 5 refunded; the amounts
 * are numeric strings.
 */
public class Order implements Parcelable {

    private String id;
    private int state;
    private int chooseFlag;
    private String mchName;
    private String mchCode;
    private String goodsId;
    private String priceId;
    private String goodsImage;
    private String goodsName;
    private String goodsSpecDesc;
    private int quantity;
    /**
     * Parsing one of these amount strings with the standard parsers throws when the value is null
     * or not a number.
     */
    private String goodsPrice;
    private String freight;
    private String consumeAmount;
    private String expectAmount;
    private String jfAmount;
    private String balanceAmount;
    private String tranAmount;
    private String receiptPeople;
    private String receiptPhone;
    private String receiptAddress;
    private String logisticsNumber;
    private String logisticsCompanyCode;
    private String logisticsCompany;

    public String getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    /**
     * Changes only this instance; a copy already rebuilt from a parcel elsewhere keeps its old
     * state.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getChooseFlag() {
        return chooseFlag;
    }

    public String getMchName() {
        return mchName;
    }

    public String getMchCode() {
        return mchCode;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getPriceId() {
        return priceId;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsSpecDesc() {
        return goodsSpecDesc;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getFreight() {
        return freight;
    }

    public String getConsumeAmount() {
        return consumeAmount;
    }

    public String getExpectAmount() {
        return expectAmount;
    }

    public String getJfAmount() {
        return jfAmount;
    }

    public String getBalanceAmount() {
        return balanceAmount;
    }

    public String getTranAmount() {
        return tranAmount;
    }

    public String getReceiptPeople() {
        return receiptPeople;
    }

    public String getReceiptPhone() {
        return receiptPhone;
    }

    public String getReceiptAddress() {
        return receiptAddress;
    }

    public String getLogisticsNumber() {
        return logisticsNumber;
    }

    public String getLogisticsCompanyCode() {
        return logisticsCompanyCode;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip, because writeString records a null and readString
        // gives it back.
        dest.writeString(this.id);
        dest.writeInt(this.state);
        dest.writeInt(this.chooseFlag);
        dest.writeString(this.mchName);
        dest.writeString(this.mchCode);
        dest.writeString(this.goodsId);
        dest.writeString(this.priceId);
        dest.writeString(this.goodsImage);
        dest.writeString(this.goodsName);
        dest.writeString(this.goodsSpecDesc);
        dest.writeInt(this.quantity);
        dest.writeString(this.goodsPrice);
        dest.writeString(this.freight);
        dest.writeString(this.consumeAmount);
        dest.writeString(this.expectAmount);
        dest.writeString(this.jfAmount);
        dest.writeString(this.balanceAmount);
        dest.writeString(this.tranAmount);
        dest.writeString(this.receiptPeople);
        dest.writeString(this.receiptPhone);
        dest.writeString(this.receiptAddress);
        dest.writeString(this.logisticsNumber);
        dest.writeString(this.logisticsCompanyCode);
        dest.writeString(this.logisticsCompany);
    }

    /**
     * Leaves every field at its default: null strings, and 0 for state, chooseFlag and quantity.
     */
    public Order() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; it is protected, so outside
     * code rebuilds orders through CREATOR.
     */
    protected Order(Parcel in) {
        this.id = in.readString();
        this.state = in.readInt();
        this.chooseFlag = in.readInt();
        this.mchName = in.readString();
        this.mchCode = in.readString();
        this.goodsId = in.readString();
        this.priceId = in.readString();
        this.goodsImage = in.readString();
        this.goodsName = in.readString();
        this.goodsSpecDesc = in.readString();
        this.quantity = in.readInt();
        this.goodsPrice = in.readString();
        this.freight = in.readString();
        this.consumeAmount = in.readString();
        this.expectAmount = in.readString();
        this.jfAmount = in.readString();
        this.balanceAmount = in.readString();
        this.tranAmount = in.readString();
        this.receiptPeople = in.readString();
        this.receiptPhone = in.readString();
        this.receiptAddress = in.readString();
        this.logisticsNumber = in.readString();
        this.logisticsCompanyCode = in.readString();
        this.logisticsCompany = in.readString();
    }

    /**
     * The Parcelable contract needs this public static field under exactly this name; the
     * framework uses it to rebuild orders from a Parcel.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
