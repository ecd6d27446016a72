package com.norberex.ly.bean;

/**
 * Merchant in the user's favourites; id is the favourite record id.
 */
public class MerchantCollect {

    private int id;
    private String mchName;
    private String pic;
    private String desc;
    private Merchant merchant;

    public int getId() {
        return id;
    }

    public String getMchName() {
        return mchName;
    }

    public String getPic() {
        return pic;
    }

    public String getDesc() {
        return desc;
    }

    public Merchant getMerchant() {
        return merchant;
    }
}
