/*
 * Cart row stored by the local ORM: the id is assigned by auto-increment when the row is inserted,
 * and the commodity and spec objects are saved as part of the row. After construction only the id,
 * buyNumber and the on-screen selection can change. The selection is marked ignored, so it is
 * never written and reads false again after a reload.
 */
package com.norberex.ly.bean;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Cart row in the user's local cart database, one per commodity and spec. The commodity and its
 * spec price are stored with the row; isChecked is only the on-screen selection.
 */
public class ShoppingCar {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;
    private String commodityId;
    private String goodsSpecId;
    private int buyNumber;
    private MallCommodity commodity;
    private SpecedCommodity specInfo;
    @Ignore
    private boolean isChecked;

    public ShoppingCar() {
    }

    /**
     * Fills everything except id and isChecked: id stays 0 until the database assigns one, and
     * isChecked starts false.
     */
    public ShoppingCar(String commodityId, String goodsSpecId, int buyNumber, MallCommodity commodity, SpecedCommodity specInfo) {
        this.commodityId = commodityId;
        this.goodsSpecId = goodsSpecId;
        this.buyNumber = buyNumber;
        this.commodity = commodity;
        this.specInfo = specInfo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getGoodsSpecId() {
        return goodsSpecId;
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    public void setBuyNumber(int buyNumber) {
        this.buyNumber = buyNumber;
    }

    public MallCommodity getCommodity() {
        return commodity;
    }

    public SpecedCommodity getSpecInfo() {
        return specInfo;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
