/*
 * Declares the backend's HTTP endpoints as a Retrofit service. Each method maps a relative path to
 * a GET or POST request and returns an RxJava Observable that performs the call when subscribed.
 * Most arguments travel as URL query parameters, even on POST. Methods marked FormUrlEncoded send
 * their Field arguments as a form body instead, and getHotMerchant uses both. Results arrive
 * wrapped in BasicResult, BasicListResult or BasicPagedListResult, and the paged variants are
 * driven by a pageNo argument.
 */
package com.norberex.ly.api;

import com.norberex.ly.bean.Address;
import com.norberex.ly.bean.Bank;
import com.norberex.ly.bean.BankCard;
import com.norberex.ly.bean.BankPoint;
import com.norberex.ly.bean.Banner;
import com.norberex.ly.bean.CommissionUser;
import com.norberex.ly.bean.DiscoverBuyRecord;
import com.norberex.ly.bean.DiscoverRecommendEarnings;
import com.norberex.ly.bean.ExpenseRecord;
import com.norberex.ly.bean.Loan;
import com.norberex.ly.bean.Logistics;
import com.norberex.ly.bean.MallCommodity;
import com.norberex.ly.bean.Merchant;
import com.norberex.ly.bean.MerchantCollect;
import com.norberex.ly.bean.MerchantType;
import com.norberex.ly.bean.Message;
import com.norberex.ly.bean.NewUserInfo;
import com.norberex.ly.bean.Popularize;
import com.norberex.ly.bean.RecommendEarnings;
import com.norberex.ly.bean.RecommendUserOrMch;
import com.norberex.ly.bean.TalentRecommend;
import com.norberex.ly.bean.User;
import com.norberex.ly.bean.WithdrawRecord;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Only the shape of each request lives here; an implementation comes from a Retrofit instance,
 * which resolves these paths against its base URL. Retrofit leaves out query parameters and form
 * fields whose value is null, so passing null for optional filters such as keyword or seqId drops
 * them from the request. The image verification code comes back as a raw ResponseBody, which the
 * subscriber must close after reading. The WeChat and Alipay payment calls return a string map
 * rather than a typed bean. The three-argument idAndNameVerify, which takes a photo, posts to a
 * different path from the two-argument form.
 */
public interface Apis {

    /**
     * Fields in an interface are implicitly public, static and final, so this string is a
     * compile-time constant that can be read as Apis.PASSWORD_DELAY without a service instance.
     */
    public static final String PASSWORD_DELAY = "PASSWORD_SALT_PLACEHOLDER";

    //图形验证码
    @POST("verifyCode/getImageVerifyCode")
    Observable<ResponseBody> getImageVerifyCode(@Query("phone") String phone, @Query("key") String key);

    //发送验证码
    @POST("sms/sendCommonCode")
    Observable<BasicResult> sendRegistrationVerifyCode(@Query("phone") String phone, @Query("imageVerifyCode") String key);

    //用户信息
    @POST("user/userBaseInfo/get")
    Observable<BasicResult<User>> getUserInfo();

    //忘记密码发送验证码
    @POST("sms/sendForgetPwdCode")
    Observable<BasicResult> sendForgetPasswordVerifyCode(@Query("phone") String phone, @Query("imageVerifyCode") String key);

    //商户忘记密码发送验证码
    @POST("sms/sendMchForgetPwdCode")
    Observable<BasicResult> sendMchForgetPasswordVerifyCode(@Query("phone") String phone, @Query("imageVerifyCode") String key);

    //登录
    @POST("user/login")
    Observable<BasicResult<User>> login(@Query("phone") String phone, @Query("password") String password, @Query("deviceToken") String deviceToken);

    //注册
    @POST("user/register")
    Observable<BasicResult> registration(@Query("phone") String phone, @Query("password") String password, @Query("verifyCode") String key);

    //短信查询
    @GET("user/message/get")
    Observable<BasicPagedListResult<Message>> getMessages(@Query("pageNo") int pageNo);

    //未读消息更新
    @GET("user/message/update")
    Observable<BasicResult> readMessage(@Query("id") String id);

    //获取地址
    @GET("user/userInfo/address/get")
    Observable<BasicListResult<Address>> getAddress();

    //添加地址
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("user/userInfo/address/add")
    Observable<BasicResult> addAddress(@Field("name") String name, @Field("province") String province, @Field("city") String city, @Field("zone") String zone, @Field("address") String address, @Field("zipCode") String zipCode, @Field("phone") String phone, @Field("defaultFlag") String defaultFlag);

    //更新地址
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("user/userInfo/address/update")
    Observable<BasicResult> updateAddress(@Field("id") String id, @Field("name") String name, @Field("province") String province, @Field("city") String city, @Field("zone") String zone, @Field("address") String address, @Field("zipCode") String zipCode, @Field("phone") String phone, @Field("defaultFlag") String defaultFlag);

    //删除地址
    @GET("user/userInfo/address/delete")
    Observable<BasicResult> deleteAddress(@Query("id") String id);


    //忘记密码
    @POST("user/findPassword")
    Observable<BasicResult> modifyPasswordByFind(@Query("phone") String phone, @Query("password") String password, @Query("verifyCode") String key);

    //修改密码
    @POST("user/updatePassword")
    Observable<BasicResult> modifyPassword(@Query("oldPassword") String oldPassword, @Query("newPassword") String newPassword);

    //修改支付密码
    @POST("user/payPassword/update")
    Observable<BasicResult> modifyPayPassword(@Query("payPassword") String payPassword, @Query("verifyCode") String key);

    //发送支付密码验证吗
    @POST("sms/sendModifyPayPwdCode")
    Observable<BasicResult> sendModifyPayPasswordVerifyCode(@Query(value = "phone") String phone);

    //更换手机号发送短信（老手机号)
    @POST("sms/sendModifyPhoneCode/old")
    Observable<BasicResult> sendModifyPhoneOldVerifyCode(@Query("oldPhone") String oldPhone);

    //更换手机号发送短信（新手机号)
    @POST("sms/sendModifyPhoneCode/new")
    Observable<BasicResult> sendModifyPhoneNewVerifyCode(@Query("oldPhone") String oldPhone, @Query("newPhone") String newPhone, @Query("oldVerifyCode") String oldVerifyCode);

    //更换手机号
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("user/phone/update")
    Observable<BasicResult> modifyPhone(@Field("newPhone") String newPhone, @Field("newVerifyCode") String newVerifyCode);

    //设置支付密码
    @POST("user/payPassword/add")
    Observable<BasicResult> setPayPassword(@Query("payPassword") String payPassword);

    //修改头像和昵称
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("user/userInfo/update")
    Observable<BasicResult<NewUserInfo>> modifyUserInfo(@Field("avatar") String avatar, @Field("realName") String realName);

    //获取七牛缓存Token
    @GET("user/getQiniuToken")
    Observable<BasicResult<String>> getQiniuToken();

    //根据条件搜索商户
    @POST("mch/search")
    Observable<BasicPagedListResult<Merchant>> getMerchantList(@Query("pageNo") int pageNo, @Query("trade") String trade, @Query("mchCity") String mchCity,
                                                               @Query("mchZone") String mchZone, @Query("keyword") String keyword, @Query("longitude") String longitude, @Query("latitude") String latitude, @Query("seqId") String seqId);

    //热门商户
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("mch/hotMchs")
    Observable<BasicPagedListResult<Merchant>> getHotMerchant(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @Field("city") String city, @Field("longitude") String longitude, @Field("latitude") String latitude);

    //推荐商户
    @POST("mch/recommend")
    Observable<BasicPagedListResult<Merchant>> getRecommendMerchant(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @Query("city") String mchCity, @Query("longitude") String longitude, @Query("latitude") String latitude);

    //优质商户
    @POST("mch/highQuality")
    Observable<BasicPagedListResult<Merchant>> getExcellenceMerchant(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @Query("city") String mchCity, @Query("longitude") String longitude, @Query("latitude") String latitude);

    //获取商户类型列表
    @GET("mch/trades")
    Observable<BasicListResult<MerchantType>> getMerchantTypes();

    //用户收藏商户
    @GET("user/userCollection/get")
    Observable<BasicPagedListResult<MerchantCollect>> getUserCollectedMerchantList(@Query("pageNo") int pageNo);

    //添加商户到收藏夹
    @GET("user/userCollection/add")
    Observable<BasicResult<Integer>> addMerchantToCollect(@Query("mchCode") String mchCode);

    //取消商户收藏
    @GET("user/userCollection/delete")
    Observable<BasicResult> deleteMerchantFromCollect(@Query("id") int collectId);

    //商户详情
    @GET("mch/get")
    Observable<BasicResult<Merchant>> getMerchantDetail(@Query("code") String code);

    //获取banner
    @POST("advert/index/list")
    Observable<BasicListResult<Banner>> getBanners(@Query("city") String city, @Query("state") int state);

    //贷款列表
    @GET("user/userLoan/get")
    Observable<BasicPagedListResult<Loan>> getSuccessfulLoanList(@Query("pageNo") int pageNo);

    //贷款审核中列表
    @GET("user/userLoan/authing/get")
    Observable<BasicPagedListResult<Loan>> getReviewingLoanList(@Query("pageNo") int pageNo);

    //贷款失败列表
    @GET("user/userLoan/fail/get")
    Observable<BasicPagedListResult<Loan>> getFailedLoanList(@Query("pageNo") int pageNo);

    //提交申请
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("user/userLoan/add")
    Observable<BasicResult> replyLoan(@Field("name") String name, @Field("address") String address, @Field("phone") String phone, @Field("type") int type);

    //人才推荐查询
    @GET("user/personal")
    Observable<BasicListResult<TalentRecommend>> getTalentRecommend(@Query("flag") int flag, @Query("longitude") String longitude, @Query("latitude") String latitude);

    //推广二维码链接地址查询
    @GET("user/recomendUser/get")
    Observable<BasicResult<Popularize>> getQRCodeUrl();

    //消费水单查询
    @GET("user/wallet/consumRecord/get")
    Observable<BasicPagedListResult<ExpenseRecord>> getExpenseRecord(@Query("pageNo") int pageNo);

    //提现记录查询
    @GET("user/wallet/withdraw/get")
    Observable<BasicPagedListResult<WithdrawRecord>> getWithdrawRecord(@Query("pageNo") int pageNo);

    //可提现明细查询
    @GET("user/wallet/feedback/get")
    Observable<BasicPagedListResult<Earnings>> getEarningsRecord(@Query("pageNo") int pageNo);

    //提现
    @POST("user/withdraw/add")
    Observable<BasicResult> withdraw(@Query("password") String password, @Query("withdrawAmount") String amount, @Query("id") String id);

    //获取物流信息
    @GET("shop/order/logistics/get")
    Observable<BasicResult<Logistics>> getLogistics(@Query("orderId") String orderId, @Query("logisticsNumber") String logisticsNumber, @Query("logisticsCompanyCode") String logisticsCompanyCode);

    //收益查询
    @GET("user/recommendProfit/get")
    Observable<BasicPagedListResult<RecommendEarnings>> getRecommendEarnings(@Query("pageNo") int pageNo);

    //获得推荐的用户
    @GET("user/recommendProfit/user/get")
    Observable<BasicListResult<RecommendUserOrMch>> getRecommendUser();

    //获得推荐的商户
    @GET("user/recommendProfit/mch/get")
    Observable<BasicListResult<RecommendUserOrMch>> getRecommendMch();

    //商户支付（余额支付）
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("pay/mch/balance")
    Observable<BasicResult> balancePay(@Field("mchCode") String mchCode, @Field("tranAmount") String tranAmount, @Field("password") String password);

    //商户支付（微信支付）
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("pay/mch/wxpay")
    Observable<BasicResult<HashMap<String, String>>> wechatPay(@Field("mchCode") String mchCode, @Field("tranAmount") String tranAmount, @Field("password") String password);

    //商户支付（支付宝支付）
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("pay/mch/alipay")
    Observable<BasicResult<HashMap<String, String>>> apipay(@Field("mchCode") String mchCode, @Field("tranAmount") String tranAmount, @Field("password") String password);

    //商户支付（现金支付）
    @POST("pay/mch/cash")
    Observable<BasicResult> cashPay(@Query("mchCode") String mchCode, @Query("tranAmount") String tranAmount);

    //推荐水单查询
    @GET("find/recommend/profit/get")
    Observable<BasicResult<DiscoverRecommendEarnings>> getDiscoverRecommandEarnings(@Query("pageNo") int pageNo);

    //发现提现记录查询
    @GET("find/withdraw/get")
    Observable<BasicPagedListResult<WithdrawRecord>> getDiscoverWithdrawRecord(@Query("pageNo") int pageNo);

    //查询发现提现费率
    @GET("find/withdrawFee/get")
    Observable<BasicResult<Float>> getWithdrawFee();

    //发现提现申请
    @POST("find/withdraw/add")
    Observable<BasicResult> discoverWithdraw(@Query("password") String password, @Query("withdrawAmount") String amount, @Query("bankcardId") String bankId);

    //获取商品列表
    @GET("find/goods/get")
    Observable<BasicPagedListResult<MallCommodity>> getDiscoverCommodity(@Query("pageNo") int page);

    //查询商品详情
    @GET("find/goods/detail/get")
    Observable<BasicResult<MallCommodity>> getDiscoverCommodityDetail(@Query("id") String id);

    //获取当前商品的佣金用户
    @GET("find/commissionUser/get")
    Observable<BasicResult<CommissionUser>> getCommissionUser(@Query("goodsId") String goodsId);

    //获取二维码链接
    @GET("find/recommendURL/get")
    Observable<BasicResult<String>> getDiscoverQRCodeUrl(@Query("goodsId") String goodsId);

    //查询发现购买记录
    @GET("find/order/get")
    Observable<BasicPagedListResult<DiscoverBuyRecord>> getBuyRecord(@Query("pageNo") int page);

    //发现商品支付（支付宝支付）
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("pay/find/alipay")
    Observable<BasicResult<HashMap<String, String>>> discoveryAlipay(@Field("addrId") String addrId, @Field("goodsId") String goodsId, @Field("price") String price, @Field("quantity") String quantity, @Field("freight") String freight, @Field("tranAmount") String tranAmount, @Field("message") String message, @Field("sign") String sign);

    //发现商品支付（微信支付）
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("pay/find/wxpay")
    Observable<BasicResult<HashMap<String, String>>> discoveryWechatPay(@Field("addrId") String addrId, @Field("goodsId") String goodsId, @Field("price") String price, @Field("quantity") String quantity, @Field("freight") String freight, @Field("tranAmount") String tranAmount, @Field("message") String message, @Field("sign") String sign);

    //绑定银行卡列表
    @GET("user/withdraw/bindBankcard/get")
    Observable<BasicListResult<BankCard>> getBindBankCards();

    //增加银行卡
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("user/withdraw/bindBankcard/add")
    Observable<BasicResult> addBankCard(@Field("bankId") String bankId, @Field("bankAccount") String bankAccount,
                                        @Field("realName") String realName, @Field("bankPhone") String bankPhone,
                                        @Field("bankAccountPro") String bankAccountPro, @Field("identity") String identity,
                                        @Field("bankBranch") String bankBranch, @Field("bankPoint") String bankPoint,
                                        @Field("bankPointBranch") String bankPointBranch, @Field("bankBranchNo") String bankBranchNo);

    // 联通行列表
    @POST("user/banks/get")
    Observable<BasicListResult<Bank>> getBanks();

    //获取支行信息
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("user/withdraw/bindBankcard/getBankPoint")
    Observable<BasicResult<BankPoint>> getBankPoint(@Field("bank") String bank, @Field("province") String province, @Field("point") String point);

    //删除银行卡
    @POST("user/withdraw/bindBankcard/delete")
    Observable<BasicResult> deleteBankCard(@Query("id") String bankId);

    //修改银行卡
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("user/withdraw/bindBankcard/update")
    Observable<BasicResult> modifyBankCard(@Field("id") String id, @Field("bankId") String bankId, @Field("bankAccount") String bankAccount,
                                           @Field("realName") String realName, @Field("bankPhone") String bankPhone,
                                           @Field("bankAccountPro") String bankAccountPro, @Field("identity") String identity,
                                           @Field("bankBranch") String bankBranch, @Field("bankPoint") String bankPoint,
                                           @Field("bankPointBranch") String bankPointBranch, @Field("bankBranchNo") String bankBranchNo);

    //用户退出登录
    @POST("user/loginOut")
    Observable<BasicResult> loginOut();

    //身份证与实名制认证
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("user/verifyIdcard")
    Observable<BasicResult> idAndNameVerify(@Field("idcardName") String idcardName, @Field("cardNo") String cardNo);

    //身份证与实名制认证
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("user/verifyIdcardReq")
    Observable<BasicResult> idAndNameVerify(@Field("idcardName") String idcardName, @Field("cardNo") String cardNo, @Field("idPhoto") String idPhoto);
}
