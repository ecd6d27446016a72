package com.norberex.ly.bean;

/**
 * City of the city picker, read from the bundled city list.
 */
public class City {

    public String city_name;
    public String city_pinyin;
    public String short_name;
    public String short_pinyin;
}
