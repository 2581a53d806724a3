/*
 * Carries channel and hub identity values, such as the channel name, its configuration map, the
 * token, user ids, app id and device id. Its plain setters and getters allow any value, including
 * null. The constants give preference keys built from one shared prefix. They also give NAME and
 * VERSION, read from BuildInfo once when the class initializes. copy returns a new ApiInfo that
 * starts with the same field values.
 */
package com.netease.yofun.external.data;

import core.BuildInfo;

import java.util.Map;

public class ApiInfo {
  public static final String SP_FILE_CONFIG = "netease_yofun_s_config";
  /**
   * Each key is the file prefix plus a suffix, so SP_CONFIG_LOGIN is
   * "netease_yofun_s_config_login".
   */
  public static final String SP_CONFIG_LOGIN = SP_FILE_CONFIG + "_login";
  public static final String SP_CONFIG_PAY = SP_FILE_CONFIG + "_pay";
  public static final String SP_CONFIG_SIGN = SP_FILE_CONFIG + "_sign";
  public static final String SP_CONFIG_APP_ID = SP_FILE_CONFIG + "_app_id";
  public static final String SP_CONFIG_APP_KEY = SP_FILE_CONFIG + "_app_key";
  /**
   * Read once at class initialization, so later changes inside BuildInfo are not reflected here.
   */
  public static final String NAME = BuildInfo.getName();
  public static final String VERSION = BuildInfo.getVersion();

  private String channel;
  private Map<String, String> channelConfig;
  private String channelToken;
  private String channelUid;
  private String channelVersion;
  private String hubAppId;
  private String hubDeviceId;
  private String hubUid;

  /**
   * Strings are immutable, so sharing them is harmless. The channelConfig map is the same object
   * in both instances, so a put on one map is seen by the other. Calling setChannelConfig on
   * either instance replaces only that instance's reference.
   */
  public ApiInfo copy() {
    ApiInfo copy = new ApiInfo();
    copy.setChannel(channel);
    copy.setChannelConfig(channelConfig);
    copy.setChannelToken(channelToken);
    copy.setChannelUid(channelUid);
    copy.setChannelVersion(channelVersion);
    copy.setHubAppId(hubAppId);
    copy.setHubDeviceId(hubDeviceId);
    copy.setHubUid(hubUid);
    return copy;
  }

  public String getChannel() {
    return channel;
  }

  public Map<String, String> getChannelConfig() {
    return channelConfig;
  }

  public String getChannelToken() {
    return channelToken;
  }

  public String getChannelUid() {
    return channelUid;
  }

  public String getChannelVersion() {
    return channelVersion;
  }

  public String getHubAppId() {
    return hubAppId;
  }

  public String getHubDeviceId() {
    return hubDeviceId;
  }

  public String getHubUid() {
    return hubUid;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public void setChannelConfig(Map<String, String> channelConfig) {
    this.channelConfig = channelConfig;
  }

  public void setChannelToken(String channelToken) {
    this.channelToken = channelToken;
  }

  public void setChannelUid(String channelUid) {
    this.channelUid = channelUid;
  }

  public void setChannelVersion(String channelVersion) {
    this.channelVersion = channelVersion;
  }

  public void setHubAppId(String hubAppId) {
    this.hubAppId = hubAppId;
  }

  public void setHubDeviceId(String hubDeviceId) {
    this.hubDeviceId = hubDeviceId;
  }

  public void setHubUid(String hubUid) {
    this.hubUid = hubUid;
  }
}
