/*
 * Holds one merchant and moves it between screens as a Parcelable. A few fields are public and
 * mutable, and code and detailUrl also have setters; the rest are read through getters.
 * writeToParcel and the Parcel constructor handle all sixteen fields in one fixed order that mixes
 * strings, string arrays, ints, a double and a float. Each write must therefore be matched by a
 * read of the same type at the same position.
 */
package com.norberex.ly.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Merchant (shop). mchType 0 is an own merchant, which can be paid in the app;
 * userCollectionFlag is -1 when not in the favourites, else the favourite record id;
 * balancePayFlag > 0 means the merchant accepts balance payment.
 */
public class Merchant implements Parcelable {

    public String code;
    public String name;
    public String pic;
    public String address;
    public String phone;
    /**
     * Starts at -1, so a Merchant made with the empty constructor counts as not in the favourites
     * until the flag is set.
     */
    public int userCollectionFlag = -1;

    private String desc;
    private String distance;
    private String latitude;
    private String longitude;
    private String[] tags;
    private String[] slidePics;
    private int mchType;
    private double balancePayFlag;
    private float commentAvgScore;
    private String detailUrl;

    public Merchant() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * The coordinate as a number; a missing one counts as 0.
     */
    public double getLatitudeFloat() {
        // TextUtils.isEmpty catches null and zero-length text. Anything else goes to
        // Double.parseDouble, which throws NumberFormatException on non-numeric text, so "31.2"
        // gives 31.2 but "n/a" throws.
        return TextUtils.isEmpty(latitude) ? 0 : Double.parseDouble(latitude);
    }

    public double getLongitudeFloat() {
        // Same rule as getLatitudeFloat, applied to longitude.
        return TextUtils.isEmpty(longitude) ? 0 : Double.parseDouble(longitude);
    }

    public String[] getTags() {
        return tags;
    }

    public String[] getSlidePics() {
        return slidePics;
    }

    public int getMchType() {
        return mchType;
    }

    public double getBalancePayFlag() {
        return balancePayFlag;
    }

    public float getCommentAvgScore() {
        return commentAvgScore;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.pic);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeInt(this.userCollectionFlag);
        dest.writeString(this.desc);
        dest.writeString(this.distance);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        // writeStringArray and createStringArray carry a null array as null, so tags and slidePics
        // keep their null state across the Parcel.
        dest.writeStringArray(this.tags);
        dest.writeStringArray(this.slidePics);
        dest.writeInt(this.mchType);
        // balancePayFlag goes as a double and commentAvgScore as a float; reading either with a
        // call of a different width would shift every later field.
        dest.writeDouble(this.balancePayFlag);
        dest.writeFloat(this.commentAvgScore);
        dest.writeString(this.detailUrl);
    }

    protected Merchant(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.pic = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.userCollectionFlag = in.readInt();
        this.desc = in.readString();
        this.distance = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.tags = in.createStringArray();
        this.slidePics = in.createStringArray();
        this.mchType = in.readInt();
        this.balancePayFlag = in.readDouble();
        this.commentAvgScore = in.readFloat();
        this.detailUrl = in.readString();
    }

    public static final Parcelable.Creator<Merchant> CREATOR = new Parcelable.Creator<Merchant>() {
        @Override
        public Merchant createFromParcel(Parcel source) {
            return new Merchant(source);
        }

        @Override
        public Merchant[] newArray(int size) {
            return new Merchant[size];
        }
    };
}
