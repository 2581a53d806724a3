/*
 * Holds two process-wide static switches that must both be on for any proxy to use the shared SDK.
 * The outer one is set through setEnableSharedLibraryOuter, and the inner one is set by
 * MuMuApiProxy before init.
 */
package com.obbedex.services.bridge;

public class MuMuSharedClient {

	// 共享库外部开关；默认关闭
	private static boolean mIsEnableSharedLibraryOuter;

	// 共享库内部开关，由 MuMuApiProxy 初始化前的检查决定；默认关闭
	private static boolean mIsEnableSharedLibraryInner;

	public static boolean isEnableSharedLibrary() {
		return mIsEnableSharedLibraryOuter && mIsEnableSharedLibraryInner;
	}

	public static void setEnableSharedLibraryInner(boolean enableSharedLibraryInner) {
		MuMuSharedClient.mIsEnableSharedLibraryInner = enableSharedLibraryInner;
	}

	public static void setEnableSharedLibraryOuter(boolean enableSharedLibraryOuter) {
		MuMuSharedClient.mIsEnableSharedLibraryOuter = enableSharedLibraryOuter;
	}
}
