/*
 * Wraps one FCount analytics instance behind a lazily created singleton and turns this SDK's
 * tracker calls into FCount calls. init must succeed before events or profile updates reach
 * FCount; until then, and after destroy, those calls return early and drop their data. track
 * builds each event's properties in layers: registered super properties, then the dynamic
 * provider's properties, then the call's own, with later keys overwriting earlier ones. Profile
 * updates convert JSON into the Map shapes UserProfile expects. Every FCount call is wrapped so a
 * failure is logged and never reaches the caller.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.services.analysis.AnalysisSwitch;
import com.netease.gpdd.fcount.FCount;
import com.netease.gpdd.fcount.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FCount SDK 的实现类
 *
 * 单例 + 懒加载, 内部持有 FCount 实例。
 */
public final class FCountTrackImpl extends TrackerBase {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built object
     * to another thread.
     */
    private static volatile FCountTrackImpl instance;

    /**
     * Null until init succeeds and again after destroy; the methods that call FCount test it, or a
     * local copy of it, and return early while it is null.
     */
    private FCount fcount;

    /** 是否已成功初始化 */
    private volatile boolean initialized = false;

    /** 数据上报总开关, 默认开启 */
    private volatile boolean reportingEnabled = true;

    /**
     * 本地缓存的超级属性 (通过 registerSuperProperties 注册)
     * LinkedHashMap 保证遍历顺序与注册顺序一致。
     */
    private final Map<String, Object> superProperties = new LinkedHashMap<>();

    /** 动态公共属性提供者 */
    private volatile SuperPropertiesProvider superPropertiesProvider;

    private FCountTrackImpl() {
    }

    /**
     * The first null test skips the lock once the instance exists; the second stops two threads
     * that both passed the first test from each creating one.
     */
    public static FCountTrackImpl getInstance() {
        if (instance == null) {
            synchronized (FCountTrackImpl.class) {
                if (instance == null) {
                    instance = new FCountTrackImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 对 UserProfile 的两个变更方法 (set / setOnce) 做共通保护:
     *   - 未初始化 / 入参非法 → 跳过
     *   - JSON 转 Map; 为空 → 跳过
     *   - try/catch + 日志
     */
    @FunctionalInterface
    private interface ProfileUpdater {
        void apply(UserProfile up, Map<String, Object> map);
    }

    /**
     * The tag is used only in the error log. Example: {"level":5} becomes the map level=5 and is
     * handed with the current UserProfile to op; a null or empty object never reaches op.
     */
    private void applyProfileUpdate(String tag, JSONObject json, ProfileUpdater op) {
        if (fcount == null || json == null) {
            return;
        }
        Map<String, Object> map = toMap(json);
        if (map.isEmpty()) {
            return;
        }
        try {
            op.apply(fcount.getUserProfile(), map);
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "UserProfile." + tag + " failed: " + t.getMessage());
        }
    }

    /** 把 JSONObject 的 key/value 复制进 target, 忽略异常 */
    private static void copyProperties(JSONObject src, JSONObject target) {
        if (src == null) return;
        try {
            // put replaces keys that already exist, which is what gives the caller's values
            // priority in mergeProps; if reading a key throws, the keys copied so far stay in
            // target and the rest are skipped.
            Iterator<String> it = src.keys();
            while (it.hasNext()) {
                String k = it.next();
                target.put(k, src.get(k));
            }
        } catch (Throwable ignore) {
            // ignore
        }
    }

    /** 给 FCount 安装未捕获异常处理器, 只打印日志 */
    private void installUncaughtExceptionHandler() {
        try {
            // The handler only logs the throwable it receives; nothing is rethrown or reported.
            FCount.Companion.setUncaughtExceptionHandler(t -> Log.e("FCountTrackImpl",
                    "FCount uncaught exception: " + t.getMessage(), t));
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "installUncaughtExceptionHandler failed: " + t.getMessage(), t);
        }
    }

    /** 按运行环境选择 appKey, 判断失败时使用默认值 */
    private static String resolveAppKey() {
        String defaultKey = "AIYlSjUtdEAxutFwE294ZkY=";
        try {
            return SdkManager.isDebugService() ? "AOsAUd1G5U+wlDMzsPPeCiU=" : defaultKey;
        } catch (Throwable t) {
            Log.w("FCountTrackImpl", "resolveAppKey: fallback to BuildConfig.DEBUG due to " + t);
            // The failure path returns the same key as the non-debug path.
            return "AIYlSjUtdEAxutFwE294ZkY=";
        }
    }

    /** JSONObject 转 Map, 取值失败的 key 跳过 */
    private static Map<String, Object> toMap(JSONObject json) {
        // A plain HashMap, so the JSON key order is not kept; a key whose value cannot be read is
        // left out, not set to null.
        Map<String, Object> map = new HashMap<>();
        if (json != null) {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String k = it.next();
                try {
                    map.put(k, json.get(k));
                } catch (Throwable ignore) {
                    // ignore
                }
            }
        }
        return map;
    }

    /** JSONObject 转 Map<String, List>, 非数组的值包成单元素列表 */
    private static Map<String, List<Object>> toListMap(JSONObject json) {
        Map<String, List<Object>> map = new HashMap<>();
        if (json != null) {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String k = it.next();
                try {
                    Object value = json.get(k);
                    List<Object> list = new ArrayList<>();
                    // Example: {"tags":["a","b"],"vip":"gold"} gives tags=[a,b] and vip=[gold]; an
                    // array is flattened only one level deep.
                    if (value instanceof JSONArray) {
                        JSONArray array = (JSONArray) value;
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.get(i));
                        }
                    } else {
                        list.add(value);
                    }
                    map.put(k, list);
                } catch (Throwable ignore) {
                    // ignore
                }
            }
        }
        return map;
    }

    /** JSONObject 转 Map<String, Number>, 非数值会被丢弃并打印警告 */
    private static Map<String, Number> toNumberMap(JSONObject json) {
        Map<String, Number> map = new HashMap<>();
        if (json != null) {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String k = it.next();
                try {
                    Object value = json.get(k);
                    // Example: {"coins":10,"name":"x","gems":"5"} keeps only coins=10, because
                    // json.get returns the string "5" as a String, so gems is dropped with a
                    // warning like name.
                    if (value instanceof Number) {
                        map.put(k, (Number) value);
                        continue;
                    }
                    Log.w("FCountTrackImpl", "increaseUserProperty: drop non-number key=" + k + " value=" + value);
                } catch (Throwable ignore) {
                    // ignore
                }
            }
        }
        return map;
    }

    /** 合并属性: 超级属性 &lt; 动态 SuperProvider &lt; 本次 properties */
    private JSONObject mergeProps(JSONObject properties) {
        JSONObject merged = new JSONObject();
        try {
            // Same lock as registration and destroy, which change the map.
            synchronized (this) {
                // The super properties are copied while the lock is held, so a registration or
                // destroy running at the same time cannot change the map during the iteration.
                for (Map.Entry<String, Object> entry : superProperties.entrySet()) {
                    merged.put(entry.getKey(), entry.getValue());
                }
            }
            // The volatile field is read once into a local, so a setSuperPropertiesProvider(null)
            // on another thread cannot null it between the check and the call.
            SuperPropertiesProvider provider = this.superPropertiesProvider;
            if (provider != null) {
                copyProperties(provider.getDynamicSuperProperties(), merged);
            }
            // Example: super {"ch":"a","v":1}, dynamic {"v":2}, call {"v":3,"e":"x"} merge to
            // {"ch":"a","v":3,"e":"x"}.
            copyProperties(properties, merged);
            return merged;
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "mergeProps failed: " + t.getMessage());
            return merged;
        }
    }

    /**
     * 释放 FCount 实例并清空超级属性与动态属性提供者。
     */
    @Override
    public void destroy() {
        // The flag is cleared before the lock is taken, so isInitialized reports false even while
        // another thread holds the lock.
        initialized = false;
        synchronized (this) {
            // Clearing fcount is what lets a later init create a new instance, because init's
            // already-initialized guard tests fcount, not the flag.
            fcount = null;
            superProperties.clear();
            superPropertiesProvider = null;
        }
        Log.i("FCountTrackImpl", "destroy: state cleared");
    }

    /**
     * 创建 FCount 实例; context 为空或已初始化时跳过。
     */
    @Override
    public void init(Context context) {
        if (context == null) {
            Log.e("FCountTrackImpl", "init: context is null, skip");
            return;
        }
        if (fcount != null) {
            Log.w("FCountTrackImpl", "init: already initialized, skip");
            return;
        }
        // The application context is passed to FCount, so the instance does not keep the caller's
        // Activity alive.
        Context applicationContext = context.getApplicationContext();
        try {
            fcount = FCount.Companion.newInstance(applicationContext, resolveAppKey(), SdkInfo.VERSION, "Android", 0L, true);
            initialized = true;
            Log.i("FCountTrackImpl", "init: FCount instance created");
            // AnalysisSwitch is told on each outcome whether FCount is usable: available on
            // success, unavailable on failure.
            AnalysisSwitch.setFCountUnavailable(false);
            // Installed only after the instance was created; a failed init leaves no handler.
            installUncaughtExceptionHandler();
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "init: FCount.newInstance failed: " + t.getMessage());
            AnalysisSwitch.setFCountUnavailable(true);
        }
    }

    // region track
    /**
     * 发送自定义事件 (Track) —— 核心业务事件入口。
     *
     * <p>执行流程:
     * <ol>
     *     <li>参数/状态前置校验: eventName 非空、总开关开启、SDK 已初始化</li>
     *     <li>合并属性 mergeProps: 超级属性 &lt; 动态 SuperProvider &lt; 本次 properties</li>
     *     <li>调用 {@code FCount.logEvent()}</li>
     * </ol>
     *
     * <p>失败策略: 任何异常都吞掉并打印日志。
     *
     * <p>{@code mode} 参数当前未使用。
     *
     * @param eventName 事件名, 为空直接跳过
     * @param properties 业务属性 JSONObject, 可为 null
     * @param mode 事件发送模式
     */
    @Override
    public void track(String eventName, JSONObject properties, SensorMode mode) {
        if (TextUtils.isEmpty(eventName)) {
            Log.w("FCountTrackImpl", "track: empty eventName, skip");
            return;
        }
        // 优先读 reportingEnabled 开关
        if (!reportingEnabled) {
            return; // 关闭期间直接丢弃, 不缓存
        }
        // Checked after the reporting flag, so while reporting is off an uninitialized SDK logs
        // nothing.
        if (fcount == null) {
            Log.w("FCountTrackImpl", "track: not initialized, skip event=" + eventName);
            return;
        }
        // 合并 super + dynamic super + 本次 properties (后者覆盖前者)
        JSONObject merged = mergeProps(properties);
        try {
            Log.w("FCountTrackImpl", " track: event = " + eventName );
            // merged is never null here, because mergeProps returns its object even when merging
            // fails.
            fcount.logEvent(eventName, merged);
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "track failed: event=" + eventName + ", reason=" + t.getMessage());
        }
    }

    /**
     * 开启/关闭数据上报。reporting=true 会把 FCount 的 setStarted 打开。
     */
    @Override
    public void setReportingEnabled(boolean enabled) {
        // The flag is stored before the null check, so it gates track even before init; init does
        // not pass it on to setStarted, so FCount's own started state only follows calls made
        // after init.
        this.reportingEnabled = enabled;
        FCount current = fcount;
        if (current == null) {
            Log.w("FCountTrackImpl", "setReportingEnabled(" + enabled + "): fcount not initialized, only flag set");
            return;
        }
        try {
            current.setStarted(enabled);
            SdkLog.logDebug("FCountTrackImpl setReportingEnabled(" + enabled + ")");
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "setReportingEnabled failed: " + t.getMessage());
        }
    }

    /** 登出: 清除 uid */
    @Override
    public void logout() {
        FCount current = fcount;
        if (current == null) {
            return;
        }
        try {
            // A null uid clears the user; setUserId skips null, so this is the only path shown
            // that clears it.
            current.setUid(null);
            SdkLog.logDebug("FCountTrackImpl logout: uid cleared");
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "logout failed: " + t.getMessage());
        }
    }

    @Override
    public void setChannel(String channel) {
        FCount current = fcount;
        if (current == null) {
            return;
        }
        try {
            // The channel is passed through unchecked, including null.
            current.setChannel(channel);
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "setChannel failed: " + t.getMessage());
        }
    }

    @Override
    public void setOaid(String oaid) {
        FCount current = fcount;
        if (current == null) {
            return;
        }
        try {
            // The oaid is passed through unchecked, including null.
            current.setOaid(oaid);
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "setOaid failed: " + t.getMessage());
        }
    }

    /** 注册超级属性, 同名 key 覆盖 */
    @Override
    public void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        // Uses the same lock as mergeProps and destroy; registration does not need init, and
        // destroy wipes what was registered.
        synchronized (this) {
            Iterator<String> it = properties.keys();
            while (it.hasNext()) {
                String k = it.next();
                try {
                    // LinkedHashMap keeps a key's first insertion position when its value is
                    // replaced, so overwriting a key does not move it to the end.
                    superProperties.put(k, properties.get(k));
                } catch (Throwable ignore) {
                    // ignore
                }
            }
        }
    }

    // region user profile
    /**
     * 设置用户属性并覆盖已存在值 (FCount UserProfile.set)。
     *
     * @param userProperties JSON 形式的属性表, 内部会转 {@code Map<String, Object>}
     */
    @Override
    public void setUserProperty(JSONObject userProperties) {
        // UserProfile::set fits ProfileUpdater as (profile, map) -> profile.set(map).
        applyProfileUpdate("set", userProperties, UserProfile::set);
    }

    /**
     * 仅设置 "初始值" 的用户属性 (FCount UserProfile.setOnce)。
     *
     * @param userProperties 属性表
     */
    @Override
    public void setUserPropertyOnce(JSONObject userProperties) {
        applyProfileUpdate("setOnce", userProperties, UserProfile::setOnce);
    }

    /**
     * 对数值型用户属性做自增 (FCount UserProfile.increase)。
     *
     * <p>非数值会被丢弃并打印警告。
     *
     * @param userProperties key=属性名, value=要增加的数值
     */
    @Override
    public void increaseUserProperty(JSONObject userProperties) {
        // This method does not go through applyProfileUpdate because increase needs the Map of
        // Numbers built by toNumberMap; if every value is dropped, nothing is sent.
        if (fcount == null || userProperties == null) {
            return;
        }
        Map<String, Number> map = toNumberMap(userProperties);
        if (map.isEmpty()) {
            return;
        }
        try {
            fcount.getUserProfile().increase(map);
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "increaseUserProperty failed: " + t.getMessage());
        }
    }

    /**
     * 对 FCount List 型用户属性做追加 (FCount UserProfile.append)。
     *
     * <p>单值和多值都可以: 不是数组会被自动包成单元素列表。
     *
     * @param userProperties key=属性名, value=要追加的值或值数组
     */
    @Override
    public void appendUserProperty(JSONObject userProperties) {
        if (fcount == null || userProperties == null) {
            return;
        }
        // An empty map, from an empty object or because no value could be read, skips the FCount
        // call.
        Map<String, List<Object>> map = toListMap(userProperties);
        if (map.isEmpty()) {
            return;
        }
        try {
            fcount.getUserProfile().append(map);
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "appendUserProperty failed: " + t.getMessage());
        }
    }
    // endregion

    /**
     * 注入动态公共属性提供者。
     * 传 null 可撤销注册。
     */
    @Override
    public void setSuperPropertiesProvider(SuperPropertiesProvider provider) {
        // A volatile write that mergeProps reads once per event, so a new provider takes effect
        // from the next track call.
        this.superPropertiesProvider = provider;
    }

    /**
     * True only between a successful init and the next destroy.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /** 设置 uid; 未初始化或 uid 为 null 时跳过 */
    public void setUserId(String userId) {
        FCount current = fcount;
        if (current == null) {
            Log.w("FCountTrackImpl", "setUserId: not initialized");
            return;
        }
        // A null uid is ignored instead of clearing the current one; use logout to clear it.
        if (userId == null) {
            return;
        }
        try {
            current.setUid(userId);
            SdkLog.logDebug("FCountTrackImpl setUserId: uid=" + userId);
        } catch (Throwable t) {
            Log.e("FCountTrackImpl", "setUserId failed: " + t.getMessage());
        }
    }
}
