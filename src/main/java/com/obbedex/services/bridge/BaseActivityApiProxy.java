/*
 * Routes every Activity lifecycle call to one of two targets chosen once, at construction: the
 * object the subclass's createBaseActivityApiImpl returns, or the delegate passed in when that
 * returns null. Both fields are final, so the choice never changes for the life of the proxy. Each
 * override tests shared, calls exactly one target with the same arguments, and returns that
 * target's result where there is one.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbedex.services.external.hex.ActivityDelegate;
import com.obbedex.shared.services.activity.BaseActivityApiImpl;

/**
 * Sends each lifecycle call to the shared SDK's implementation when one could be built, else to
 * the given delegate.
 */
public abstract class BaseActivityApiProxy extends ActivityDelegate {

	/**
	 * Fallback target. Nothing checks it for null, so it must be non-null whenever
	 * createBaseActivityApiImpl returns null, or every lifecycle call throws NullPointerException.
	 */
	private final ActivityDelegate delegate;
	private final BaseActivityApiImpl shared;

	public BaseActivityApiProxy(Activity activity, ActivityDelegate delegate) {
		super(activity);
		this.delegate = delegate;
		// The factory runs inside the constructor, after super(activity) but before the subclass's
		// own field initializers and constructor body. An override must therefore rely only on its
		// activity argument.
		this.shared = createBaseActivityApiImpl(activity);
	}

	/**
	 * Returning null sends every call to the delegate for the whole life of this proxy.
	 */
	public abstract BaseActivityApiImpl createBaseActivityApiImpl(Activity activity);

	@Override
	public boolean finish(Activity activity) {
		// Only the chosen target is asked. The boolean it returns goes straight back to the
		// caller, and the other target never sees the call.
		return shared != null ? shared.finish(activity) : delegate.finish(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		if (shared != null) shared.onActivityResult(requestCode, resultCode, data, activity);
		else delegate.onActivityResult(requestCode, resultCode, data, activity);
	}

	@Override
	public boolean onBackPressed(Activity activity) {
		return shared != null ? shared.onBackPressed(activity) : delegate.onBackPressed(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		if (shared != null) shared.onCreate(savedInstanceState, activity);
		else delegate.onCreate(savedInstanceState, activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		if (shared != null) shared.onDestroy(activity);
		else delegate.onDestroy(activity);
	}

	@Override
	public void onLowMemory(Activity activity) {
		if (shared != null) shared.onLowMemory(activity);
		else delegate.onLowMemory(activity);
	}

	@Override
	public void onNewIntent(Intent intent, Activity activity) {
		if (shared != null) shared.onNewIntent(intent, activity);
		else delegate.onNewIntent(intent, activity);
	}

	@Override
	public void onPause(Activity activity) {
		if (shared != null) shared.onPause(activity);
		else delegate.onPause(activity);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
		if (shared != null) shared.onRestoreInstanceState(savedInstanceState, activity);
		else delegate.onRestoreInstanceState(savedInstanceState, activity);
	}

	@Override
	public void onResume(Activity activity) {
		if (shared != null) shared.onResume(activity);
		else delegate.onResume(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, Activity activity) {
		if (shared != null) shared.onSaveInstanceState(outState, activity);
		else delegate.onSaveInstanceState(outState, activity);
	}

	@Override
	public void onStart(Activity activity) {
		if (shared != null) shared.onStart(activity);
		else delegate.onStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		if (shared != null) shared.onStop(activity);
		else delegate.onStop(activity);
	}
}
