/*
 * Declares merchant, order and review endpoints as annotated methods that return OkGo requests.
 * Names in braces inside each URL match the @Path arguments of the same name, while @Param
 * arguments are sent as named parameters; the caller executes the returned request.
 */
package com.norberex.ly.api.service;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.dalvanix.okgogo.annotation.Get;
import com.dalvanix.okgogo.annotation.Param;
import com.dalvanix.okgogo.annotation.Path;
import com.dalvanix.okgogo.annotation.Post;

public interface MerchantService {

    /**
     * Paging goes in the query string, and city and coordinates go as parameters; returns
     * PostRequest rather than Request, so callers get the POST-specific builder.
     */
    @Post("mch/hotMchs?pageNo={pageNo}&pageSize={pageSize}")

    PostRequest getHotMchs(@Path("pageNo") int pageNo,
                               @Path("pageSize") int pageSize,
                               @Param("city") String city,
                               @Param("longitude") String longitude,
                               @Param("latitude") String latitude);

    @Post("mch/search?pageNo={pageNo}&pageSize={pageSize}&mchCity={mchCity}")
    Request getMerchantList(@Path("pageNo") int pageNo, @Path("pageSize") int pageSize, @Path("mchCity") String mchCity,
            @Param("longitude") String longitude, @Param("latitude") String latitude);

    /**
     * Overload with the search filters; this URL has no pageSize placeholder, so this variant
     * sends no page size.
     */
    @Post("mch/search?pageNo={pageNo}&mchCity={mchCity}")
    Request getMerchantList(@Path("pageNo") int pageNo, @Param("trade") String trade, @Path("mchCity") String mchCity, @Param("mchZone") String mchZone,
                               @Param("keyword") String keyword,
                               @Param("longitude") String longitude,
                               @Param("latitude") String latitude,
                               @Param("seqId") String seqId,
                               @Param("activitySeqId") String activitySeqId);

    @Get("user/offline/consumRecord/get")
    Request getMerchantOrders(@Param("pageNo") int pageNo, @Param("flag") int flag);

    /**
     * Sends three separate integer scores (total, environment, service) along with the text and an
     * image string for the item with the given id.
     */
    @Post("user/comment/add")
    Request review(@Param("id") String id, @Param("content") String content, @Param("totalScore") int totalScore, @Param("envScore") int envScore, @Param("serviceScore") int serviceScore, @Param("image") String image);

    @Get("user/comment/userWaitingComments/get")
    Request getWaitForReview(@Param("pageNo") int pageNo);

    @Get("user/comment/userComments/get")
    Request getReviewed(@Param("pageNo") int pageNo);

    @Get("user/guess/search/get")
    Request getGuessSearch();
}
