package com.norberex.ly.api;

import java.io.Serializable;
import java.util.List;

/**
 * Server envelope whose data is one page: {"code":0,"message":"","data":{"pageNo":1,"data":[T,...]}}.
 */
public class BasicPagedListResult<T> implements Serializable {

    public int code;
    public String message;
    public ListWrapper<T> data;

    public boolean isOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * One page of rows. pageNo is the page the server served, so the next load asks for pageNo + 1.
     */
    public static class ListWrapper<T> implements Serializable {
        public List<T> data;
        private int pageNo;
        private double totalqueryAmount;

        public int getPageNo() {
            return pageNo;
        }

        public double getTotalqueryAmount() {
            return totalqueryAmount;
        }
    }
}
