/*
 * Bridges the framework's SDK adapter interface to the channel SDK's Api singleton. init builds
 * one HubAction callback object, registers it and starts the channel SDK. The channel then reports
 * results later through that object, which routes them to the init and exit handlers here and to
 * PayAdapter and UserAdapter. Status code 0 means success in every callback, and 9002 is treated
 * as a user cancel for both pay and login. The callback object is kept in mAction so that onQuit
 * can unregister the same instance, and one shared adapter is reached through getInstance.
 */
package com.quicksdk.apiadapter.yofun;

import android.app.Activity;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter{
	
	/**
	 * Shared with ActivityAdapter.tag so that every log line from this adapter carries the same
	 * tag.
	 */
	private static String TAG = ActivityAdapter.tag;
	
	//该渠道是否有推出DIalog。true=有，false=没有
	private boolean channelHasExitDialog = true;
	/**
	 * Written only by the callbacks: true after an onLogin with status 0, false after any other
	 * login code or an onLogout.
	 */
	private boolean mIsLogin = false;
	/**
	 * Holds the exact instance passed to register, so that the same reference can later be given
	 * to unregister.
	 */
	private HubAction mAction;
	
	public void init(final Activity activity) {
		Log.d(TAG, "init");
		try 
		{
			mAction = new HubActionAdapter() {
				@Override
				public void onInit(int statusCode, String msg) {
					Log.d(TAG, "onInit code=" + statusCode + " msg=" + msg);
					if (statusCode == 0) {
						initSuccessed();
					} else {
						initFailed(msg);
					}

				}

				@Override
				public void onPay(int statusCode, String msg, PayInfo info) {
					if(statusCode == 0){
						PayAdapter.getInstance().paySuccessed();
					}else if(statusCode == 9002){
						PayAdapter.getInstance().payCanceled();
					}else{
						PayAdapter.getInstance().payFailed(msg);
					}

				}

				//登录接口
				@Override
				public void onLogin(int statusCode, String msg, UserInfo info) {
					mIsLogin = (statusCode == 0) ? true:false;
					if(statusCode == 0){
						// info is read only on this success branch, to hand uid, nickname and
						// token to UserAdapter for server verification.
						UserAdapter.getInstance().loginSuccessed(activity, info.getUid(), info.getNickName(), info.getToken());
					}else if(statusCode == 9002){
						Log.d(TAG, "Login.EC_USER_CANCEL");
						UserAdapter.getInstance().loginCanceled();
					}else{
						Log.e(TAG, "登录失败：code="+statusCode+"msg="+msg);
						UserAdapter.getInstance().loginFailed(msg);
					}

				}

				@Override
				public void onQuit(boolean bExit) {
					// A false bExit means the player chose to stay in the game, so no exit result
					// is sent either way.
					if(bExit){
						exitSuccessed();
						if(mAction != null){
							Api.getInstance().unregister(mAction);
						}
					}
				}

				@Override
				public void onSplash() {
					 
				}

				@Override
				public void onIsShowingSdkUi(boolean isShowing) {
					Log.d(TAG, "onIsShowingSdkUi: " + isShowing);
				}

				@Override
				public void onLogout(int flag) {
					mIsLogin = false;
					UserAdapter.getInstance().logoutSuccessed();
				}
			};

			//  设置sdk时debug模式策略
			Api.getInstance().setDebugMode(false);
			// Registering before init puts the callback in place before the channel reports the
			// init outcome through onInit.
			Api.getInstance().register(mAction);
			Api.getInstance().init(activity);
		} 
		catch (Exception e)
		{
			// Only a synchronous exception during setup lands here; a non-zero onInit code goes
			// instead to initFailed(String).
			ExCollector.reportError(e, ExNode.INIT);
			initFailed(e);
		}
	}
	
	public void exit(Activity activity){
		Log.d(TAG, "exit");
		try
		{
			// The quit outcome arrives later through onQuit; this method itself reports only a
			// thrown exception.
			Api.getInstance().quit(activity);	
			
		}catch (Exception e)
		{
			ExCollector.reportError(e, ExNode.EXIT);
			exitFailed(e);
		}
	}
	
	/**
	 * Always true here, because nothing in this class writes channelHasExitDialog.
	 */
	public boolean isShowExitDialog()
	{
		return channelHasExitDialog;
	}
	public String getSdkSubVersion(){
		return "1";
	}
	public String getChannelSdkVersion(){
		return "2.0.0.2026082709";
	}

	/**
	 * 初始化成功处理。若渠道需要初始化后的一些操作，可在该方法里处理
	 */
	public void initSuccessed()
	{
		Log.d(TAG,"init successed");
		if(QuickSDK.getInstance().getInitNotifier() != null)
		{
			QuickSDK.getInstance().getInitNotifier().onSuccess();
		}
	}
	/**
	 * 初始化失败处理。若渠道需要初始化失败后的一些操作，可在该方法里处理
	 * @param e ,初始化失败的异常
	 */
	public void initFailed(Throwable e)
	{
		Log.e(TAG,"init failed");
		printThrowableInfo(e);
		if(QuickSDK.getInstance().getInitNotifier() != null)
		{
			// Unlike the String overload, the message is passed on as it is, so it can be null.
			QuickSDK.getInstance().getInitNotifier().onFailed(e.getMessage(), "");
		}
	}
	/**
	 * 初始化失败处理。若渠道需要初始化失败后的一些操作，可在该方法里处理
	 * @param errorStr, 初始化失败的异常信息
	 */
	public void initFailed(String errorStr)
	{
		Log.e(TAG,"init failed:" + errorStr);
		if(QuickSDK.getInstance().getInitNotifier() != null)
		{
			QuickSDK.getInstance().getInitNotifier().onFailed(errorStr == null ? "":errorStr, "");
		}
	}
	
	/**
	 * 退出成功处理。若渠道需要退出后的一些操作，可在该方法里处理
	 */
	public void exitSuccessed()
	{
		Log.d(TAG,"exit successed");
		if(QuickSDK.getInstance().getExitNotifier() != null)
		{
			QuickSDK.getInstance().getExitNotifier().onSuccess();
		}
		
	}
	/**
	 * 退出失败处理。若渠道需要退出失败后的一些操作，可在该方法里处理
	 * @param e ,退出失败的异常
	 */
	public void exitFailed(Throwable e)
	{
		Log.e(TAG,"exit failed");
		printThrowableInfo(e);
		if(QuickSDK.getInstance().getExitNotifier() != null)
		{
		    QuickSDK.getInstance().getExitNotifier().onFailed(e.getMessage(), "");
		}
	}
	/**
	 * 退出失败处理。若渠道需要退出失败后的一些操作，可在该方法里处理
	 * @param errorStr ,退出失败的异常信息
	 */
	public void exitFailed(String errorStr)
	{
		Log.e(TAG,"exit failed :" + errorStr);
		if(QuickSDK.getInstance().getExitNotifier() != null)
		{
			QuickSDK.getInstance().getExitNotifier().onFailed(errorStr == null ? "":errorStr, "");
		}
	}
	
	/** * 打印异常信息 * */
	public static void printThrowableInfo(Throwable e) 
	{
		Log.e(TAG,"====printThrowableInfo begin====");
	    StringWriter writer = new StringWriter();
	    PrintWriter printWriter = new PrintWriter(writer);
	    // Writes the full stack trace into a string so that it can be logged as a single entry.
	    e.printStackTrace(printWriter);
	    printWriter.flush();
	    printWriter.close();
		Log.e(TAG,writer.toString());
		Log.e(TAG,"====printThrowableInfo end====");

	}
	
	
	private static class AdapterHolder
	{
		/**
		 * The JVM runs this initializer once, on the first getInstance call, which creates the
		 * single adapter lazily.
		 */
		private static SdkAdapter adapter = new SdkAdapter();
	}
	
	public static SdkAdapter getInstance()
	{
		return AdapterHolder.adapter;
	}
	@Override
	public void checkUpdate(Activity activity) {
		 
	}
}
