/*
 * Holds the logged-in user's profile, balances and flags as one cached instance backed by the
 * app's base database, and lets it pass between Android components as a Parcelable. save replaces
 * any stored row with this object and sets the static cache, get loads the first stored row only
 * when the cache is empty, and deleteUser clears both, so hasUserLogined is true while either
 * still holds a user. Fields marked @Ignore are left out of the database mapping and are filled
 * only through setters or a Parcel, so their getters substitute an empty bean or zero when they
 * are null. writeToParcel and the Parcel constructor must handle the same fields in exactly the
 * same order and with the same types.
 */
package com.norberex.ly.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Ignore;
import com.dalvanix.framework.context.GeneralApplication;
import com.norberex.ly.mvp.model.CouponBalancePayModel.UnreadMsgCountVoBean;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 封装登录用户信息
 */
public class User implements Parcelable {

    public String id;
    public double totalConsumeAmount;
    public double aviableBalance;// 融通权金额
    public double totalExpectAmount;
    public double waitJoinAmount;// 待加入金额
    public String nickName;
    /**
     * New instances start with an empty string here, but the Parcel constructor replaces it with
     * whatever was written, which can be null.
     */
    public String avatar = "";
    public String token;
    public int bindingFlag;// 返回0表示没有绑定银行卡；返回
    // 1表示已经绑定银行卡

    public String bankAccount;
    public String bankAccountRealName;
    public int integral;
    public int grade;
    public String phone;
    /**
     * Excluded from the database mapping, so after get loads a row from the database this is null
     * until a setter or Parcel fills it; getUnreadMsgCountVo covers that case.
     */
    @Ignore
    public UnreadMsgCountVoBean unreadMsgCountVo;
    public int identityFlag;
    public int notConsumeDays;

    // 地址
    public String city;
    public String province;
    public String zone;

    // 实名
    public String idcardName;
    public String idcard;
    public int idVerifyReqFlag;

    // vip消费额
    public double consumeBalance;
    // 上次返利金额
    public double lastRebateBalance;
    // 上次贡献金额
    public double lastRebateConsumeBalance;

    // 设置支付密码
    public String payPassword;
    public int payPwdFlag;

    private String vipLevel;
    private String vipRate;
    private int currentTotalAmount;
    private int nextLevelAmount;

    @Ignore
    private BigDecimal otherBalance;// 他类场融通权金额
    @Ignore
    private BigDecimal otherConsumeAmount;// 他类场消费额
    @Ignore
    private BigDecimal otherExpectAmount;// 他类场备付金金额
    @Ignore
    private BigDecimal lyuExpectAmount;// 乐友钱包备付金
    private String jfAmount;//积分总额

    @Ignore
    public static User instance;

    /**
     * Needed explicitly because declaring the Parcel constructor removes Java's implicit
     * no-argument constructor.
     */
    public User() {

    }

    /**
     * Deleting every stored User first keeps the table at no more than one row, which get depends
     * on when it takes row 0; the cache is set only after both database calls, and returning this
     * allows chaining.
     */
    public User save() {
        GeneralApplication.instance.getBaseDatabase().deleteAll(User.class);
        GeneralApplication.instance.getBaseDatabase().save(this);

        instance = this;
        return this;
    }

    /**
     * Returns the cached user when present; otherwise it queries all rows and caches the first
     * one. If the query returns null or an empty list, it returns null, and the next call queries
     * the database again.
     */
    public static final User get() {
        if (instance == null) {
            ArrayList<User> us = GeneralApplication.instance.getBaseDatabase()
                    .query(User.class);

            if (us != null && !us.isEmpty()) {
                instance = us.get(0);
            }
        }
        return instance;
    }

    /**
     * True when a user is cached or can be loaded from the database; calling this may trigger that
     * load.
     */
    public static final boolean hasUserLogined() {
        return get() != null;
    }

    /**
     * Both steps are needed: clearing only the cache would let the next get reload the stored row,
     * and clearing only the table would leave get returning the cached user.
     */
    public static final void deleteUser() {
        GeneralApplication.instance.getBaseDatabase().deleteAll(User.class);
        instance = null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getTotalConsumeAmount() {
        return totalConsumeAmount;
    }

    public void setTotalConsumeAmount(double totalConsumeAmount) {
        this.totalConsumeAmount = totalConsumeAmount;
    }

    public double getAviableBalance() {
        return aviableBalance;
    }

    public void setAviableBalance(double aviableBalance) {
        this.aviableBalance = aviableBalance;
    }

    public double getTotalExpectAmount() {
        return totalExpectAmount;
    }

    public void setTotalExpectAmount(double totalExpectAmount) {
        this.totalExpectAmount = totalExpectAmount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Only the exact value 1 counts as bound; 0 and any other code read as false, while
     * getBindingFlag returns the raw int.
     */
    public boolean isBindingFlag() {
        return bindingFlag == 1;
    }

    public void setBindingFlag(int bindingFlag) {
        this.bindingFlag = bindingFlag;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getBankAccountRealName() {
        return bankAccountRealName;
    }

    public void setBankAccountRealName(String bankAccountRealName) {
        this.bankAccountRealName = bankAccountRealName;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIdentityFlag() {
        return identityFlag;
    }

    public void setIdentityFlag(int identityFlag) {
        this.identityFlag = identityFlag;
    }

    /**
     * The new bean is stored back in the field, so repeated calls return the same object and
     * changes made to it stick.
     */
    public UnreadMsgCountVoBean getUnreadMsgCountVo() {
        if (unreadMsgCountVo == null) {
            unreadMsgCountVo = new UnreadMsgCountVoBean();
        }
        return unreadMsgCountVo;
    }

    public void setUnreadMsgCountVo(UnreadMsgCountVoBean unreadMsgCountVo) {
        this.unreadMsgCountVo = unreadMsgCountVo;
    }

    public int getNotConsumeDays() {
        return notConsumeDays;
    }

    public void setNotConsumeDays(int notConsumeDays) {
        this.notConsumeDays = notConsumeDays;
    }

    /**
     * Derives a level from integral alone and ignores the grade field: 0 or below gives 0, 1 to
     * 999 gives 1, 1000 to 4999 gives 2, 5000 to 9999 gives 3, and from 10000 each band doubles
     * its upper bound up to 160000, which gives 8. For example, 4999 gives 2, 20000 gives 5 and
     * 160000 gives 8.
     */
    public int getVipGrade() {
        int grade = 1;
        if (integral <= 0) {
            grade = 0;
        } else {
            if (integral >= 0 && integral < 1000) {
                grade = 1;
            } else if (integral >= 1000 && integral < 5000) {
                grade = 2;
            } else if (integral >= 5000 && integral < 10000) {
                grade = 3;
            } else if (integral >= 10000 && integral < 20000) {
                grade = 4;
            } else if (integral >= 20000 && integral < 40000) {
                grade = 5;
            } else if (integral >= 40000 && integral < 80000) {
                grade = 6;
            } else if (integral >= 80000 && integral < 160000) {
                grade = 7;
            } else {
                grade = 8;
            }
        }
        return grade;
    }

    public double getWaitJoinAmount() {
        return waitJoinAmount;
    }

    public void setWaitJoinAmount(double waitJoinAmount) {
        this.waitJoinAmount = waitJoinAmount;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getIdcardName() {
        return idcardName;
    }

    public void setIdcardName(String idcardName) {
        this.idcardName = idcardName;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public int getIdVerifyReqFlag() {
        return idVerifyReqFlag;
    }

    public void setIdVerifyReqFlag(int idVerifyReqFlag) {
        this.idVerifyReqFlag = idVerifyReqFlag;
    }

    public double getConsumeBalance() {
        return consumeBalance;
    }

    /**
     * Overload taking a float, which is widened to double on assignment, so 0.1f is stored as
     * about 0.10000000149; a float argument picks this overload rather than the double one.
     */
    public void setConsumeBalance(float consumeBalance) {
        this.consumeBalance = consumeBalance;
    }

    public int getBindingFlag() {
        return bindingFlag;
    }

    public double getLastRebateBalance() {
        return lastRebateBalance;
    }

    public void setLastRebateBalance(double lastRebateBalance) {
        this.lastRebateBalance = lastRebateBalance;
    }

    public double getLastRebateConsumeBalance() {
        return lastRebateConsumeBalance;
    }

    public void setLastRebateConsumeBalance(double lastRebateConsumeBalance) {
        this.lastRebateConsumeBalance = lastRebateConsumeBalance;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public int getPayPwdFlag() {
        return payPwdFlag;
    }

    public void setPayPwdFlag(int payPwdFlag) {
        this.payPwdFlag = payPwdFlag;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipRate() {
        return vipRate;
    }

    public void setVipRate(String vipRate) {
        this.vipRate = vipRate;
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

    /**
     * Overload taking a double, chosen for double arguments; it stores the value unchanged.
     */
    public void setConsumeBalance(double consumeBalance) {
        this.consumeBalance = consumeBalance;
    }

    /**
     * The zero value is written back to the field, so later calls return the same instance instead
     * of building a new one each time.
     */
    public BigDecimal getOtherBalance() {
        if (otherBalance == null) {
            otherBalance=new BigDecimal("0");
        }
        return otherBalance;
    }

    public void setOtherBalance(BigDecimal otherBalance) {
        this.otherBalance = otherBalance;
    }

    /**
     * Same lazy zero default as getOtherBalance, for a field that is null after a database load
     * because it is ignored there.
     */
    public BigDecimal getOtherConsumeAmount() {
        if (otherConsumeAmount == null) {
            otherConsumeAmount=new BigDecimal("0");
        }
        return otherConsumeAmount;
    }

    public void setOtherConsumeAmount(BigDecimal otherConsumeAmount) {
        this.otherConsumeAmount = otherConsumeAmount;
    }

    /**
     * Same lazy zero default; a caller that adds to the result must set the sum back, because
     * BigDecimal arithmetic returns new objects.
     */
    public BigDecimal getOtherExpectAmount() {
        if (otherExpectAmount == null) {
            otherExpectAmount=new BigDecimal("0");
        }
        return otherExpectAmount;
    }

    public void setOtherExpectAmount(BigDecimal otherExpectAmount) {
        this.otherExpectAmount = otherExpectAmount;
    }

    /**
     * Same lazy zero default as the other ignored BigDecimal fields.
     */
    public BigDecimal getLyuExpectAmount() {
        if (lyuExpectAmount == null) {
            lyuExpectAmount=new BigDecimal("0");
        }
        return lyuExpectAmount;
    }

    public void setLyuExpectAmount(BigDecimal lyuExpectAmount) {
        this.lyuExpectAmount = lyuExpectAmount;
    }

    /**
     * jfAmount is stored in the database, unlike the BigDecimal fields, but it can still be null;
     * it then becomes the text "0.00" and is kept in the field.
     */
    public String getJfAmount() {
        if (jfAmount == null) {
            jfAmount = "0.00";
        }
        return jfAmount;
    }

    public void setJfAmount(String jfAmount) {
        this.jfAmount = jfAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeDouble(this.totalConsumeAmount);
        dest.writeDouble(this.aviableBalance);
        dest.writeDouble(this.totalExpectAmount);
        dest.writeDouble(this.waitJoinAmount);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeString(this.token);
        dest.writeInt(this.bindingFlag);
        dest.writeString(this.bankAccount);
        dest.writeString(this.bankAccountRealName);
        dest.writeInt(this.integral);
        dest.writeInt(this.grade);
        dest.writeString(this.phone);
        // writeSerializable requires UnreadMsgCountVoBean to implement Serializable for this to
        // compile; the same call is used for the BigDecimal fields below.
        dest.writeSerializable(this.unreadMsgCountVo);
        dest.writeInt(this.identityFlag);
        dest.writeInt(this.notConsumeDays);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.zone);
        dest.writeString(this.idcardName);
        dest.writeString(this.idcard);
        dest.writeInt(this.idVerifyReqFlag);
        dest.writeDouble(this.consumeBalance);
        dest.writeDouble(this.lastRebateBalance);
        dest.writeDouble(this.lastRebateConsumeBalance);
        dest.writeString(this.payPassword);
        dest.writeInt(this.payPwdFlag);
        dest.writeString(this.vipLevel);
        dest.writeString(this.vipRate);
        dest.writeInt(this.currentTotalAmount);
        dest.writeInt(this.nextLevelAmount);
        // The four BigDecimal fields go through Java serialization and are written raw, not
        // through their getters, so a null is passed on as null.
        dest.writeSerializable(this.otherBalance);
        dest.writeSerializable(this.otherConsumeAmount);
        dest.writeSerializable(this.otherExpectAmount);
        dest.writeSerializable(this.lyuExpectAmount);
        dest.writeString(this.jfAmount);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the casts on readSerializable
     * results must match the types that were written.
     */
    protected User(Parcel in) {
        this.id = in.readString();
        this.totalConsumeAmount = in.readDouble();
        this.aviableBalance = in.readDouble();
        this.totalExpectAmount = in.readDouble();
        this.waitJoinAmount = in.readDouble();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.token = in.readString();
        this.bindingFlag = in.readInt();
        this.bankAccount = in.readString();
        this.bankAccountRealName = in.readString();
        this.integral = in.readInt();
        this.grade = in.readInt();
        this.phone = in.readString();
        this.unreadMsgCountVo = (UnreadMsgCountVoBean) in.readSerializable();
        this.identityFlag = in.readInt();
        this.notConsumeDays = in.readInt();
        this.city = in.readString();
        this.province = in.readString();
        this.zone = in.readString();
        this.idcardName = in.readString();
        this.idcard = in.readString();
        this.idVerifyReqFlag = in.readInt();
        this.consumeBalance = in.readDouble();
        this.lastRebateBalance = in.readDouble();
        this.lastRebateConsumeBalance = in.readDouble();
        this.payPassword = in.readString();
        this.payPwdFlag = in.readInt();
        this.vipLevel = in.readString();
        this.vipRate = in.readString();
        this.currentTotalAmount = in.readInt();
        this.nextLevelAmount = in.readInt();
        this.otherBalance = (BigDecimal) in.readSerializable();
        this.otherConsumeAmount = (BigDecimal) in.readSerializable();
        this.otherExpectAmount = (BigDecimal) in.readSerializable();
        this.lyuExpectAmount = (BigDecimal) in.readSerializable();
        this.jfAmount = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild a User from a Parcel through the protected
     * constructor, and newArray to build typed arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
