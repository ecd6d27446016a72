package com.norberex.ly.bean;

/**
 * Profile fields returned after a profile update.
 */
public class NewUserInfo {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
