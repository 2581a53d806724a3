/*
 * Hosts a LifecycleViewProvider chosen at run time. newInstance records the provider's class name,
 * and onCreateView builds the provider by reflection, attaches this fragment and returns the
 * provider's view. Lifecycle calls, activity results and back presses are then forwarded, each
 * guarded so nothing happens without a provider. A missing name or failed creation is logged,
 * dismisses the fragment and yields an empty TextView.
 */
package com.obbedex.services.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.lifecycle.LifecycleViewProvider;
import com.obbedex.services.external.hex.SdkLog;

public final class GeneralLifecycleFragment extends BaseFragment implements FragmentBackHandler {

    private static String TAG = "GeneralLifecycleFragment";

    private LifecycleViewProvider instance;

    /**
     * Writes into the caller's Bundle when one is given, replacing any existing class-name entry.
     */
    public static <T extends LifecycleViewProvider> GeneralLifecycleFragment newInstance(Class<T> tClass, Bundle args) {
        GeneralLifecycleFragment fragment = new GeneralLifecycleFragment();

        if (args == null) {
            args = new Bundle();
        }

        args.putString(Const.Param.PARAM_CLASSNAME, tClass.getName());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (instance != null) instance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // Without a provider the press is reported as not handled.
        return instance != null && instance.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() is null for a fragment given no arguments, which would throw here;
        // newInstance always sets them.
        String className = getArguments().getString(Const.Param.PARAM_CLASSNAME, null);
        if (TextUtils.isEmpty(className)) {
            SdkLog.logErrorAll(TAG, "IllegalArgumentException" + Log.getStackTraceString(new IllegalArgumentException("classname not found")));
            dismiss();
            return new TextView(getContext());
        }

        try {
            // Needs a public no-argument constructor; a missing class, a failing constructor or a
            // class that is not a LifecycleViewProvider all land in the catch below.
            instance = (LifecycleViewProvider) Class.forName(className).newInstance();
            SdkLog.logInfoAll(TAG, "created", instance);
        } catch (Throwable throwable) {
            SdkLog.logErrorAll(TAG, throwable);
            dismiss();
            return new TextView(getContext());
        }

        instance.callOnFragmentAttach(this);

        return instance.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (instance != null) instance.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance != null) instance.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (instance != null) instance.onDestroyView();
    }
}
