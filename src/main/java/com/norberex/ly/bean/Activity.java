/*
 * Carries a promotion tile between screens, either as a Parcelable through Android's Parcel or
 * through Java serialization. writeToParcel and the Parcel constructor handle the seven fields in
 * the same order, with jumpWay as an int and the rest as strings. CREATOR is how the platform
 * rebuilds an Activity from that stream.
 */
package com.norberex.ly.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Home-page promotion tile. jumpWay: 1 merchant, 2 commodity, 3 web page, 4 discount merchants,
 * 5 discount commodities; seqId selects the merchants or commodities of the activity.
 */
public class Activity implements Parcelable, Serializable {

    private String name;
    private String coverImg;
    private String remark;
    private int jumpWay;
    private String jumpValue;
    private String singleId;
    private String seqId;

    public String getName() {
        return name;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getRemark() {
        return remark;
    }

    public int getJumpWay() {
        return jumpWay;
    }

    public String getJumpValue() {
        return jumpValue;
    }

    public String getSingleId() {
        return singleId;
    }

    public String getSeqId() {
        return seqId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be written and read at the same position in the Parcel
     * constructor, or every later field is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.coverImg);
        dest.writeString(this.remark);
        dest.writeInt(this.jumpWay);
        dest.writeString(this.jumpValue);
        dest.writeString(this.singleId);
        dest.writeString(this.seqId);
    }

    /**
     * The public no-argument constructor leaves every string null and jumpWay at 0.
     */
    public Activity() {
    }

    protected Activity(Parcel in) {
        this.name = in.readString();
        this.coverImg = in.readString();
        this.remark = in.readString();
        this.jumpWay = in.readInt();
        this.jumpValue = in.readString();
        this.singleId = in.readString();
        this.seqId = in.readString();
    }

    public static final Parcelable.Creator<Activity> CREATOR = new Parcelable.Creator<Activity>() {
        @Override
        public Activity createFromParcel(Parcel source) {
            return new Activity(source);
        }

        @Override
        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };
}
