/*
 * Chainable order description. create() is the only way to build one, setters return this, and
 * each field has a getter. currency, payFrom, serverUniqueId and roleUniqueId have getters but no
 * setters here, so they keep their starting values: "RMB", "", and null for the two ids.
 */
package com.prisara.union.entity;

/**
 * 支付订单实体，链式设置，转换为 {@link com.bg.sdk.pay.BGOrderInfo} 下单；默认值与 BGOrderInfo 一致
 */
public class ITXOrderEntity {

    /**
     * Starts as "" rather than null, so a caller that never sets it still gets "" from
     * getProductId; productValue, custom and payFrom follow the same rule.
     */
    private String productId = "";
    /**
     * serverId, tradeNo, productName and the role and server fields start null, and nothing in
     * this class checks that they were set.
     */
    private String serverId;
    private String tradeNo;
    private String productName;
    private String productValue = "";
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String currency = "RMB";
    /**
     * Amount in cents as an int: 6.48 yuan is set as 648, and the largest value that fits is
     * 2147483647 cents, about 21.47 million yuan.
     */
    private int money;//单位为分
    private String custom = "";
    private String payFrom = "";
    private String serverName;
    private String originSrverId;
    private String originServerName;
    private String serverZoneId;
    private String serverUniqueId;
    private String roleUniqueId;

    private ITXOrderEntity() {

    }

    /**
     * Each call gives a fresh instance carrying the default values above.
     */
    public static ITXOrderEntity create() {
        return new ITXOrderEntity();
    }

    public String getProductId() {
        return productId;
    }

    public ITXOrderEntity setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public ITXOrderEntity setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public ITXOrderEntity setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public ITXOrderEntity setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductValue() {
        return productValue;
    }

    public ITXOrderEntity setProductValue(String productValue) {
        this.productValue = productValue;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public ITXOrderEntity setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public ITXOrderEntity setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public ITXOrderEntity setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public int getMoney() {
        return money;
    }

    /**
     * Stores the value as given; zero or negative amounts are not rejected here.
     */
    public ITXOrderEntity setMoney(int money) {
        this.money = money;
        return this;
    }

    public String getCustom() {
        return custom;
    }

    /**
     * custom stays "" only until it is set; setCustom(null) replaces it with null.
     */
    public ITXOrderEntity setCustom(String custom) {
        this.custom = custom;
        return this;
    }

    public String getPayFrom() {
        return payFrom;
    }

    public String getServerName() {
        return serverName;
    }

    public ITXOrderEntity setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getOriginSrverId() {
        return originSrverId;
    }

    /**
     * Spelling kept as BGOrderInfo's, which pairs with the "origin_srver_id" request key.
     */
    public ITXOrderEntity setOriginSrverId(String originSrverId) {
        this.originSrverId = originSrverId;
        return this;
    }

    public String getOriginServerName() {
        return originServerName;
    }

    public ITXOrderEntity setOriginServerName(String originServerName) {
        this.originServerName = originServerName;
        return this;
    }

    public String getServerZoneId() {
        return serverZoneId;
    }

    public ITXOrderEntity setServerZoneId(String serverZoneId) {
        this.serverZoneId = serverZoneId;
        return this;
    }

    public String getServerUniqueId() {
        return serverUniqueId;
    }

    public String getRoleUniqueId() {
        return roleUniqueId;
    }
}
