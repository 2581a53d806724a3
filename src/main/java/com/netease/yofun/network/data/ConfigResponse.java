/*
 * Response type that the JSON parser fills from the hub config body: each field marked with Expose
 * and SerializedName takes the value under that key, and the getters only read the fields back.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

import java.util.ArrayList;

/**
 * The game config: app id and key, the package signatures, what is forbidden and the client features.
 */
public class ConfigResponse extends Response {

    @Expose
    @SerializedName("app_id")
    private String appId;

    @Expose
    @SerializedName("app_key")
    private String appKey;

    /**
     * Starts as an empty list, so it stays non-null if the parser leaves it untouched.
     */
    @Expose
    @SerializedName("pkg_sign")
    private ArrayList<String> pkgSign = new ArrayList<>();

    /**
     * Null until the body's forbidden object is read; check it before calling isLogin or
     * isPayment.
     */
    @Expose
    @SerializedName("forbidden")
    private Forbidden forbidden;

    @Expose
    @SerializedName("client_feature")
    private ClientFeatureResponse clientFeature;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public ArrayList<String> getPkgSign() {
        return pkgSign;
    }

    public Forbidden getForbidden() {
        return forbidden;
    }

    public ClientFeatureResponse getClientFeature() {
        return clientFeature;
    }

    /**
     * Nested object of the config; a key missing from the body leaves its flag false.
     */
    public static class Forbidden extends Response {
        @Expose
        @SerializedName("login")
        private boolean login;

        @Expose
        @SerializedName("payment")
        private boolean payment;

        public boolean isLogin() {
            return login;
        }

        public boolean isPayment() {
            return payment;
        }
    }
}
