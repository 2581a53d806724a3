/*
 * Holds the feature switches the server returns for the client, as seven string fields that each
 * start at "0" and keep that value unless a deserializer or one of the setters assigns another.
 * Each field is marked @Expose and mapped through @SerializedName to a snake_case JSON key. It
 * inherits whatever fields the base Response type defines, and it is read only through plain
 * getters and setters.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

public class ClientFeatureResponse extends Response {

    /**
     * The JSON key, not the field name, ties each field to the payload, so renaming a field leaves
     * the wire format unchanged while editing the annotation string breaks the mapping.
     */
    @Expose
    @SerializedName("disable_login_close")
    private String disableLoginClose = "0";

    @Expose
    @SerializedName("disable_switch_account")
    private String disableSwitchAccount = "0";

    @Expose
    @SerializedName("disable_lifecycle_view")
    private String disableLifecycleView = "0";

    @Expose
    @SerializedName("disable_id_registration")
    private String disableIdRegistration = "0";

    /**
     * The key carries a v2 suffix, so a payload that sends only the unsuffixed key leaves this
     * field at "0".
     */
    @Expose
    @SerializedName("disable_webview_preload_v2")
    private String disableWebviewPreloadV2 = "0";

    @Expose
    @SerializedName("disable_game_webview_reuse")
    private String disableGameWebviewReuse = "0";

    @Expose
    @SerializedName("enable_shared_library")
    private String enableSharedLibrary = "0";


    /**
     * Accessors return the stored string unchanged, so callers must compare it themselves, for
     * example against "0".
     */
    public String getDisableGameWebviewReuse() {
        return disableGameWebviewReuse;
    }

    public void setDisableGameWebviewReuse(String disableGameWebviewReuse) {
        this.disableGameWebviewReuse = disableGameWebviewReuse;
    }

    public String getDisableIdRegistration() {
        return disableIdRegistration;
    }

    public String getDisableLifecycleView() {
        return disableLifecycleView;
    }

    public String getDisableLoginClose() {
        return disableLoginClose;
    }

    public String getDisableSwitchAccount() {
        return disableSwitchAccount;
    }

    public String getDisableWebviewPreloadV2() {
        return disableWebviewPreloadV2;
    }

    public void setDisableWebviewPreloadV2(String disableWebviewPreloadV2) {
        this.disableWebviewPreloadV2 = disableWebviewPreloadV2;
    }

    public String getEnableSharedLibrary() {
        return enableSharedLibrary;
    }

    public void setDisableIdRegistration(String disableIdRegistration) {
        this.disableIdRegistration = disableIdRegistration;
    }

    public void setDisableLifecycleView(String disableLifecycleView) {
        this.disableLifecycleView = disableLifecycleView;
    }

    public void setDisableLoginClose(String disableLoginClose) {
        this.disableLoginClose = disableLoginClose;
    }

    public void setDisableSwitchAccount(String disableSwitchAccount) {
        this.disableSwitchAccount = disableSwitchAccount;
    }

    public void setEnableSharedLibrary(String enableSharedLibrary) {
        this.enableSharedLibrary = enableSharedLibrary;
    }
}
