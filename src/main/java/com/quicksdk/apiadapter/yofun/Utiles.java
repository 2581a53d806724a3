/*
 * Static helpers for the adapter: lenient number parsing that returns a given default instead of
 * throwing, and a pass that fills blank fields of a role record. The parsers turn role data
 * strings into numeric event fields. checkRoleInfo changes the given object in place and returns
 * the same reference.
 */
package com.quicksdk.apiadapter.yofun;

import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;

public class Utiles {
    private static final String TAG = ActivityAdapter.tag;

    public static long stringToLong(String number, long defaultValue) {

        try {
            // Long.valueOf throws for null, empty, decimal or out-of-range text, and the catch
            // turns each case into defaultValue. For example, "42" gives 42 and "4.2" gives the
            // default.
            return Long.valueOf(number);
        } catch (Exception e) {
            Log.d(TAG,"stringToLong: " + e.toString());
        }
        return defaultValue;
    }

    public static int stringToInt(String number, int defaultValue) {

        try {
            // Same rule with int range: "3000000000" overflows int, throws, and yields
            // defaultValue.
            return Integer.valueOf(number);
        } catch (Exception e) {
            Log.d(TAG,"stringToLong: " + e.toString());
        }
        return defaultValue;
    }

    public static GameRoleInfo checkRoleInfo(GameRoleInfo gameRoleInfo, String defaultValue) {
        Log.d(TAG,"checkRoleInfo: ");
        // TextUtils.isEmpty is true for both null and "", so either one is replaced by
        // defaultValue. A null gameRoleInfo throws at this first getter.
        if (TextUtils.isEmpty(gameRoleInfo.getServerID())){
            Log.e(TAG,"checkRoleInfo: getServerID is " + gameRoleInfo.getServerID());
            gameRoleInfo.setServerID(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getServerName())){
            Log.e(TAG,"checkRoleInfo: getServerName is " + gameRoleInfo.getServerName());
            gameRoleInfo.setServerName(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameRoleName())){
            Log.e(TAG,"checkRoleInfo: getGameRoleName is " + gameRoleInfo.getGameRoleName());
            gameRoleInfo.setGameRoleName(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameRoleID())){
            Log.e(TAG,"checkRoleInfo: getGameRoleID is " + gameRoleInfo.getGameRoleID());
            gameRoleInfo.setGameRoleID(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameBalance())){
            Log.e(TAG,"checkRoleInfo: getGameBalance is " + gameRoleInfo.getGameBalance());
            gameRoleInfo.setGameBalance(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getVipLevel())){
            Log.e(TAG,"checkRoleInfo: getVipLevel is " + gameRoleInfo.getVipLevel());
            gameRoleInfo.setVipLevel(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameRoleLevel())){
            Log.e(TAG,"checkRoleInfo: getGameRoleLevel is " + gameRoleInfo.getGameRoleLevel());
            gameRoleInfo.setGameUserLevel(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getPartyName())) {
            Log.e(TAG, "checkRoleInfo: getPartyName is " + gameRoleInfo.getPartyName());
            gameRoleInfo.setPartyName(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getRoleCreateTime())) {
            Log.e(TAG, "checkRoleInfo: getRoleCreateTime is " + gameRoleInfo.getRoleCreateTime());
            gameRoleInfo.setRoleCreateTime(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getPartyId())) {
            Log.e(TAG, "checkRoleInfo: getPartyId is " + gameRoleInfo.getPartyId());
            gameRoleInfo.setPartyId(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameRoleGender())) {
            Log.e(TAG, "checkRoleInfo: getGameRoleGender is " + gameRoleInfo.getGameRoleGender());
            gameRoleInfo.setGameRoleGender(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getGameRolePower())) {
            Log.e(TAG, "checkRoleInfo: getGameRolePower is " + gameRoleInfo.getGameRolePower());
            gameRoleInfo.setGameRolePower(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getPartyRoleId())) {
            Log.e(TAG, "checkRoleInfo: getPartyRoleId is " + gameRoleInfo.getPartyRoleId());
            gameRoleInfo.setPartyRoleId(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getPartyRoleName())) {
            Log.e(TAG, "checkRoleInfo: RoleCreateTime is " + gameRoleInfo.getPartyRoleName());
            gameRoleInfo.setPartyRoleName(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getProfession())) {
            Log.e(TAG, "checkRoleInfo: getProfession is " + gameRoleInfo.getProfession());
            gameRoleInfo.setProfession(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getProfessionId())) {
            Log.e(TAG, "checkRoleInfo: getProfessionId is " + gameRoleInfo.getProfessionId());
            gameRoleInfo.setProfessionId(defaultValue);
        }
        if (TextUtils.isEmpty(gameRoleInfo.getFriendlist())) {
            Log.e(TAG, "checkRoleInfo: getFriendlist is " + gameRoleInfo.getFriendlist());
            // Only the friend list ignores defaultValue; it is set to the empty JSON object text
            // "{}".
            gameRoleInfo.setFriendlist("{}");
        }
        // Returns the same object it was given, now holding the filled-in fields.
        return gameRoleInfo;
    }
}
