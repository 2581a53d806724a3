/*
 * Stand-in: the MPay host plugin's executor (com.netease.mpay.plugin), which the host registers
 * with the SDK to run a pay command and answer on a Callback. The host plugin is not on this
 * machine, so nothing implements it unless a test's own call registers one.
 */
package com.netease.mpay.plugin;

public interface MPayPluginExecutor {
    Action getAction();

    boolean isSupport();

    void execute(String action, Callback callback);
}
