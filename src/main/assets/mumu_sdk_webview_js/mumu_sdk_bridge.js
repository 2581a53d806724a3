/* Bridge between the SDK's pages and WebViewEx. The lines are joined without line breaks before
   injection, so every statement ends with a semicolon and comments use this form only.
   A command goes to native as alert(JSON {method, arg1, arg2}); the SDK's pages (pay, feedback,
   messages, settings) go as prompt("mumusdk://<command>?<query>"). */
(function () {
    if (window.mumu_sdk && window.mumu_sdk.injected) {
        return;
    }
    var sdk = {};
    sdk.injected = true;
    sdk.config = sdk_config_template;
    sdk.invoke = function (method, arg1, arg2) {
        var message = {method: String(method)};
        if (arg1 !== undefined && arg1 !== null) {
            message.arg1 = typeof arg1 === "string" ? arg1 : JSON.stringify(arg1);
        }
        if (arg2 !== undefined && arg2 !== null) {
            message.arg2 = typeof arg2 === "string" ? arg2 : JSON.stringify(arg2);
        }
        window.alert(JSON.stringify(message));
    };
    var commands = ["changeNavigationTitle", "alert", "closeWindow", "jumpLink", "jumpToMobileChangePage",
        "noMoreDisplay", "onCopy", "onError", "onHandleUri", "onMobileBindRelatedAccount", "onMobileChanged",
        "onPayFinished", "onPayRedirect", "onQRCodeLogin", "onTokenRefresh", "onUrsMobileLogin", "onUserLogin",
        "onUserLogout", "onVerify", "onVerifyRelatedMobile", "openLinkInNativeBrowser", "setBackButton", "toast",
        "userCenter"];
    commands.forEach(function (name) {
        sdk[name] = function (arg1, arg2) {
            sdk.invoke(name, arg1, arg2);
        };
    });
    sdk.prompt = function (command, params) {
        var query = [];
        var key;
        for (key in (params || {})) {
            if (params.hasOwnProperty(key) && params[key] !== undefined && params[key] !== null) {
                query.push(encodeURIComponent(key) + "=" + encodeURIComponent(String(params[key])));
            }
        }
        return window.prompt("mumusdk://" + command + "?" + query.join("&"), "");
    };
    sdk.pay = function (order) {
        return sdk.prompt("pay", order);
    };
    sdk.goToFeedbackPage = function (recordNumber) {
        return sdk.prompt("feedback", {record_number: recordNumber});
    };
    sdk.goToMessagePage = function () {
        return sdk.prompt("message", {});
    };
    sdk.goToSettingPage = function () {
        return sdk.prompt("setting", {});
    };
    window.mumu_sdk = sdk;
    if (typeof window.onMuMuSdkReady === "function") {
        window.onMuMuSdkReady(sdk);
    }
})();
