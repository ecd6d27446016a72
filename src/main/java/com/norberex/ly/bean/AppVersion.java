package com.norberex.ly.bean;

/**
 * Latest app version as the version check returns it; isForce "1" means the update is required.
 */
public class AppVersion {

    private int versionCode;
    private String versionName;
    private String appName;
    private String downloadUrl;
    private String versionDescribe;
    private String isForce;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersionDescribe() {
        return versionDescribe;
    }

    public String getIsForce() {
        return isForce;
    }
}
