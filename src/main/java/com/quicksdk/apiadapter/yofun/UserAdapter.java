/*
 * Handles the user side of the channel. Login, logout and role reports go to the channel SDK's
 * Api, and results come back through the callbacks built in SdkAdapter.init, which call
 * loginSuccessed, loginCanceled, loginFailed or logoutSuccessed here. After a channel success the
 * credentials are verified through Connect, and the game's login notifier hears the result of that
 * check, with the adult and age flags first pushed to ExtendAdapter. The enterGame flag links
 * login to role reporting: the first non-creation role report after a login counts as entering the
 * game. The last verified user is kept in userInfo until logout.
 */
package com.quicksdk.apiadapter.yofun;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;

public class UserAdapter implements IUserAdapter {

	// 保存用户登录返回信息
	private UserInfo userInfo = null;
	private String TAG = ActivityAdapter.tag;
	/**
	 * Set by each login call and cleared by the first setGameRoleInfo call whose isCreate is
	 * false.
	 */
	private boolean enterGame = false;

	public void silenceLogin(Activity activity) throws IllegalArgumentException {
		// There is no separate silent path: this runs the normal login flow.
		this.login(activity);
	}

	@Override
	public void login(Activity activity) {
		Log.d(TAG, "login");
		try {
			// Set before the channel call, and nothing on the failure or cancel paths clears it.
			enterGame = true;
			Api.getInstance().login(activity);

		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGIN);
			loginFailed(e);
		}

	}

	@Override
	public void logout(Activity activity) {
		Log.d(TAG, "logout");
		try {
			Api.getInstance().logout(activity);
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGOUT);
			logoutFailed(e);
		}
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreate) {
		Log.d(TAG,"setGameRoleInfo");
		CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
		GameEventType type;
		// Creation takes priority. Otherwise the first report after a login is LOGIN_SUCCESS and
		// clears the flag, and any later report is ROLE_UPGRADE. For example, login, create role,
		// then report again gives ROLE_CREATE_SUCCESS and then LOGIN_SUCCESS.
		if (isCreate) {
			type = GameEventType.ROLE_CREATE_SUCCESS;
		} else if(enterGame) {
			enterGame = false;
			type = GameEventType.LOGIN_SUCCESS;
		} else {
			type = GameEventType.ROLE_UPGRADE;
		}
		// Numeric fields are parsed with fallbacks: an empty or unparsable level or power becomes
		// 1, and VIP level or balance becomes 0. For example, level "12" gives 12 and level ""
		// gives 1.
		GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
				.eventType(type)
				.roleId(gameRoleInfo.getGameRoleID())
				.roleName(gameRoleInfo.getGameRoleName())
				.roleLevel(Utiles.stringToInt(gameRoleInfo.getGameRoleLevel(),1))
				.serverId(gameRoleInfo.getServerID())
				.serverName(gameRoleInfo.getServerName())
				.roleType(gameRoleInfo.getProfession())
				.partyName(gameRoleInfo.getPartyName())
				.powerNum(Utiles.stringToInt(gameRoleInfo.getGameRolePower(),1))
				.gameVipLevel(Utiles.stringToInt(gameRoleInfo.getVipLevel(),0))
				.gameMoney(Utiles.stringToInt(gameRoleInfo.getGameBalance(),0))
				.build();

		Log.d(TAG,"setGameRoleInfo: " + gameEventInfo.toString());
		Api.getInstance().uploadGameEventInfo(activity,gameEventInfo);
	}

	@Override
	public UserInfo getUserInfo(Activity activity) {
		return userInfo;
	}

	/**
	 * 登录成功处理。若渠道需要登录后的一些操作，可在该方法里处理
	 * 
	 * @param uid
	 * @param userName
	 * @param token
	 */
	public void loginSuccessed(Activity activity, String uid, String userName, String token) {
		Log.d(TAG, "login successed");
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		// The game's login notifier hears only what this Connect check returns; the anonymous
		// notifier below receives the check's result, not the channel's.
		Connect.getInstance().login(activity, userInfo, new LoginNotifier() {

			@Override
			public void onSuccess(UserInfo info) {
				Log.d(TAG, "arg0.getUID()=======" + info.getUID());
				Log.d(TAG, "arg0.getUserName()=======" + info.getUserName());
				Log.d(TAG, "arg0.getToken()=======" + (TextUtils.isEmpty(info.getToken()) ? "" : "***"));
				Log.d(TAG, "arg0.getChannelToken()=======" + (TextUtils.isEmpty(info.getChannelToken()) ? "" : "***"));
				Log.d(TAG, "arg0.getRealName()=======" + info.getRealName());
				Log.d(TAG, "arg0.getAge()=======" + info.getAge());
				Log.d(TAG, "arg0.getExtra()=======" + info.getExtra());
				boolean isAdult = false;
				int age = 18;
				// An empty real-name value counts as an adult aged 18. Otherwise adulthood is true
				// only for the exact string "1", and the age passed on is 0.
				if (TextUtils.isEmpty(info.getRealName())){
					isAdult = true;
					age = 18;
				} else {
					// 年龄值只做解析校验，不作为实际年龄使用
					try {
						Integer.valueOf(info.getAge());
					} catch (NumberFormatException e) {
						// An empty or non-numeric age still lets the login through.
						Log.w(TAG, "age is not a number: " + info.getAge());
					}
					isAdult = "1".equals(info.getRealName());
					age = 0;
				}
				// The stored age is reduced to "18" or "0". Given the branches above, it is "18"
				// only when the real-name value was empty.
				userInfo.setAge(age>=18?"18":"0");
				userInfo.setRealName(info.getRealName());
				// The flags reach ExtendAdapter before the game's notifier fires, so they are
				// already set when the game reacts to the login.
				ExtendAdapter.getInstance().setAdultChannel(isAdult);
				ExtendAdapter.getInstance().setAgeChannel(age);
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					QuickSDK.getInstance().getLoginNotifier().onSuccess(info);
				}
			}

			@Override
			public void onFailed(String message, String trace) {
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					QuickSDK.getInstance().getLoginNotifier().onFailed("登录失败:" + message, "" + trace);
				}
			}

			@Override
			public void onCancel() {
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					QuickSDK.getInstance().getLoginNotifier().onCancel();
				}
			}
		});
	}

	/**
	 * 登录失败处理。若渠道需要登录失败后的一些操作，可在该方法里处理
	 * 
	 * @param e
	 */
	public void loginFailed(Throwable e) {
		Log.e(TAG, "login failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onFailed(e.getMessage(), "");
		}
	}

	/**
	 * 登录失败处理。若渠道需要登录失败后的一些操作，可在该方法里处理
	 * 
	 * @param errorStr
	 */
	public void loginFailed(String errorStr) {
		Log.e(TAG, "login failed content：" + errorStr);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onFailed(errorStr == null ? "" : errorStr, "");
		}
	}

	/**
	 * 登录取消处理。若渠道需要登录取消后的一些操作，可在该方法里处理
	 */
	public void loginCanceled() {
		Log.d(TAG, "login canceled");
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	/**
	 * 切换账号成功处理。若渠道需要切换账号后的一些操作，可在该方法里处理
	 * 
	 * @param uid
	 * @param userName
	 * @param token
	 */
	public void switchAccountSuccessed(Activity activity, String uid, String userName, String token) {
		Log.d(TAG, "switchAccount successed");
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		// Unlike login, the framework's switch-account notifier goes straight to Connect, so this
		// path sets no adult or age flags.
		Connect.getInstance().login(activity, userInfo, QuickSDK.getInstance().getSwitchAccountNotifier());
	}

	/**
	 * 切换账号失败处理。若渠道需要切换账号失败后的一些操作，可在该方法里处理
	 * 
	 * @param errorStr
	 */
	public void switchAccountFailed(String errorStr) {
		Log.e(TAG, "switchAccount failed content：" + errorStr);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onFailed(errorStr == null ? "" : errorStr, "");
		}
	}

	/**
	 * 切换账号取消处理。若渠道需要切换账号取消后的一些操作，可在该方法里处理
	 */
	public void switchAccountCanceled() {
		Log.d(TAG, "switchAccount canceled");
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}

	/**
	 * 注销成功处理。若渠道需要注销后的一些操作，可在该方法里处理
	 */
	public void logoutSuccessed() {
		Log.d(TAG, "logout successed");
		// With the cached user cleared, getUserInfo returns null until the next successful login.
		userInfo = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	/**
	 * 注销失败处理。若渠道需要注销失败后的一些操作，可在该方法里处理
	 */
	public void logoutFailed(Throwable e) {
		Log.e(TAG, "logout failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(e.getMessage(), "");
		}
	}

	/**
	 * 注销失败处理。若渠道需要注销失败后的一些操作，可在该方法里处理
	 * 
	 * @param errorStr
	 */
	public void logoutFailed(String errorStr) {
		Log.e(TAG, "logout failed content：" + errorStr);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(errorStr == null ? "" : errorStr, "");
		}
	}

	private static class AdapterHolder {
		/**
		 * The JVM runs this initializer once, on the first getInstance call.
		 */
		private static UserAdapter adapter = new UserAdapter();
	}

	public static UserAdapter getInstance() {
		return AdapterHolder.adapter;
	}

}
