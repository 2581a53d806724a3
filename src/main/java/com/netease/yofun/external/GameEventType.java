/*
 * The game events a game reports; PackInApiImpl maps each one by name to the SDK type.
 */
package com.netease.yofun.external;

/**
 * 游戏事件类型。
 */
public enum GameEventType {
  LOGIN_SUCCESS,
  ROLE_CREATE_SUCCESS,
  ROLE_UPGRADE,
  ROLE_REPORT
}
