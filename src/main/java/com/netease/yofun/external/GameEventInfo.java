/*
 * Holds one game event report, such as role, server and money figures plus an optional map of
 * extra pairs, for Api.uploadGameEventInfo. The constructor is private, so instances come only
 * from GameEventInfoBuilder.build. That call copies the builder's current values into the new
 * object. It also turns a missing event type into ROLE_REPORT. The class offers getters only, and
 * toString lays every field out one per line for logs.
 */
package com.netease.yofun.external;

import java.util.Map;

public class GameEventInfo {
  private GameEventType eventType;
  private String roleId;
  private String roleName;
  private long roleLevel;
  private String serverId;
  private String serverName;
  private String roleType;
  private String partyName;

  private long powerNum;

  private long gameVipLevel;
  private long gameMoney;
  private Map<String, String> extraData;

  private GameEventInfo(GameEventInfoBuilder builder) {
    // A builder that never had eventType set, or was given null, yields ROLE_REPORT, so
    // getEventType returns null only if that constant is itself null.
    eventType = builder.eventType == null ? GameEventType.ROLE_REPORT : builder.eventType;
    roleId = builder.roleId;
    roleName = builder.roleName;
    roleLevel = builder.roleLevel;
    serverId = builder.serverId;
    serverName = builder.serverName;
    roleType = builder.roleType;
    partyName = builder.partyName;

    powerNum = builder.powerNum;

    gameVipLevel = builder.gameVipLevel;
    gameMoney = builder.gameMoney;
    // Only the map reference is stored, so later changes the caller makes to that map show up in
    // getExtraData and toString.
    extraData = builder.extraData;
  }

  public GameEventType getEventType() {
    return eventType;
  }

  public Map<String, String> getExtraData() {
    return extraData;
  }

  public long getGameMoney() {
    return gameMoney;
  }

  public long getGameVipLevel() {
    return gameVipLevel;
  }

  public String getPartyName() {
    return partyName;
  }

  public long getPowerNum() {
    return powerNum;
  }

  public String getRoleId() {
    return roleId;
  }

  public long getRoleLevel() {
    return roleLevel;
  }

  public String getRoleName() {
    return roleName;
  }

  public String getRoleType() {
    return roleType;
  }

  public String getServerId() {
    return serverId;
  }

  public String getServerName() {
    return serverName;
  }

  /**
   * Each value goes on its own tab-indented line. Extras are written before gameMoney, one line
   * per key with an extra_ prefix: a map {"vip":"3"} gives "extra_vip=3, ", while a null map gives
   * "extra=null, ". The extra lines follow the map's own keySet order.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("GameEventInfo{")
        .append("\n\t eventType=").append(eventType)
        .append(", \n\t roleId=").append(roleId)
        .append(", \n\t roleName=").append(roleName)
        .append(", \n\t roleLevel=").append(roleLevel)
        .append(", \n\t serverId=").append(serverId)
        .append(", \n\t serverName=").append(serverName)
        .append(", \n\t roleType=").append(roleType)
        .append(", \n\t partyName=").append(partyName)
        .append(", \n\t powerNum=").append(powerNum)
        .append(", \n\t gameVipLevel=").append(gameVipLevel)
        .append(", ");

    if (extraData != null) {
      for (String key : extraData.keySet()) {
        sb.append("\n\t extra_").append(key).append("=").append(extraData.get(key)).append(", ");
      }
    } else {
      sb.append("\n\t extra=null, ");
    }

    return sb.append("\n\t gameMoney=").append(gameMoney)
        .append("}")
        .toString();
  }

  /**
   * Gives each field a value that a fresh builder passes to build. The string fields start as
   * empty strings and the numbers start at 0, while eventType and extraData start as null. A
   * getter therefore returns null for a string only when the caller passed null explicitly. The
   * setters return the builder itself, so calls can be chained in any order. A later call to the
   * same setter overwrites the earlier value.
   */
  public static class GameEventInfoBuilder {
    private GameEventType eventType;
    private String roleId = "";
    private String roleName = "";
    private long roleLevel;
    private String serverId = "";
    private String serverName = "";
    private String roleType = "";
    private String partyName = "";

    private long powerNum;

    private long gameVipLevel;
    private long gameMoney;
    private Map<String, String> extraData = null;

    /**
     * Each call makes a new GameEventInfo from the builder's current values, so one builder can
     * produce several reports. However, every report it produces shares the same extra map.
     */
    public GameEventInfo build() {
      return new GameEventInfo(this);
    }

    public GameEventInfoBuilder eventType(GameEventType type) {
      eventType = type;
      return this;
    }

    public GameEventInfoBuilder extra(Map<String, String> extra) {
      extraData = extra;
      return this;
    }

    public GameEventInfoBuilder gameMoney(long money) {
      gameMoney = money;
      return this;
    }

    public GameEventInfoBuilder gameVipLevel(long vipLevel) {
      gameVipLevel = vipLevel;
      return this;
    }

    public GameEventInfoBuilder partyName(String partyName) {
      this.partyName = partyName;
      return this;
    }

    /**
     * The argument is stored as powerNum, the value that getPowerNum returns.
     */
    public GameEventInfoBuilder powerNum(long roleBattleScore) {
      powerNum = roleBattleScore;
      return this;
    }

    public GameEventInfoBuilder roleId(String roleId) {
      this.roleId = roleId;
      return this;
    }

    public GameEventInfoBuilder roleLevel(long roleLevel) {
      this.roleLevel = roleLevel;
      return this;
    }

    public GameEventInfoBuilder roleName(String roleName) {
      this.roleName = roleName;
      return this;
    }

    /**
     * The argument is stored as roleType, the value that getRoleType returns.
     */
    public GameEventInfoBuilder roleType(String roleTypeId) {
      this.roleType = roleTypeId;
      return this;
    }

    public GameEventInfoBuilder serverId(String serverId) {
      this.serverId = serverId;
      return this;
    }

    public GameEventInfoBuilder serverName(String serverName) {
      this.serverName = serverName;
      return this;
    }
  }
}
