/*
 * Declares the home-screen endpoints as annotated methods, each returning an OkGo Request for the
 * caller to execute; paths are relative, and each method picks GET or POST.
 */
package com.norberex.ly.api.service;

import com.lzy.okgo.request.base.Request;
import com.dalvanix.okgogo.annotation.Get;
import com.dalvanix.okgogo.annotation.Param;
import com.dalvanix.okgogo.annotation.Post;

public interface MainService {
    @Post("user/activity/index/get")
    Request getActivities(@Param("city") String city, @Param("state") int type);

    @Get("user/funcTopline/get")
    Request getTopFunction();

    @Get("user/like/get")
    Request getUserMostLove();

    @Get("user/all/like/get")
    Request getMostBuy();

    @Post("advert/index/list")
    Request getBanners(@Param("city") String city);
}
