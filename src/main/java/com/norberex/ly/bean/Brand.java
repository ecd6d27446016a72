/*
 * Groups a mall brand with a list of its commodities and passes both as one Parcelable.
 * writeToParcel stores the three strings and then the list with writeTypedList. The Parcel
 * constructor rebuilds the list through MallCommodity.CREATOR, so each element must itself be
 * Parcelable.
 */
package com.norberex.ly.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Mall brand with some of its commodities.
 */
public class Brand implements Parcelable {

    private String id;
    private String name;
    private String coverImage;
    private List<MallCommodity> goodsList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public List<MallCommodity> getGoodsList() {
        return goodsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.coverImage);
        // A null list is written as a length of -1 and read back as null, not as an empty list.
        dest.writeTypedList(this.goodsList);
    }

    public Brand() {
    }

    protected Brand(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.coverImage = in.readString();
        this.goodsList = in.createTypedArrayList(MallCommodity.CREATOR);
    }

    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };
}
