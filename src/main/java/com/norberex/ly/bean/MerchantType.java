package com.norberex.ly.bean;

import java.io.Serializable;

/**
 * Merchant category; searches filter by its name.
 */
public class MerchantType implements Serializable {

    public String name;
    public String icon;

    public String getName() {
        return name;
    }
}
