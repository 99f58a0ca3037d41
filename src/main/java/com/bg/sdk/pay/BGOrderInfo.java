/*
 * Carries everything the game supplies about one purchase: product, price, role and server
 * details. Callers build it with create() and chained setters, and BGPayAction copies the fields
 * into request parameters. After a successful order the whole object is written as Gson JSON under
 * the returned order id, so BGOrderManager can read it back and delete it by age. Fields with
 * initializers give defaults a caller gets without setting them, and Gson keeps those defaults
 * when stored JSON lacks the key.
 */
package com.bg.sdk.pay;

public class BGOrderInfo {

    /**
     * Sent as is_vip, "1" when true and "0" otherwise, by order and requestCardList.
     */
    private boolean isVipPay = false;

    private String productId = "";

    private String notifyUrl = "";
    /**
     * Posted under the key server_key, not server_id.
     */
    private String serverId;
    /**
     * The game's own order number, sent as cp_order_id.
     */
    private String tradeNo;
    private String productName;
    private String productValue = "";
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * Defaults to RMB and is sent as currency in every request.
     */
    private String currency = "RMB";
    /**
     * Stamped with System.currentTimeMillis() by BGPayAction.order just before the object is
     * stored; BGOrderManager deletes stored info once now minus this exceeds seven days, so an
     * entry whose stamp stays 0 is removed on the first sweep.
     */
    private Long classCreateTime = 0L;

    /**
     * Sent as its decimal string under money, so 600 becomes "600".
     */
    private int money;

    /**
     * Passed through as custom in order and card-list requests; enjoyGame does not send it.
     */
    private String custom = "";

    /**
     * Only the exact value "1" is forwarded as pay_from; any other value, including the empty
     * default, is sent as "0". BGPayAction calls equals on it, so it must not be set to null.
     */
    private String payFrom = "";

    private String serverName;
    /**
     * Sent under the key origin_srver_id, spelled as here.
     */
    private String originSrverId;
    private String originServerName;
    private String serverZoneId;
    private String serverUniqueId;
    private String roleUniqueId;

    public boolean isVipPay() {
        return isVipPay;
    }

    public BGOrderInfo setVipPay(boolean vipPay) {
        isVipPay = vipPay;
        return this;
    }

    /**
     * Private so callers go through create(); Gson still builds instances by reflection when
     * reading stored JSON.
     */
    private BGOrderInfo() {

    }

    public static BGOrderInfo create() {
        return new BGOrderInfo();
    }

    public String getCustom() {
        return custom;
    }

    public BGOrderInfo setCustom(String custom) {
        this.custom = custom;
        return this;
    }

    public String getOriginSrverId() {
        return originSrverId;
    }

    public BGOrderInfo setOriginSrverId(String originSrverId) {
        this.originSrverId = originSrverId;
        return this;
    }

    public String getOriginServerName() {
        return originServerName;
    }

    public BGOrderInfo setOriginServerName(String originServerName) {
        this.originServerName = originServerName;
        return this;
    }

    public String getServerZoneId() {
        return serverZoneId;
    }

    public BGOrderInfo setServerZoneId(String serverZoneId) {
        this.serverZoneId = serverZoneId;
        return this;
    }

    public String getServerUniqueId() {
        return serverUniqueId;
    }

    public BGOrderInfo setServerUniqueId(String serverUniqueId) {
        this.serverUniqueId = serverUniqueId;
        return this;
    }

    public String getRoleUniqueId() {
        return roleUniqueId;
    }

    public BGOrderInfo setRoleUniqueId(String roleUniqueId) {
        this.roleUniqueId = roleUniqueId;
        return this;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public BGOrderInfo setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public BGOrderInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public Long getClassCreateTime() {
        return classCreateTime;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit in a setter chain.
     */
    public void setClassCreateTime(Long classCreateTime) {
        this.classCreateTime = classCreateTime;
    }

    public int getMoney() {
        return money;
    }

    public BGOrderInfo setMoney(int money) {
        this.money = money;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public BGOrderInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public BGOrderInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public BGOrderInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public BGOrderInfo setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public BGOrderInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public BGOrderInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public BGOrderInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getProductValue() {
        return productValue;
    }

    public BGOrderInfo setProductValue(String productValue) {
        this.productValue = productValue;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public BGOrderInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getPayFrom() {
        return payFrom;
    }

    public BGOrderInfo setPayFrom(String payFrom) {
        this.payFrom = payFrom;
        return this;
    }

}
