package com.quicksdk.apiadapter.yofun;

import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;

/**
 * Keeps the game's latest role with its blanks filled. The placeholder is not a number, so the
 * numeric fields later fall back to the defaults of Utiles.stringToInt.
 */
public class CheckGameRoleInfo {
    private static final String PLACEHOLDER = "unknown";
    private static GameRoleInfo gameRoleInfo;

    public static void setGameRoleInfo(GameRoleInfo info) {
        if (info == null) {
            // A missing role is only logged; the call that brought it goes on.
            Log.e(ActivityAdapter.tag, "setGameRoleInfo: gameRoleInfo is null");
            return;
        }
        gameRoleInfo = Utiles.checkRoleInfo(info, PLACEHOLDER);
    }
}
