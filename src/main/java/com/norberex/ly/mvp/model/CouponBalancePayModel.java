/*
 * Carries one user's account snapshot as a serializable value object: profile and region data,
 * balances and rebate estimates, verification and password flags, VIP and grade data, and a nested
 * bundle of per-status order and message counts. It holds data only: each getter returns its field
 * and each setter overwrites it, with no validation, conversion or cross-field check. Reference
 * fields start as null and numeric fields as zero until set, so a caller cannot tell an absent
 * value from a real zero.
 */
package com.norberex.ly.mvp.model;

import java.io.Serializable;

public class CouponBalancePayModel implements Serializable {
    /**
     * Fixed so a stored or transmitted snapshot still deserializes after compatible field changes;
     * changing it breaks reading older streams.
     */
    private static final long serialVersionUID = 1578559000491380911L;
    /**
     * Both rebate values are kept as text rather than numbers, so callers must parse them and
     * handle null or non-numeric content themselves.
     */
    private String lastRebateBalance;       //上次计算返利的金额
    private String lastRebateConsumeBalance;  //上次统计返利的消费金额
    /**
     * Null until set; the nested bean is stored by reference, so changes made through it show up
     * in this object.
     */
    private UnreadMsgCountVoBean unreadMsgCountVo;  //订单统计数
    /**
     * Profile fields from here to zone are free-form strings; nothing here checks their format or
     * emptiness.
     */
    private String nickName;       //昵称
    private String id;             //id
    private String phone;          //电话
    private String avatar;         //头像
    /**
     * Held as a plain string with no expiry or format check in this class.
     */
    private String token;          //登陆版本号
    private String province;      // 所在省份
    private String city;         // 所在城市
    private String zone;         // 所在区域
    /**
     * The balances and amounts in this block are ints and keep whole numbers only, unlike the
     * double expected-amount fields further down; no field here is derived from another.
     */
    private int consumeBalance;      //消费可用金额
    private int integral;          //积分
    private int otherBalance;  //其他可用余额
    private int totalConsumeAmount;  //累计消费金额
    /**
     * Both tier amounts are stored as given; this class derives nothing from them, such as a
     * remaining difference.
     */
    private int currentTotalAmount; //周期统计额度
    private int nextLevelAmount; //下一档所需额度
    private int aviableBalance; //可用余额
    /**
     * Bank details are two independent strings; setting one leaves the other unchanged.
     */
    private String bankAccount;            //银行账号
    private String bankAccountRealName;            //银行账号真实姓名
    /**
     * Expected amounts mix types: the two double fields allow fractions while lyuExpectAmount is
     * an int, so adding them promotes the int to double, e.g. 12.5 + 3.0 + 4 gives 19.5.
     */
    private double totalExpectAmount;       //预估商铺返利
    private double otherExpectAmount;       //其他返利
    private int lyuExpectAmount;
    private String payPassword; //支付密码
    /**
     * The flag fields are ints, not booleans; the shown code gives no meaning to particular
     * values, and an unset flag reads as 0.
     */
    private int payPwdFlag;      //是否设置了支付密码
    private int bindingFlag; //是否绑定手机
    private int identityFlag; //是否绑定银行卡
    private int idVerifyReqFlag; //实名认证状态
    /**
     * Level appears twice, as vipLevel text and as the int grade; each is set separately and
     * nothing here keeps them consistent.
     */
    private String vipLevel; //等级
    /**
     * An int amount kept apart from the balances above and not counted into any of them here.
     */
    private int waitJoinAmount;             // 待参与金额
    private int grade;                      // 用户等级
    private int vipFlag;                    // VIP标签
    /**
     * idcard and idcardName are separate from bankAccountRealName; no check here ties the identity
     * name to the bank account name.
     */
    private String idcard;
    /**
     * Kept apart from integral; the two are not linked in this class.
     */
    private int jfAmount;
    private String idcardName;
    /**
     * A ratio kept as text, so the caller parses it before any arithmetic.
     */
    private String vipRate;           //爆单倍数比列
    private int notConsumeDays;

    public String getVipRate() {
        return vipRate;
    }

    public void setVipRate(String vipRate) {
        this.vipRate = vipRate;
    }

    public int getIdVerifyReqFlag() {
        return idVerifyReqFlag;
    }

    public void setIdVerifyReqFlag(int idVerifyReqFlag) {
        this.idVerifyReqFlag = idVerifyReqFlag;
    }

    public String getLastRebateBalance() {
        return lastRebateBalance;
    }

    public void setLastRebateBalance(String lastRebateBalance) {
        this.lastRebateBalance = lastRebateBalance;
    }

    public double getTotalExpectAmount() {
        return totalExpectAmount;
    }

    public void setTotalExpectAmount(double totalExpectAmount) {
        this.totalExpectAmount = totalExpectAmount;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLastRebateConsumeBalance() {
        return lastRebateConsumeBalance;
    }

    public void setLastRebateConsumeBalance(String lastRebateConsumeBalance) {
        this.lastRebateConsumeBalance = lastRebateConsumeBalance;
    }

    public int getAviableBalance() {
        return aviableBalance;
    }

    public void setAviableBalance(int aviableBalance) {
        this.aviableBalance = aviableBalance;
    }

    public String getIdcardName() {
        return idcardName;
    }

    public void setIdcardName(String idcardName) {
        this.idcardName = idcardName;
    }

    public int getIdentityFlag() {
        return identityFlag;
    }

    public void setIdentityFlag(int identityFlag) {
        this.identityFlag = identityFlag;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public int getPayPwdFlag() {
        return payPwdFlag;
    }

    public void setPayPwdFlag(int payPwdFlag) {
        this.payPwdFlag = payPwdFlag;
    }

    public int getJfAmount() {
        return jfAmount;
    }

    public void setJfAmount(int jfAmount) {
        this.jfAmount = jfAmount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getNotConsumeDays() {
        return notConsumeDays;
    }

    public void setNotConsumeDays(int notConsumeDays) {
        this.notConsumeDays = notConsumeDays;
    }

    public int getBindingFlag() {
        return bindingFlag;
    }

    public void setBindingFlag(int bindingFlag) {
        this.bindingFlag = bindingFlag;
    }

    public int getOtherBalance() {
        return otherBalance;
    }

    public void setOtherBalance(int otherBalance) {
        this.otherBalance = otherBalance;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getTotalConsumeAmount() {
        return totalConsumeAmount;
    }

    public void setTotalConsumeAmount(int totalConsumeAmount) {
        this.totalConsumeAmount = totalConsumeAmount;
    }

    public String getBankAccountRealName() {
        return bankAccountRealName;
    }

    public void setBankAccountRealName(String bankAccountRealName) {
        this.bankAccountRealName = bankAccountRealName;
    }

    public int getConsumeBalance() {
        return consumeBalance;
    }

    public void setConsumeBalance(int consumeBalance) {
        this.consumeBalance = consumeBalance;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public double getOtherExpectAmount() {
        return otherExpectAmount;
    }

    public void setOtherExpectAmount(double otherExpectAmount) {
        this.otherExpectAmount = otherExpectAmount;
    }

    public int getCurrentTotalAmount() {
        return currentTotalAmount;
    }

    public void setCurrentTotalAmount(int currentTotalAmount) {
        this.currentTotalAmount = currentTotalAmount;
    }

    public int getNextLevelAmount() {
        return nextLevelAmount;
    }

    public void setNextLevelAmount(int nextLevelAmount) {
        this.nextLevelAmount = nextLevelAmount;
    }

    public int getOtherConsumeAmount() {
        return otherConsumeAmount;
    }

    public void setOtherConsumeAmount(int otherConsumeAmount) {
        this.otherConsumeAmount = otherConsumeAmount;
    }

    /**
     * Declared after its accessors; Java does not care about the order of member declarations, so
     * this is an ordinary instance field that defaults to 0.
     */
    private int otherConsumeAmount;

    public UnreadMsgCountVoBean getUnreadMsgCountVo() {
        return unreadMsgCountVo;
    }

    public void setUnreadMsgCountVo(UnreadMsgCountVoBean unreadMsgCountVo) {
        this.unreadMsgCountVo = unreadMsgCountVo;
    }

    public int getLyuExpectAmount() {
        return lyuExpectAmount;
    }

    public void setLyuExpectAmount(int lyuExpectAmount) {
        this.lyuExpectAmount = lyuExpectAmount;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public int getWaitJoinAmount() {
        return waitJoinAmount;
    }

    public void setWaitJoinAmount(int waitJoinAmount) {
        this.waitJoinAmount = waitJoinAmount;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Groups order and message counters; each is an int that defaults to 0 and is set on its own.
     */
    public static class UnreadMsgCountVoBean implements Serializable {

        private int messageCount; //消息
        private int waitDeliverCount;  //待发货
        private int unPayorderCount; //待付款
        private int feedbackCount;  //退货
        private int withdrawCount;  //提现
        private int completeCount;  //完成
        /**
         * The total is stored as given, not summed from the other counts, so it can disagree with
         * them; e.g. 2 awaiting payment and 3 awaiting delivery do not make this 5 unless the
         * sender set it so.
         */
        private int totalWaitCount;  //总待处理
        private int waitConfirmCount;  //待确认

        public int getMessageCount() {
            return messageCount;
        }

        public void setMessageCount(int messageCount) {
            this.messageCount = messageCount;
        }

        public int getWaitDeliverCount() {
            return waitDeliverCount;
        }

        public void setWaitDeliverCount(int waitDeliverCount) {
            this.waitDeliverCount = waitDeliverCount;
        }

        public int getFeedbackCount() {
            return feedbackCount;
        }

        public void setFeedbackCount(int feedbackCount) {
            this.feedbackCount = feedbackCount;
        }

        public int getUnPayorderCount() {
            return unPayorderCount;
        }

        public void setUnPayorderCount(int unPayorderCount) {
            this.unPayorderCount = unPayorderCount;
        }

        public int getWithdrawCount() {
            return withdrawCount;
        }

        public void setWithdrawCount(int withdrawCount) {
            this.withdrawCount = withdrawCount;
        }

        public int getCompleteCount() {
            return completeCount;
        }

        public void setCompleteCount(int completeCount) {
            this.completeCount = completeCount;
        }

        public int getTotalWaitCount() {
            return totalWaitCount;
        }

        public void setTotalWaitCount(int totalWaitCount) {
            this.totalWaitCount = totalWaitCount;
        }

        public int getWaitConfirmCount() {
            return waitConfirmCount;
        }

        public void setWaitConfirmCount(int waitConfirmCount) {
            this.waitConfirmCount = waitConfirmCount;
        }
    }
}
