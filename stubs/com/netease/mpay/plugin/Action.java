/*
 * Stand-in: the MPay host plugin's action kinds (com.netease.mpay.plugin), as the SDK's bridge
 * reads them. The host plugin is not on this machine; no executor is registered unless a test's
 * own call registers one.
 */
package com.netease.mpay.plugin;

public enum Action {
    PAY
}
