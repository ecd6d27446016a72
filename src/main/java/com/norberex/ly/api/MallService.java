/*
 * Declares the mall, order, review and payment endpoints as annotated interface methods. Each @Get
 * or @Post gives a relative path, and each @Param gives the name a value is sent under. The
 * methods return OkGo request objects: GetRequest, PostRequest or the base Request. The wire name
 * comes from the annotation, not from the Java parameter name. Paths carry neither a host nor a
 * version segment. searchCommodities has three overloads on the same path, which differ in whether
 * flag is a byte or a String and in whether brand and activity filters are passed.
 */
package com.norberex.ly.api;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.dalvanix.okgogo.annotation.Get;
import com.dalvanix.okgogo.annotation.MD5Param;
import com.dalvanix.okgogo.annotation.Param;
import com.dalvanix.okgogo.annotation.Post;

public interface MallService {

    //获取首页分类和推荐信息
    @Get("shop/index")
    GetRequest getMallTypeAndRecommend(@Param("pageNo") int pageNo);

    //搜索热词
    @Get("shop/hotSearch/get")
    GetRequest getHotSearchTags();

    //搜索
    @Post("shop/search")
    PostRequest searchCommodities(@Param("keyWords") String keyWords, @Param("typeId") String typeId, @Param("flag") byte sort, @Param("pageNo") int pageNo);

    //筛选搜索
    @Post("shop/search")
    PostRequest searchCommodities(@Param("keyWords") String keyWords,
                                  @Param("typeId") String typeId,//热门活动：（a）活动名称，（b）热门商品：9，（c）热门品牌：10，（d）精彩推荐：11
                                  @Param("flag") byte sort,//0无序， 1销量从高到低，2销量从低到高，3价格从高到低，4价格从低到高，5好评从高到低，6好评从低到高
                                  @Param("brandId") String brandId,
                                  @Param("brandTypeId") String brandTypeId,
                                  @Param("activitySeqId") String activitySeqId,
                                  @Param("pageNo") int pageNo);

    /**
     * @param typeId        热门活动：（a）活动名称，（b）热门商品：9，（c）热门品牌：10，（d）精彩推荐：11
     * @param flag，0无序， 1销量从高到低，2销量从低到高，3价格从高到低，4价格从低到高，5好评从高到
     * @param brandId       品牌ID
     * @param brandTypeId   品牌类型ID
     * @param activitySeqId 活动序列ID
     */
    @Post("shop/search")
    PostRequest searchCommodities(@Param("keyWords") String keyWords,
                                  @Param("typeId") String typeId,
                                  @Param("flag") String sort,
                                  @Param("brandId") String brandId,
                                  @Param("brandTypeId") String brandTypeId,
                                  @Param("activitySeqId") String activitySeqId,
                                  @Param("pageNo") int pageNo);


    //获取品牌
    @Get("shop/brand/get")
    Request getBrand(@Param("pageNo") int pageNo, @Param("province") String province);

    //获取品牌类型
    @Get("shop/brand/type/get")
    Request getBrandType(@Param("brandId") String brandId);

    //获取商家所有商品
    @Get("shop/merchantGoods/get")
    GetRequest getMerchantAllCommodities(@Param("mchCode") String mchCode,
                                         @Param("pageNo") int pageNo,
                                         @Param("flag") byte sort);//默认最相关-1，销量ASC -2， 销量DESC -3， 销量DESC -4


    //未评论
    @Get("shop/goodsComment/waitComment/get")
    Request getWaitForReview(@Param("pageNo") int pageNo);

    //已评论
    @Get("shop/goodsComment/completeComment/get")
    Request getReviewed(@Param("pageNo") int pageNo);


    /**
     * Java names differ from wire names here: speedScore goes out as logisticsScore and
     * pictureStrings goes out as image. Each score travels as an int.
     */
    @Post("shop/goodsComment/add")
    Request review(@Param("detailId") String detailId, @Param("content") String content, @Param("totalScore") int totalScore, @Param("logisticsScore") int speedScore, @Param("qualityScore") int qualityScore, @Param("image") String pictureStrings);

    //删除订单,取消退款时该接口
    @Get("shop/order/delete")
    Request deleteOrder(@Param("orderId") String orderId);

    //取消订单
    @Get("shop/order/cancel")
    Request cancelOrder(@Param("orderId") String orderId);

    //获取购物会订单
    @Get("shop/order/get")
    Request getMallOrders(@Param("flag") int flag, @Param("pageNo") int pageNo);

    //查询退款信息
    @Post("shop/refund/get")
    Request getRefundDetail(@Param("orderId") String orderId);

    //回复退款信息
    @Post("shop/refund/add")
    Request replyRefund(@Param("orderId") String orderId, @Param("reason") String reason, @Param("remark") String remark, @Param("logisticsCompany") String logisticsCompany, @Param("logisticsNumber") String logisticsNumber);

    //取消退款
    @Post("shop/refund/cancel")
    Request cancelRefund(@Param("orderId") String orderId);

    //确认收货
    @Post("shop/order/confirm")
    Request confirmReceiptOrder(@Param("orderId") String orderId, @MD5Param("payPassword") String password);

    //获取商品详情
    @Get("shop/goods/detail/get")
    GetRequest getCommodityDetail(@Param("id") String id);

    //获取商城商家详情
    @Get("shop/merchant/get")
    GetRequest getMerchantDetail(@Param("code") String code, @Param("pageNo") int pageNo);


    /**
     * Takes the order id plus a type string. The server interprets type; this interface does not.
     */
    @Post("pay/shop/alipay")
    PostRequest alipay(@Param("orderId") String orderId, @Param("type") String type);

    /**
     * Same two parameters as alipay, sent to the pay/shop/wx path instead.
     */
    @Post("pay/shop/wx")
    PostRequest wechatPay(@Param("orderId") String orderId, @Param("type") String type);

    /**
     * Looks up the selectable specs of one commodity by its id, using GET.
     */
    @Get("shop/goodsSpec/get")
    GetRequest getCommoditySpecs(@Param("id") String id);

    /**
     * reqData is sent as a single string parameter, so any structure in it must already be
     * serialized by the caller.
     */
    @Post("shop/order/add")
    PostRequest submitOrder(@Param("reqData") String reqData,
                            @Param("addrId") String addrId,
                            @Param("flag") int isUseCurrency//0不使用 1使用
    );

    /**
     * 提交订单前计算结算代金券和积分
     *
     * @param reqData 商品规格详细信息
     * @param addrId  地址id
     */
    @Post("shop/order/settleAmount/get")
    PostRequest getOrderSettlePrice(@Param("reqData") String reqData, @Param("orderId") String addrId);

    /**
     * specIds travels as one string parameter next to the commodity id. The server, not this
     * interface, interprets it.
     */
    @Post("shop/goodsPrice/get")
    PostRequest getCommodityPriceBySpec(@Param("id") String id, @Param("specIds") String specIds);

    @Post("pay/shop/balancePay")
    PostRequest balancePay(@Param("orderId") String orderId, @Param("type") String type, @MD5Param("payPassword") String payPassword);
}
