/*
 * Chainable holder for one role event report. The private constructor leaves create() as the only
 * way to get an instance, and every setter returns this so calls chain. Fields start null, and
 * dataType starts at 0; nothing here checks them.
 */
package com.prisara.union.entity;

import java.util.Map;

/**
 * 游戏角色数据上报实体，链式设置，转换为 {@link com.bg.sdk.report.BGDataEntity} 上报
 * dataType：1.创建角色,2.角色升级,3.进入游戏,大于10为行为日志事件
 */
public class ITXDataEntity {

    /**
     * An int code; when setDataType is never called it stays 0, which matches none of the listed
     * types.
     */
    private int dataType;
    private String roleId;
    private String roleName;
    /**
     * Held as a string, so the level passes through exactly as the game formats it.
     */
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String originSrverId;
    private String originServerName;
    private String serverZoneId;
    private String serverUniqueId;
    private String roleUniqueId;
    /**
     * There is no setter for it, so getExt returns null on any instance built through create() and
     * the setters.
     */
    private Map<String, Object> ext;//保留字段

    private ITXDataEntity() {

    }

    /**
     * Every call returns a new, independent instance; nothing is cached or reused.
     */
    public static ITXDataEntity create() {
        return new ITXDataEntity();
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Chaining example: create().setDataType(1).setRoleId("r1") gets the same object back from
     * both setters and leaves it with type 1 and roleId r1.
     */
    public ITXDataEntity setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public ITXDataEntity setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public ITXDataEntity setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public ITXDataEntity setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public ITXDataEntity setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public ITXDataEntity setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getOriginSrverId() {
        return originSrverId;
    }

    /**
     * Spelling kept as BGDataEntity's, which pairs with the "origin_srver_id" request key.
     */
    public ITXDataEntity setOriginSrverId(String originSrverId) {
        this.originSrverId = originSrverId;
        return this;
    }

    public String getOriginServerName() {
        return originServerName;
    }

    public ITXDataEntity setOriginServerName(String originServerName) {
        this.originServerName = originServerName;
        return this;
    }

    public String getServerZoneId() {
        return serverZoneId;
    }

    public ITXDataEntity setServerZoneId(String serverZoneId) {
        this.serverZoneId = serverZoneId;
        return this;
    }

    public String getServerUniqueId() {
        return serverUniqueId;
    }

    public ITXDataEntity setServerUniqueId(String serverUniqueId) {
        this.serverUniqueId = serverUniqueId;
        return this;
    }

    public String getRoleUniqueId() {
        return roleUniqueId;
    }

    public ITXDataEntity setRoleUniqueId(String roleUniqueId) {
        this.roleUniqueId = roleUniqueId;
        return this;
    }

    public Map<String, Object> getExt() {
        return ext;
    }
}
