/*
 * A bean that fastjson fills from the stored user JSON; HaierApplication.getUserInfo hands out a
 * fresh copy on each call. It holds identity, profile, auth and store data. Fields that are absent
 * from the JSON keep their Java defaults: null for objects, 0 for gender, and an empty string for
 * mobile because of its initialiser. Changes made through the setters persist only if the object
 * is serialised again and passed to setUserInfo.
 */
package com.dordero.shunguang.base.model;

/**
 * The logged-in user, stored as JSON. gender: 0 secret, 1 male, 2 female. mobile is "" when no
 * mobile is bound.
 */
public class UserModel {

    private String mid;
    private String userName;
    private String nickName;
    /**
     * Starts as an empty string, so a user whose JSON lacks mobile reads as having none bound, not
     * as null.
     */
    private String mobile = "";
    private String email;
    private String birthday;
    /**
     * A primitive int, so an absent gender reads as 0, the secret value.
     */
    private int gender;
    private String avatarImageFileId;
    /**
     * ApiUtils appends this after the API token in the Authorization header whenever it is not
     * empty.
     */
    private String token;
    private String sessionKey;
    private String sessionValue;
    /**
     * storeId, storeStatus and storeType are boxed and stay null when the JSON lacks them.
     */
    private Integer storeId;
    private String storeName;
    private Integer storeStatus;
    private Integer storeType;
    private String storeCode;
    private String storeTypeName;
    /**
     * The accumulated figures are kept as strings, exactly as received, with no numeric parsing in
     * this class.
     */
    private String accumulatedProfit;
    private String accumulatedPv;
    private String accumulatedOrder;

    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public String getAvatarImageFileId() { return avatarImageFileId; }
    public void setAvatarImageFileId(String avatarImageFileId) { this.avatarImageFileId = avatarImageFileId; }
    /**
     * Read by HaierApplication.getUserToken, which turns a null token into an empty string.
     */
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getSessionKey() { return sessionKey; }
    public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }
    public String getSessionValue() { return sessionValue; }
    public void setSessionValue(String sessionValue) { this.sessionValue = sessionValue; }
    public Integer getStoreId() { return storeId; }
    public void setStoreId(Integer storeId) { this.storeId = storeId; }
    public String getStoreName() { return storeName; }
    public void setStoreName(String storeName) { this.storeName = storeName; }
    public Integer getStoreStatus() { return storeStatus; }
    public void setStoreStatus(Integer storeStatus) { this.storeStatus = storeStatus; }
    public Integer getStoreType() { return storeType; }
    public void setStoreType(Integer storeType) { this.storeType = storeType; }
    public String getStoreCode() { return storeCode; }
    public void setStoreCode(String storeCode) { this.storeCode = storeCode; }
    public String getStoreTypeName() { return storeTypeName; }
    public void setStoreTypeName(String storeTypeName) { this.storeTypeName = storeTypeName; }
    public String getAccumulatedProfit() { return accumulatedProfit; }
    public void setAccumulatedProfit(String accumulatedProfit) { this.accumulatedProfit = accumulatedProfit; }
    public String getAccumulatedPv() { return accumulatedPv; }
    public void setAccumulatedPv(String accumulatedPv) { this.accumulatedPv = accumulatedPv; }
    public String getAccumulatedOrder() { return accumulatedOrder; }
    public void setAccumulatedOrder(String accumulatedOrder) { this.accumulatedOrder = accumulatedOrder; }
}
