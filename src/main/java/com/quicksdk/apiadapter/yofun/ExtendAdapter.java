/*
 * Handles QuickSDK's extended function calls for this channel. Function 105 reports real-name and
 * age status, and function 120 replaces the QuickSDK splash with the channel splash. The adult
 * flag and age come from the two setters, and the QuickSDK splash activity is stored by function
 * 120. ChannelSplashAcitivity later uses that stored activity through closeQkSplash and
 * jumpToMainActivity, so function 120 must run before either of them.
 */
package com.quicksdk.apiadapter.yofun;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.apiadapter.IExtendAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAdapter implements IExtendAdapter {

    /**
     * Because this is true, isFunctionSupported reports false for every function except 105 and
     * 120.
     */
    private static final boolean REAL_NAME_REGISTER = true;
    /**
     * Copied when the singleton is built; if that happens before
     * ActivityAdapter.onApplicationInit, logging here uses an empty tag.
     */
    private String TAG = ActivityAdapter.tag;

    /**
     * False until setAdultChannel is called; reported as the realName field.
     */
    private boolean adultChannel;

    public void setAdultChannel(boolean isAdult) {
        adultChannel = isAdult;
        Log.d(TAG,"adultChannel=======" + isAdult);
    }

    public void setAgeChannel(int age) {
        ageChannel = age;
        Log.d(TAG,"ageChannel=======" + age);
    }

    /**
     * 0 until setAgeChannel is called, and 0 is reported to user info as under 18.
     */
    private int ageChannel;

    @Override
    public String callFunction(Activity activity, int funcType) {
        Log.d(TAG, "callFunction&&&&&&&&&&&&&&&&you use funcType===" + funcType);
        // Any other function type does nothing and still returns an empty string.
        if (funcType==105){
            getVerifiedInfo(activity,null);
        } else if (funcType==120){
            // Throws ClassCastException unless the caller is a QuickSdkSplashActivity; the
            // reference is kept so the channel splash can later resume or close it.
            splashActivity = (QuickSdkSplashActivity) activity;
            Intent intent = new Intent(splashActivity,ChannelSplashAcitivity.class);
            splashActivity.startActivity(intent);

        }
        return "";
    }

    private QuickSdkSplashActivity splashActivity;

    public void closeQkSplash(){
        if (splashActivity!=null){
            splashActivity.finish();
        }
    }

    /**
     * Throws NullPointerException if function 120 has not stored a splash activity yet.
     */
    public void jumpToMainActivity() {
        Log.d(TAG, "jumpToMainActivity: "+splashActivity.toString());
        splashActivity.startSplash();
    }

    private static class AdapterHolder {
        private static ExtendAdapter adapter = new ExtendAdapter();
    }

    public static ExtendAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    /**
     * Builds a JSON object with uid, age, realName, resumeGame and other, and hands it to the
     * callback if there is one. It then writes the real-name and age flags into the current user
     * info and passes that user info to plugin call 10086.
     */
    private void getVerifiedInfo(Activity activity, BaseCallBack callback) {
        // 进入实名制
        Log.d(TAG, "UserAdapter.getInstance().getUserInfo(activity)========="+UserAdapter.getInstance().getUserInfo(activity));
        // With no logged-in user nothing is reported, and the callback is never invoked.
        if (UserAdapter.getInstance().getUserInfo(activity)==null){
            return;
        }
        JSONObject jsonObject = new JSONObject();
        boolean realNamePass = adultChannel;
        int age = ageChannel;
        // A JSONException is swallowed, so a partly filled object still goes to the callback.
        try {
            jsonObject.put("uid", UserAdapter.getInstance().getUserInfo(activity).getUID());
            jsonObject.put("age", age);
            jsonObject.put("realName", realNamePass);
            jsonObject.put("resumeGame", true);
            jsonObject.put("other", "");
        } catch (JSONException e) {

        }
        Log.d(TAG, jsonObject.toString());
        if (callback != null) {
            callback.onSuccess(jsonObject);
        }

        UserAdapter.getInstance().getUserInfo(activity).setRealName(realNamePass ? "1" : "0");
        // Age is collapsed to two values: for example 20 becomes "18", while 17 or the default 0
        // becomes "0".
        UserAdapter.getInstance().getUserInfo(activity).setAge(age>=18 ? "18" : "0");
        Extend.getInstance()
                .callPlugin(activity,
                        10086,
                        UserAdapter.getInstance().getUserInfo(activity));
    }

    @Override
    public boolean isFunctionSupported(int funcType) {
        if (funcType == 105 || funcType == 120) {
            return true;
        }

        // For example, 105 returns true, and 200 returns false.
        return !REAL_NAME_REGISTER;
    }

    @Override
    public void callFunctionWithParams(Activity activity, int funcType, Object... params) {
        Log.d(TAG, "callFunctionWithParams&&&&&&&&&&&&&&&&you use funcType===" + funcType);
        // Only 105 is acted on here, and the params are ignored; function 120 is handled only by
        // callFunction.
        if (funcType==105){
            getVerifiedInfo(activity,null);
        }
    }

    @Override
    public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack baseCallBack, Object... params) {
        Log.d(TAG, "callFunctionWithParamsCallBack&&&&&&&&&&&&&&&&you use funcType===" + funcType);
        // The callback receives the JSON result only if a user is logged in.
        if (funcType==105){
            getVerifiedInfo(activity,baseCallBack);
        }
    }
}
