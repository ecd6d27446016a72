/*
 * Makes the shared Type (id, name, icon) Parcelable so a category can travel between screens; it
 * adds no fields of its own.
 */
package com.norberex.ly.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mall commodity category; the type dialog matches it against the selected Type by id.
 */
public class MallCommodityType extends Type implements Parcelable {

    public MallCommodityType(String id, String name, String icon) {
        super(id, name, icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getName());
        dest.writeString(getIcon());
    }

    protected MallCommodityType(Parcel in) {
        // Java evaluates arguments left to right, so the three reads fill id, name and icon in the
        // order writeToParcel wrote them.
        super(in.readString(), in.readString(), in.readString());
    }

    public static final Parcelable.Creator<MallCommodityType> CREATOR = new Parcelable.Creator<MallCommodityType>() {
        @Override
        public MallCommodityType createFromParcel(Parcel source) {
            return new MallCommodityType(source);
        }

        @Override
        public MallCommodityType[] newArray(int size) {
            return new MallCommodityType[size];
        }
    };
}
