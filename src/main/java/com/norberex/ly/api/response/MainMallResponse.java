/*
 * Carries a mall page response: a list of commodity types plus a paged wrapper of commodities,
 * exposed through plain getters and setters.
 */
package com.norberex.ly.api.response;

import com.norberex.ly.api.BasicPagedListResult;
import com.norberex.ly.bean.MallCommodity;
import com.norberex.ly.bean.MallCommodityType;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class MainMallResponse implements Serializable {

    private List<MallCommodityType> goodsTypeList;
    private BasicPagedListResult.ListWrapper<MallCommodity> goodsList;

    /**
     * Never returns null: when no list was set, an empty LinkedList is created and kept, so items
     * added to the returned list stay in this object.
     */
    public List<MallCommodityType> getGoodsTypeList() {
        if (goodsTypeList == null) {
            goodsTypeList = new LinkedList<>();
        }
        return goodsTypeList;
    }

    public void setGoodsTypeList(List<MallCommodityType> goodsTypeList) {
        this.goodsTypeList = goodsTypeList;
    }

    public BasicPagedListResult.ListWrapper<MallCommodity> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(BasicPagedListResult.ListWrapper<MallCommodity> goodsList) {
        this.goodsList = goodsList;
    }
}
