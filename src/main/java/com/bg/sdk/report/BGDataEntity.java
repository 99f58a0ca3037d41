/*
 * Builder-style value object that carries one report from the game: a numeric type, role and
 * server fields, and a free-form extra map. Instances come only from create() and are stamped with
 * their creation time. They are filled through chained setters that each return the same object.
 * The report code routes by type: values above 10 are behaviour events, and the rest are role
 * reports whose null string fields are sent as "".
 */
package com.bg.sdk.report;

import java.util.Map;

public class BGDataEntity {
    /**
     * Types 1 to 3 each select a role report endpoint. The later constants, all above 10, are
     * behaviour events that reportActionLog maps to event names.
     */
    public static final int REPORT_CREATE_ROLE = 1;
    public static final int REPORT_UPDATE_ROLE = 2;
    public static final int REPORT_ENTER_GAME = 3;
    public static final int REPORT_SPLASH_START = 11;
    public static final int REPORT_SPLASH_FINISH = 12;
    public static final int REPORT_LOADING_START = 13;
    public static final int REPORT_LOADING_FINISH = 14;
    public static final int REPORT_LOGIN_PAGE = 15;
    public static final int REPORT_SHOW_LOGIN_VIEW = 26;
    public static final int REPORT_CLOSE_LOGIN_VIEW = 27;

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String originSrverId;
    private String originServerName;
    private String serverZoneId;
    private String serverUniqueId;
    private String roleUniqueId;
    /**
     * Taken when the object is built, not when it is sent, so an event held back until permission
     * handling ends still reports its original time in milliseconds.
     */
    private long dataCreateTime = System.currentTimeMillis();
    private int dataType;//类型：1.创建角色,2.角色升级,3.进入游戏,大于10为行为日志事件

    public int getDataType() {
        return dataType;
    }

    public BGDataEntity setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    /**
     * Entries are copied into role report parameters as strings after the standard fields, so a
     * key such as role_id here replaces the value from setRoleId.
     */
    public BGDataEntity setExt(Map<String, Object> ext) {
        this.ext = ext;
        return this;
    }

    private Map<String, Object> ext;//保留字段

    public long getDataCreateTime() {
        return dataCreateTime;
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static BGDataEntity create() {
        return new BGDataEntity();
    }

    private BGDataEntity() {

    }

    public String getRoleName() {
        return roleName;
    }

    public BGDataEntity setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getOriginSrverId() {
        return originSrverId;
    }

    /**
     * Sent by reportRoleInfo under the key origin_srver_id.
     */
    public BGDataEntity setOriginSrverId(String originSrverId) {
        this.originSrverId = originSrverId;
        return this;
    }

    public String getOriginServerName() {
        return originServerName;
    }

    public BGDataEntity setOriginServerName(String originServerName) {
        this.originServerName = originServerName;
        return this;
    }

    public String getServerZoneId() {
        return serverZoneId;
    }

    public BGDataEntity setServerZoneId(String serverZoneId) {
        this.serverZoneId = serverZoneId;
        return this;
    }

    public String getServerUniqueId() {
        return serverUniqueId;
    }

    public BGDataEntity setServerUniqueId(String serverUniqueId) {
        this.serverUniqueId = serverUniqueId;
        return this;
    }

    public String getRoleUniqueId() {
        return roleUniqueId;
    }

    public BGDataEntity setRoleUniqueId(String roleUniqueId) {
        this.roleUniqueId = roleUniqueId;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public BGDataEntity setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public BGDataEntity setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public BGDataEntity setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public BGDataEntity setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

}
