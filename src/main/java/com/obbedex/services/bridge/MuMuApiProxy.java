/*
 * Routes each SDK call either to a shared implementation obtained once in the constructor or to
 * the implementation passed in, choosing per call through enableSharedLibrary(). That check needs
 * both static switches in MuMuSharedClient and a non-null shared instance, and each init sets the
 * inner switch through beforeInit before doing anything else. Eleven calls try the shared path
 * first and fall back to the local one when sharing is off or the shared call throws. Four setup
 * calls reach the local SDK every time and then also the shared one. Both init overloads call the
 * local SDK first; only its success starts the shared init, and the shared init's own success
 * installs the tracking interceptors.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.hex.SensorTrackManager;
import com.obbedex.services.external.hex.TrackManager;
import com.obbedex.services.external.hex.SensorTrackFacade;
import com.obbedex.services.external.hex.AnalyticsClient;
import com.obbedex.shared.services.core.MuMuApiImpl;
import com.obbedex.shared.services.external.MuMuGameEventType;
import com.obbedex.shared.services.external.MuMuInitCallback;

import java.util.HashMap;
import java.util.Map;

public class MuMuApiProxy implements MuMuApiInterface, MuMuSharedProxy {

	private final static String TAG = "MuMuApiProxy";

	/**
	 * Caller-supplied implementation. It is the fallback for every routed call and the first
	 * target of every setter and of both init overloads.
	 */
	private final MuMuApiInterface mMuMuApi;
	/**
	 * Shared singleton, or null when MuMuApiImpl.getInstance() threw. Because the field is final,
	 * a null here keeps enableSharedLibrary() false for the whole life of this proxy.
	 */
	private final MuMuApiImpl mShareMuMuApi;

	public MuMuApiProxy(MuMuApiInterface muMuApiInterface) {
		mMuMuApi = muMuApiInterface;
		MuMuApiImpl shareMuMuApi = null;
		// Catching Throwable also covers Errors such as NoClassDefFoundError, so a missing or
		// broken shared class leaves the proxy working with the local implementation only.
		try {
			shareMuMuApi = MuMuApiImpl.getInstance();
			Log.w(TAG, "MuMuApiProxy: get shared MuMuApiImpl == " + shareMuMuApi);
		} catch (Throwable e) {
			Log.w(TAG, "MuMuApiProxy: get shared MuMuApiImpl == null");
		}
		mShareMuMuApi = shareMuMuApi;
	}

	/**
	 * Runs before either init, so enableSharedLibrary() already reflects this device when the
	 * local init callback fires. Both checks must pass: a shared package at versionCode 400 that
	 * approves itself turns the inner switch on, while versionCode 392 turns it off. With no
	 * shared instance the switch keeps its previous value.
	 */
	private void beforeInit(Activity activity) {
		if (mShareMuMuApi != null) {
			try {
				boolean versionEligible = isSharedVersionEligible(activity);
				boolean sharedSelfApproved = false;
				// If the self-check throws, sharedSelfApproved stays false, so the inner switch is
				// turned off even when the version check passed.
				try {
					sharedSelfApproved = mShareMuMuApi.isEnableSharedLibraryInner(activity,
							393,
							activity.getPackageName());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				Log.w(TAG, "beforeInit: versionEligible=" + versionEligible
						+ ", sharedSelfApproved=" + sharedSelfApproved);
				MuMuSharedClient.setEnableSharedLibraryInner(versionEligible && sharedSelfApproved);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks that the installed {@code com.obbedex.shared.sdk} has a {@code versionCode} of at least 393.
	 *
	 * Fail-open: any exception or missing package returns {@code true}.
	 */
	private static boolean isSharedVersionEligible(Activity activity) {
		// Example: versionCode 392 gives false and 393 gives true, the same threshold that
		// beforeInit passes to the shared self-check.
		try {
			PackageInfo pi = activity.getPackageManager()
					.getPackageInfo(SharedConstants.SHARED_PACKAGE_NAME, 0);
			int versionCode = pi.versionCode;
			Log.w(TAG, "isSharedVersionEligible: shared=" + versionCode
					+ ", sdk=" + 393);
			return versionCode >= 393;
		} catch (Throwable e) {
			Log.w(TAG, "shared version check skipped, fallback gate to permissive", e);
			return true;
		}
	}

	/**
	 * Returns the shared map, or the local map when sharing is off or the shared call throws. The
	 * two maps are never merged.
	 */
	@Override
	public Map<String, String> clientFeature() {
		if (enableSharedLibrary()) {
			try {
				return mShareMuMuApi.clientFeature();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return mMuMuApi.clientFeature();
	}

	/**
	 * Re-evaluated on every call, so changing the outer switch at runtime redirects later calls at
	 * once.
	 */
	@Override
	public boolean enableSharedLibrary() {
		return MuMuSharedClient.isEnableSharedLibrary() && mShareMuMuApi != null;
	}

	/**
	 * Shared-first pattern used by most calls here. It returns right after a successful shared
	 * call so the local SDK is not also invoked, and any Throwable falls through to the local
	 * call.
	 */
	@Override
	public void exit() {
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.exit();
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mMuMuApi.exit();
	}

	/**
	 * The wrapper callback passes every local result to the caller. The caller's onSuccess runs
	 * before the shared init begins, and a shared init failure is neither reported to the caller
	 * nor retried.
	 */
	@Override
	public void init(final Activity activity, final com.obbedex.services.external.MuMuInitCallback muMuInitCallback) {
		beforeInit(activity);
		// The shared SDK is initialized once the main SDK reports success
		mMuMuApi.init(activity, new com.obbedex.services.external.MuMuInitCallback() {
			@Override
			public void onFailed() {
				muMuInitCallback.onFailed();
			}

			@Override
			public void onPrivacyResult(boolean isAgree) {
				muMuInitCallback.onPrivacyResult(isAgree);
			}

			@Override
			public void onSuccess() {
				muMuInitCallback.onSuccess();
				// Checked when the callback fires rather than when init was called, so an outer
				// switch set in between still takes effect.
				if (enableSharedLibrary()) {
					try {
						mShareMuMuApi.init(activity, createSharedMuMuInitCallback());
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Same flow as the two-argument init, with aid, gkey and isDebug passed unchanged to both
	 * SDKs.
	 */
	@Override
	public void init(final Activity activity, final String aid, final String gkey, final boolean isDebug, final com.obbedex.services.external.MuMuInitCallback muMuInitCallback) {
		beforeInit(activity);
		// The shared SDK is initialized once the main SDK reports success
		mMuMuApi.init(activity, aid, gkey, isDebug, new com.obbedex.services.external.MuMuInitCallback() {
			@Override
			public void onFailed() {
				muMuInitCallback.onFailed();
			}

			@Override
			public void onPrivacyResult(boolean isAgree) {
				muMuInitCallback.onPrivacyResult(isAgree);
			}

			@Override
			public void onSuccess() {
				muMuInitCallback.onSuccess();
				if (enableSharedLibrary()) {
					try {
						mShareMuMuApi.init(activity, aid, gkey, isDebug, createSharedMuMuInitCallback());
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void kill() {
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.kill();
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mMuMuApi.kill();
	}

	/**
	 * On the shared path, the shared login info is copied field by field into the local type
	 * before it reaches the caller's callback.
	 */
	@Override
	public void login(Activity activity, final MuMuLoginCallback loginCallback) {
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.login(activity, new com.obbedex.shared.services.external.MuMuLoginCallback() {
					@Override
					public void onEvent(com.obbedex.shared.services.external.MuMuLoginInfo muMuLoginInfo) {
						loginCallback.onEvent(convert(muMuLoginInfo));
					}
				});
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mMuMuApi.login(activity, loginCallback);
	}

	@Override
	public void logout(Activity activity) {
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.logout(activity);
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mMuMuApi.logout(activity);
	}

	@Override
	public void splash(Activity activity) {
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.splash(activity);
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mMuMuApi.splash(activity);
	}

	/**
	 * The shared result code is passed on as is; no mapping between the two SDKs' codes happens
	 * here.
	 */
	@Override
	public void pay(final Activity activity, String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, final MuMuPayCallback payCallback) {
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.pay(activity, appOrderId, productId, productName, price, callbackUrl, customData, serverId, roleId, new com.obbedex.shared.services.external.MuMuPayCallback() {
					@Override
					public void onFinished(int i) {
						payCallback.onFinished(i);
					}
				});
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mMuMuApi.pay(activity, appOrderId, productId, productName, price, callbackUrl, customData, serverId, roleId, payCallback);
	}

	@Override
	public void quit(Activity activity, final MuMuQuitCallback quitCallback) {
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.quit(activity, new com.obbedex.shared.services.external.MuMuQuitCallback() {
					@Override
					public void onCancel() {
						quitCallback.onCancel();
					}

					@Override
					public void onConfirm() {
						quitCallback.onConfirm();
					}
				});
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mMuMuApi.quit(activity, quitCallback);
	}

	/**
	 * Unlike the routed calls, this and the following setters reach the local SDK every time and
	 * then also the shared one when enabled. A shared failure is only printed.
	 */
	@Override
	public void registerLoginCallback() {
		mMuMuApi.registerLoginCallback();
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.registerLoginCallback();
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setAllowWebViewPreload(boolean allow) {
		mMuMuApi.setAllowWebViewPreload(allow);
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.setAllowWebViewPreload(allow);
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		mMuMuApi.setDebugMode(debugMode);
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.setDebugMode(debugMode);
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The local SDK receives the callback as given, possibly null. The shared SDK gets a wrapper
	 * that drops events when the callback is null.
	 */
	@Override
	public void setMuMuGlobalEventCallback(final MuMuGlobalEventCallback muMuGlobalEventCallback) {
		mMuMuApi.setMuMuGlobalEventCallback(muMuGlobalEventCallback);
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.setMuMuGlobalEventCallback(new com.obbedex.shared.services.external.MuMuGlobalEventCallback() {
					@Override
					public void isShowingSdkUI(boolean showing) {
						if (muMuGlobalEventCallback != null) {
							muMuGlobalEventCallback.isShowingSdkUI(showing);
						}
					}

					@Override
					public void onLogout(int code) {
						if (muMuGlobalEventCallback != null) {
							muMuGlobalEventCallback.onLogout(code);
						}
					}
				});
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The event type is mapped to the shared enum by convert; the numbers and strings are
	 * forwarded unchanged.
	 */
	@Override
	public void uploadGameEvent(Activity activity, com.obbedex.services.external.MuMuGameEventType eventType, String roleId, String roleName, long roleLevel, String serverId, String serverName, String roleType, String partyName, long powerNum, long vipLevel, long gameMoney) {
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.uploadGameEvent(activity, convert(eventType), roleId, roleName, roleLevel, serverId, serverName, roleType, partyName, powerNum, vipLevel, gameMoney);
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mMuMuApi.uploadGameEvent(activity, eventType, roleId, roleName, roleLevel, serverId, serverName, roleType, partyName, powerNum, vipLevel, gameMoney);
	}

	@Override
	public void uploadGameEvent(Activity activity, com.obbedex.services.external.MuMuGameEventType eventType, String roleId, String roleName, String roleLevel, String serverId, String serverName) {
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.uploadGameEvent(activity, convert(eventType), roleId, roleName, roleLevel, serverId, serverName);
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mMuMuApi.uploadGameEvent(activity, eventType, roleId, roleName, roleLevel, serverId, serverName);
	}

	@Override
	public void uploadGameEvent(Activity activity, HashMap<String, Object> map) {
		if (enableSharedLibrary()) {
			try {
				mShareMuMuApi.uploadGameEvent(activity, map);
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mMuMuApi.uploadGameEvent(activity, map);
	}

	/**
	 * Copies eleven fields, so a field added to either login info type is dropped unless it is
	 * listed here. A null info throws NullPointerException inside the login callback.
	 */
	private MuMuLoginInfo convert(com.obbedex.shared.services.external.MuMuLoginInfo info) {
		MuMuLoginInfo muMuLoginInfo = new MuMuLoginInfo();
		muMuLoginInfo.setSource(info.getSource());
		muMuLoginInfo.setCode(info.getCode());
		muMuLoginInfo.setMsg(info.getMsg());
		muMuLoginInfo.setUid(info.getUid());
		muMuLoginInfo.setGameUserToken(info.getGameUserToken());
		muMuLoginInfo.setNickName(info.getNickName());
		muMuLoginInfo.setUserToken(info.getUserToken());
		muMuLoginInfo.setBindMobile(info.isBindMobile());
		muMuLoginInfo.setSetPsw(info.isSetPsw());
		muMuLoginInfo.setRegister(info.isRegister());
		muMuLoginInfo.setBindWechat(info.isBindWechat());
		return muMuLoginInfo;
	}

	/**
	 * The four named constants map by name. Any other value, including null, becomes ROLE_REPORT,
	 * so the upload still goes ahead as a role report.
	 */
	private MuMuGameEventType convert(com.obbedex.services.external.MuMuGameEventType eventType) {
		if (eventType == com.obbedex.services.external.MuMuGameEventType.LOGIN_SUCCESS) {
			return MuMuGameEventType.LOGIN_SUCCESS;
		}
		if (eventType == com.obbedex.services.external.MuMuGameEventType.ROLE_CREATE_SUCCESS) {
			return MuMuGameEventType.ROLE_CREATE_SUCCESS;
		}
		if (eventType == com.obbedex.services.external.MuMuGameEventType.ROLE_UPGRADE) {
			return MuMuGameEventType.ROLE_UPGRADE;
		}
		if (eventType == com.obbedex.services.external.MuMuGameEventType.ROLE_REPORT) {
			return MuMuGameEventType.ROLE_REPORT;
		}
		return MuMuGameEventType.ROLE_REPORT;
	}

	/**
	 * Used only for the shared init. Its failure and privacy results are ignored here because the
	 * caller has already received the local SDK's results.
	 */
	private MuMuInitCallback createSharedMuMuInitCallback() {
		return new MuMuInitCallback() {
			@Override
			public void onFailed() {
				// do nothing
			}

			@Override
			public void onPrivacyResult(boolean isAgree) {
				// do nothing
			}

			@Override
			public void onSuccess() {
				// wire sensor track and track interceptor after shared SDK is ready
				SensorTrackManager.getInstance().setInterceptor(SensorTrackFacade.getInstance());
				TrackManager.getInstance().setInterceptor(AnalyticsClient.getInstance());
			}
		};
	}
}
