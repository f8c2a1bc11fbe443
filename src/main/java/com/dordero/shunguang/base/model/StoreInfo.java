/*
 * Serializable data holder for one store's identity, owner, status, QR code, approval details and
 * running totals. Most fields start with a default such as 0, an empty string or "0", so they can
 * be read before any setter runs. storeId, qrcodeUrl, createTime and approveTime start as null and
 * need null checks.
 */
package com.dordero.shunguang.base.model;

import java.io.Serializable;
import java.util.Date;

public class StoreInfo implements Serializable{
    /**
     * No default, unlike ownerId and storeStatus, so getStoreId returns null until setStoreId is
     * called.
     */
    private Integer storeId;
    private Integer ownerId = 0;
    private String storeName = "";
    private Integer storeStatus = 0;
    private String storeAlias = "";
    private String qrcode = "";
    /**
     * Unlike qrcode, which starts as an empty string, this field starts as null.
     */
    private String qrcodeUrl;
    /**
     * Both dates stay null until set, and approveUser starts empty, so an instance that has not
     * been approved shows no approval data.
     */
    private Date createTime = null;
    private Date approveTime = null;
    private String approveUser = "";
    /**
     * The three accumulated totals are held as strings that start at "0", not as numbers, so a
     * caller doing arithmetic must parse them first.
     */
    private String accumulatedProfit = "0";//累计收益
    private String accumulatedPv = "0";//累计浏览量
    private String accumulatedOrder = "0";//累计订单量
    /**
     * Defaults to a fixed non-empty label. It is independent of storeType, so setting one field
     * never updates the other.
     */
    private String storeTypeName = "的顺逛小店";//店铺类型名称
    private String storeCode = "";//店铺编号
    /**
     * Defaults to 0. Any mapping from this number to storeTypeName lies outside this class.
     */
    private Integer storeType = 0;//店铺类型

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public Integer getStoreType() {
        return storeType;
    }

    public void setStoreType(Integer storeType) {
        this.storeType = storeType;
    }

    public String getStoreTypeName() {
        return storeTypeName;
    }

    public void setStoreTypeName(String storeTypeName) {
        this.storeTypeName = storeTypeName;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer value) {
        this.storeId = value;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer value) {
        this.ownerId = value;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String value) {
        this.storeName = value;
    }

    public Integer getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(Integer value) {
        this.storeStatus = value;
    }

    public String getStoreAlias() {
        return storeAlias;
    }

    public void setStoreAlias(String value) {
        this.storeAlias = value;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String value) {
        this.qrcode = value;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String value) {
        this.qrcodeUrl = value;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date value) {
        this.createTime = value;
    }

    public Date getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(Date value) {
        this.approveTime = value;
    }

    public String getApproveUser() {
        return approveUser;
    }

    public void setApproveUser(String value) {
        this.approveUser = value;
    }

    public String getAccumulatedProfit() {
        return accumulatedProfit;
    }

    public void setAccumulatedProfit(String accumulatedProfit) {
        this.accumulatedProfit = accumulatedProfit;
    }

    public String getAccumulatedPv() {
        return accumulatedPv;
    }

    public void setAccumulatedPv(String accumulatedPv) {
        this.accumulatedPv = accumulatedPv;
    }

    public String getAccumulatedOrder() {
        return accumulatedOrder;
    }

    public void setAccumulatedOrder(String accumulatedOrder) {
        this.accumulatedOrder = accumulatedOrder;
    }
}
