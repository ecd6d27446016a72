/*
 * Keeps the user's location as a single cached object backed by one database row. get loads the
 * first stored row once and otherwise falls back to defaults. save replaces every stored row with
 * this object and makes it the cached instance. getCity prefers a user-selected city over the
 * located one.
 */
package com.norberex.ly.bean;

import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Ignore;
import com.dalvanix.framework.context.GeneralApplication;

import java.util.ArrayList;

/**
 * location cache
 */
public class Location {
    /**
     * id
     */
    private int id = 0;

    /**
     * Defaults that apply until a location is saved: a fixed city with its coordinates, and empty
     * strings for the other text fields.
     */
    private String locationCity = "北京市";
    private String locationArea = "";
    private String selectedCity = "";
    private double locationLatitude = 39.91771;
    private double locationLongitude = 116.39703;
    private String province = "";

    /**
     * Cached instance shared by get and save, marked so the ORM does not persist it.
     */
    @Ignore
    private static Location instance;

    /**
     * Queries the database only while nothing is cached; on an empty table it caches a default
     * object without saving it, so no row exists until save is called.
     */
    public static Location get() {
        if (instance == null) {
            ArrayList<Location> users = GeneralApplication.instance
                    .getBaseDatabase().query(Location.class);
            if (users != null && !users.isEmpty()) {
                instance = users.get(0);
            }
        }
        if (instance == null)
            instance = new Location();
        return instance;
    }

    public void save() {
        // Deleting every row first leaves this object as the only stored row, which is the one get
        // reads back.
        GeneralApplication.instance.getBaseDatabase().deleteAll(Location.class);
        GeneralApplication.instance.getBaseDatabase().save(this);
        instance = this;
    }

    public String getCity() {
        return TextUtils.isEmpty(selectedCity) ? locationCity : selectedCity;
    }

    /**
     * Keeps the first two characters of the current city, so 北京市 becomes 北京; an empty city is
     * returned unchanged.
     */
    public String getSearchCity() {
        String city = getCity();
        if(!TextUtils.isEmpty(city)) {
            city = city.substring(0 , 2);
        }
        return city;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public Location setLocationCity(String locationCity) {
        this.locationCity = locationCity;
        return this;
    }

    public String getLocationArea() {
        return locationArea;
    }

    public Location setLocationArea(String locationArea) {
        this.locationArea = locationArea;
        return this;
    }

    public String getSelectedCity() {
        return selectedCity;
    }

    public Location setSelectedCity(String selectedCity) {
        this.selectedCity = selectedCity;
        return this;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public String getLocationLatitudeString() {
        return String.valueOf(locationLatitude);
    }

    public Location setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
        return this;
    }

    public double getLocationLongitude() {
        return locationLongitude;
    }

    public String getLocationLongitudeString() {
        return String.valueOf(locationLongitude);
    }

    public Location setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public Location setProvince(String province) {
        this.province = province;
        return this;
    }
}
