/*
 * Home content block holding block-level layout fields, the fields of a single item, and a list of
 * nested items. The item fields appear both on the block and on each ItemBean in items, and
 * ItemBean adds picUrl. Codes and numbers alike have to be compared or parsed by the consumer,
 * because nothing here converts them.
 */
package com.norberex.ly.mvp.model;

import java.util.List;

/**
 * Home content block. type "1" banner, "0" single image, "4"/"5"/"6" grid of 2/3/4 columns;
 * itemType "2" commodity (id), "4" mall (mallid, title), "8" merchant (code). isUninProduct "1"
 * marks a union product; isCouponPaied "0" means its coupon is not exchanged yet. All values are
 * strings.
 */
public class NavigationContentModel {

    /**
     * Compare codes with equals, as in "1".equals(type); == would compare string references and
     * can fail for equal text.
     */
    private String type;
    /**
     * Parse width and height before use: Integer.parseInt("750") gives 750, while a null or blank
     * value throws NumberFormatException.
     */
    private String width;
    private String height;
    private String couponDes;
    private String unionGoodsType;
    private String isCouponPaied;
    private String id;
    private String itemType;
    private String imgUrl;
    private String mallid;
    private String code;
    private String title;
    private String name;
    /**
     * Prices and coupon amounts should be parsed before comparing, for example with BigDecimal,
     * because string order puts "10" before "9".
     */
    private String price;
    private String oldPrice;
    private String remaining;
    /**
     * A null flag equals no code, so a test such as "1".equals(getIsUninProduct()) reads a missing
     * value as not a union product.
     */
    private String isUninProduct;
    private String couponUrl;
    private String couponPrice;
    private String couponExpectAmount;
    /**
     * Stays null until set; the getter returns the list itself, not a copy.
     */
    private List<ItemBean> items;

    public String getType() {
        return type;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getCouponDes() {
        return couponDes;
    }

    public String getUnionGoodsType() {
        return unionGoodsType;
    }

    public String getIsCouponPaied() {
        return isCouponPaied;
    }

    public String getId() {
        return id;
    }

    public String getItemType() {
        return itemType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMallid() {
        return mallid;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getRemaining() {
        return remaining;
    }

    public String getIsUninProduct() {
        return isUninProduct;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public String getCouponExpectAmount() {
        return couponExpectAmount;
    }

    public List<ItemBean> getItems() {
        return items;
    }

    /**
     * Item inside a block, with the same meaning as the block's own item fields.
     */
    public static class ItemBean {

        private String id;
        private String itemType;
        private String imgUrl;
        /**
         * picUrl exists only on items; the block has imgUrl alone, so code that reads one of the
         * two does not see the other.
         */
        private String picUrl;
        private String mallid;
        private String code;
        private String title;
        private String name;
        private String price;
        private String oldPrice;
        private String remaining;
        private String isUninProduct;
        private String couponUrl;
        private String couponPrice;
        private String couponExpectAmount;

        public String getId() {
            return id;
        }

        public String getItemType() {
            return itemType;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getMallid() {
            return mallid;
        }

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getOldPrice() {
            return oldPrice;
        }

        public String getRemaining() {
            return remaining;
        }

        public String getIsUninProduct() {
            return isUninProduct;
        }

        public String getCouponUrl() {
            return couponUrl;
        }

        public String getCouponPrice() {
            return couponPrice;
        }

        public String getCouponExpectAmount() {
            return couponExpectAmount;
        }
    }
}
