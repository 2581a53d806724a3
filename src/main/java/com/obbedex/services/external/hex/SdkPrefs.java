/*
 * Persists small SDK values in one private SharedPreferences file, opened through the application
 * object from MuMuApiImpl. Private typed helpers read with the defaults 0, false and null and
 * write with apply. The public accessors build keys by joining a fixed prefix with a product,
 * user, event, type or login-type value. Web URL savers copy only non-empty URLs from a login
 * response or simple user info, and the getters fall back to a built-in default when nothing is
 * stored. Share-account lists are stored as List.toString text and parsed back by stripping the
 * brackets and splitting on commas.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK存储
 *
 */
public class SdkPrefs
{

    /**
     * Every accessor reads and writes this single file, so renaming it makes all previously stored
     * values unreachable.
     */
    private static final String PREF_FILENAME = "netease_mumu_sdk__shared_preference_storage";
    private static final String PREF_KEY_LAST_SHOW_PRIVACY_DIALOG_TIME = "last_show_privacy_dialog_time";
    private static final String LOGIN_ACCOUNT_SHARE_CACHE_KEY_PREFIX = "login_share_account_";
    private static final String PREF_KEY_WEB_ENTRY_URL = "web_entry_url";
    private static final String web_url_vip = "web_vip_url";
    private static final String web_url_coupon = "web_coupon_url";
    private static final String web_url_gift = "web_gift_url";
    private static final String web_url_wallet = "web_wallet_url";


    /**
     * A missing key reads as 0, so unset timestamps, online times and counters all start at 0.
     */
    private static long getLong(String key)
    {
        return MuMuApiImpl.getApplication().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE).getLong(key, 0);
    }
    /**
     * apply writes to disk asynchronously but updates the in-memory copy at once, so a following
     * getLong sees the new value.
     */
    private static void putLong(String key, long value)
    {
        MuMuApiImpl.getApplication().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
    /**
     * For example, type "phone" gives the key "customer_service_info_phone".
     */
    private static String customerServiceKey(String type)
    {
        return "customer_service_info_" + type;
    }

    private static String footerHelpKey(String key)
    {
        return "footer_help_info_" + key;
    }
    /**
     * The key is specific to both the product and the user, so each pair keeps its own value.
     */
    public static void setOnlineTime(String productName, String userId, long onlineTime)
    {
        String key = onlineTimeKey(productName, userId);
        putLong(key, onlineTime);
    }


    /**
     * 最后弹出隐私声明的时间戳
     *
     * @param timestampSec 时间戳
     */
    public static void setLastPrivacyDialogTime(long timestampSec)
    {
        putLong(PREF_KEY_LAST_SHOW_PRIVACY_DIALOG_TIME, timestampSec);
    }

    public static long getLastPrivacyDialogTime()
    {
        return getLong(PREF_KEY_LAST_SHOW_PRIVACY_DIALOG_TIME);
    }


    private static void putBoolean(String key, boolean value)
    {
        MuMuApiImpl.getApplication().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    private static boolean getBoolean(String key)
    {
        return MuMuApiImpl.getApplication().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Returns 0 when nothing has been stored for this product and user pair.
     */
    public static long getOnlineTime(String productName, String userId)
    {
        String key = onlineTimeKey(productName, userId);
        return getLong(key);
    }

    /**
     * For example, product "game" and uid "42" give "online_time_long__game__42"; a null part
     * becomes the text "null".
     */
    private static String onlineTimeKey(String productName, String uid)
    {
        return "online_time_long__" + productName + "__" + uid;
    }

    public static void setUploadOnlineTime(String uid, long onlineTime)
    {
        String key = uploadIntervalKey(uid);
        putLong(key, onlineTime);
    }

    public static long getUploadOnlineTime(String uid)
    {
        String key = uploadIntervalKey(uid);
        return getLong(key);
    }
    /**
     * Keyed by user only, so it is shared across products, unlike onlineTimeKey.
     */
    private static String uploadIntervalKey(String uid)
    {
        return "upload_online_time_interval_long__" + uid;
    }

    public static void setEventReportTime(String event, long timestamp)
    {
        putLong(eventReportKey(event), timestamp);
    }

    public static long getEventReportTime(String event)
    {
        return getLong(eventReportKey(event));
    }


    /**
     * One stored timestamp per event name.
     */
    private static String eventReportKey(String event)
    {
        return "event_report_internal__" + event;
    }


    public static void setIgnoreFloatingHideGuide(boolean ignore)
    {
        putBoolean("ignore_floating_hide_guide", ignore);
    }

    public static boolean isIgnoreFloatingHideGuide()
    {
        return getBoolean("ignore_floating_hide_guide");
    }

    /**
     * A read followed by a write, so two concurrent callers can both read the same old count.
     */
    private static void incrementBallLockTips()
    {
        putLong("ball_lock_tips", getLong("ball_lock_tips") + 1);
    }

    private static void incrementBallUnlockTips()
    {
        putLong("ball_unlock_tips", getLong("ball_unlock_tips") + 1);
    }

    /**
     * The count starts at 0, so the first call returns true and raises the count to 1; every later
     * call returns false, making the tip one-shot for as long as the file is kept.
     */
    public static boolean tryShowBallLockTips()
    {
        if (getLong("ball_lock_tips") < 1)
        {
            incrementBallLockTips();
            return true;
        }
        return false;
    }

    /**
     * Same one-shot rule, using its own counter.
     */
    public static boolean tryShowBallUnlockTips()
    {
        if (getLong("ball_unlock_tips") < 1)
        {
            incrementBallUnlockTips();
            return true;
        }
        return false;
    }

    /**
     * Because an unset boolean reads as false, sharing is reported as needed until markLoginShared
     * is called.
     */
    public static boolean isLoginShareNeeded()
    {
        return !getBoolean("share_login");
    }

    public static void markLoginShared()
    {
        putBoolean("share_login", true);
    }

    private static void putString(String key, String value)
    {
        MuMuApiImpl.getApplication().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key is absent.
     */
    private static String getString(String key)
    {
        return MuMuApiImpl.getApplication().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static String getCustomerServiceInfo(String parameterType)
    {
        return getString(customerServiceKey(parameterType));
    }

    public static void setCustomerServiceInfo(String parameterType, String value)
    {
        putString(customerServiceKey(parameterType), value);
    }

    public static void setFooterHelpInfo(String key, String value)
    {
        putString(footerHelpKey(key), value);
    }


    public static String getFooterHelpInfo(String key)
    {
        return getString(footerHelpKey(key));
    }


    /**
     * Reverses saveLoginShareAccounts. For example, "[a, b]" is stripped to "a, b", split at
     * commas and trimmed to ["a", "b"]. Text of length 2 or less, such as "[]" from an empty list,
     * returns null, as do a null context and any parse error. Entries are separated only by
     * commas, so an account that contains a comma comes back as several entries.
     */
    public static List<String> getLoginShareAccounts(Context context, int loginType)
    {
        if (context == null)
        {
            return null;
        }
        try
        {

            String cache = getString(LOGIN_ACCOUNT_SHARE_CACHE_KEY_PREFIX + loginType);
            if (cache != null && cache.length() > 2)
            {
                if (cache.startsWith("["))
                {
                    cache = cache.substring(1);
                }
                if (cache.endsWith("]"))
                {
                    cache = cache.substring(0, cache.length() - 1);
                }
                String[] contacts = cache.split(",");
                if (contacts.length > 0)
                {
                    List<String> userNameList = new ArrayList<>(contacts.length);
                    for (String s : contacts)
                    {
                        userNameList.add(s.trim());
                    }
                    return userNameList;
                }
            }
        }
        catch (Throwable e)
        {
            SdkLog.logException(e);
        }
        return null;
    }

    /**
     * The context is only null-checked; storage goes through the application object.
     */
    public static void saveLoginShareAccounts(Context context, int loginType, List<String> accounts)
    {
        if (context == null)
        {
            return;
        }
        try
        {

            // A null list stores null, which the SharedPreferences editor treats as removing the
            // key.
            putString(LOGIN_ACCOUNT_SHARE_CACHE_KEY_PREFIX + loginType, accounts != null ? accounts.toString() : null);
        }
        catch (Throwable e)
        {

            SdkLog.logException(e);
        }

    }


    /**
     * Null or empty URLs are ignored, so a URL saved earlier is never replaced with a blank one.
     */
    public static void saveVipUrl(LoginResponse userInfo)
    {
        LoginResponse.WebUrlMap webUrlMapEnvelope;
        if (userInfo == null || (webUrlMapEnvelope = userInfo.webUrlMapEnvelope) == null ||
            TextUtils.isEmpty(webUrlMapEnvelope.vipUrl))
        {
            return;
        }
        putString(web_url_vip, userInfo.webUrlMapEnvelope.vipUrl);
    }



    public static void saveCouponUrl(LoginResponse userInfo)
    {
        LoginResponse.WebUrlMap webUrlMapEnvelope;
        if (userInfo == null || (webUrlMapEnvelope = userInfo.webUrlMapEnvelope) == null ||
            TextUtils.isEmpty(webUrlMapEnvelope.couponUrl))
        {
            return;
        }
        putString(web_url_coupon, userInfo.webUrlMapEnvelope.couponUrl);
    }
    public static void saveGiftUrl(LoginResponse userInfo)
    {
        LoginResponse.WebUrlMap webUrlMapEnvelope;
        if (userInfo == null || (webUrlMapEnvelope = userInfo.webUrlMapEnvelope) == null ||
            TextUtils.isEmpty(webUrlMapEnvelope.giftUrl))
        {
            return;
        }
        putString(web_url_gift, userInfo.webUrlMapEnvelope.giftUrl);
    }

    /**
     * Same rule as the LoginResponse overload, reading the URL map from simple user info.
     */
    public static void saveVipUrl(LoginResponse.SimpleUserInfo user)
    {
        LoginResponse.WebUrlMap webUrlMapEnvelope;
        if (user == null || (webUrlMapEnvelope = user.webUrlMapEnvelope) == null ||
            TextUtils.isEmpty(webUrlMapEnvelope.vipUrl))
        {
            return;
        }
        putString(web_url_vip, user.webUrlMapEnvelope.vipUrl);
    }

    public static void saveCouponUrl(LoginResponse.SimpleUserInfo user)
    {
        LoginResponse.WebUrlMap webUrlMapEnvelope;
        if (user == null || (webUrlMapEnvelope = user.webUrlMapEnvelope) == null ||
            TextUtils.isEmpty(webUrlMapEnvelope.couponUrl))
        {
            return;
        }
        putString(web_url_coupon, user.webUrlMapEnvelope.couponUrl);
    }
    public static void saveGiftUrl(LoginResponse.SimpleUserInfo user)
    {
        LoginResponse.WebUrlMap webUrlMapEnvelope;
        if (user == null || (webUrlMapEnvelope = user.webUrlMapEnvelope) == null ||
            TextUtils.isEmpty(webUrlMapEnvelope.giftUrl))
        {
            return;
        }
        putString(web_url_gift, user.webUrlMapEnvelope.giftUrl);
    }
    /**
     * Returns the stored URL if one is non-empty, otherwise a built-in default.
     */
    public static String getGiftUrl()
    {
        String storedUrl = getString(web_url_gift);
        if (!TextUtils.isEmpty(storedUrl))
        {
            return storedUrl;
        }
        SdkManager.isDebugService();
        return "https://web-test.example/#/sdk/gift";
    }

    public static String getCouponUrl()
    {
        String storedUrl = getString(web_url_coupon);
        if (!TextUtils.isEmpty(storedUrl))
        {
            return storedUrl;
        }
        SdkManager.isDebugService();
        return "https://web-test.example/#/sdk/coupon";
    }

    public static void saveWalletUrl(LoginResponse userInfo)
    {
        LoginResponse.WebUrlMap webUrlMapEnvelope;
        if (userInfo == null || (webUrlMapEnvelope = userInfo.webUrlMapEnvelope) == null ||
            TextUtils.isEmpty(webUrlMapEnvelope.walletUrl))
        {
            return;
        }
        putString(web_url_wallet, userInfo.webUrlMapEnvelope.walletUrl);
    }
    public static void saveWalletUrl(LoginResponse.SimpleUserInfo user)
    {
        LoginResponse.WebUrlMap webUrlMapEnvelope;
        if (user == null || (webUrlMapEnvelope = user.webUrlMapEnvelope) == null ||
            TextUtils.isEmpty(webUrlMapEnvelope.walletUrl))
        {
            return;
        }
        putString(web_url_wallet, user.webUrlMapEnvelope.walletUrl);
    }
    /**
     * Falls back to a built-in default when no wallet URL has been stored.
     */
    public static String getWalletUrl()
    {
        String storedUrl = getString(web_url_wallet);
        if (!TextUtils.isEmpty(storedUrl))
        {
            return storedUrl;
        }
        SdkManager.isDebugService();
        return "https://web.example/#/sdk/wallet";
    }
    /**
     * The entry URL is saved only when non-empty, like the others; each of the remaining URLs is
     * then handled by its own saver.
     */
    public static void saveWebUrls(LoginResponse userInfo)
    {
        LoginResponse.WebUrlMap webUrlMapEnvelope;
        if (userInfo != null && (webUrlMapEnvelope = userInfo.webUrlMapEnvelope) != null && !TextUtils.isEmpty(webUrlMapEnvelope.entryUrl))
        {
            putString(PREF_KEY_WEB_ENTRY_URL, userInfo.webUrlMapEnvelope.entryUrl);
        }
        saveWalletUrl(userInfo);
        saveVipUrl(userInfo);
        saveCouponUrl(userInfo);
        saveGiftUrl(userInfo);
    }
    public static void saveWebUrls(LoginResponse.SimpleUserInfo user)
    {
        LoginResponse.WebUrlMap webUrlMapEnvelope;
        if (user != null && (webUrlMapEnvelope = user.webUrlMapEnvelope) != null && !TextUtils.isEmpty(webUrlMapEnvelope.entryUrl))
        {
            putString(PREF_KEY_WEB_ENTRY_URL, user.webUrlMapEnvelope.entryUrl);
        }
        saveWalletUrl(user);
        saveWalletUrl(user);
        saveVipUrl(user);
        saveCouponUrl(user);
        saveGiftUrl(user);
    }
    /**
     * Returns the stored entry URL, or a built-in default when none has been saved.
     */
    public static String getEntryUrl()
    {
        String storedUrl = getString(PREF_KEY_WEB_ENTRY_URL);
        if (!TextUtils.isEmpty(storedUrl))
        {
            return storedUrl;
        }

        SdkManager.isDebugService();
        return "https://web.example/";
    }
}
