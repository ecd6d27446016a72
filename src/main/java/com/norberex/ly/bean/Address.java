/*
 * Holds one shipping address and moves it between screens as a Parcelable. Identity rests on id
 * alone: equals and hashCode ignore every other field, so two copies of a record with edited text
 * still match. writeToParcel and the Parcel constructor walk the nine string fields in one fixed
 * order that both must keep.
 */
package com.norberex.ly.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Shipping address. addressDetail is the full text (province, city, zone and address) shown at
 * checkout.
 */
public class Address implements Parcelable {

    private String id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String zone;
    private String address;
    private String zipCode;
    private String addressDetail;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getZone() {
        return zone;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    /**
     * Addresses are the same record when their ids match, so a selected address passed through an
     * Intent is still found in a freshly loaded list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Address)) return false;
        // An address with a null id equals only itself, never another instance, even one whose id
        // is also null.
        return id != null && id.equals(((Address) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id only, matching equals; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor below; swapping two writes silently swaps
     * those values on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.zone);
        dest.writeString(this.address);
        dest.writeString(this.zipCode);
        dest.writeString(this.addressDetail);
    }

    /**
     * Empty address with all fields null.
     */
    public Address() {
    }

    protected Address(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.zone = in.readString();
        this.address = in.readString();
        this.zipCode = in.readString();
        this.addressDetail = in.readString();
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
