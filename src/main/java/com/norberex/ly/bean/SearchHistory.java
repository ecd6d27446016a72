package com.norberex.ly.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Search term kept in the local database; type 1 is the merchant search, updateTime orders the
 * terms by last use.
 */
public class SearchHistory {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;
    private int type;
    private String tag;
    private long updateTime;

    public SearchHistory() {
    }

    public SearchHistory(int type, String tag) {
        this.type = type;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
