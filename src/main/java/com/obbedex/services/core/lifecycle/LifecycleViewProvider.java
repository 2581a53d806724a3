/*
 * Base class for a screen that runs in one of two modes. In lifecycle mode, a LifecycleViewStack
 * attaches it and it builds its own view through onCreateView inside the stack's root. In fragment
 * mode, a BaseFragment hosts it after callOnFragmentAttach. Navigation, activity, root view and
 * activity launches check the fragment first and otherwise use the stack-side data. Subclasses
 * override onCreateView and the empty lifecycle hooks; onDestroy forwards to onDestroyView.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.external.hex.SdkLog;

public class LifecycleViewProvider implements ILifecycleView, ILifecycleStartActivity {
    /**
     * Holds the stack-side state. The bundle is used in both modes.
     */
    static public class LifecycleViewData {
        private View mContainerView = null;
        private Activity mAc = null;
        private ILifecycleStartActivity mLifecycleInstance = null;
        private LifecycleViewStack mStack = null;
        private Bundle mBundle = null;
    }

    private final LifecycleViewData mData = new LifecycleViewData();

    /**
     * 只在fragment模式下不为null
     */
    private BaseFragment mSupportFragment = null;
    private boolean mIsLifecycleMode;

    public LifecycleViewProvider() {
        // Providers start in lifecycle mode. Only callOnFragmentAttach switches it off, and
        // callOnAttach switches it back on.
        mIsLifecycleMode = true;
    }

    /**
     * In lifecycle mode this pops the provider from its stack, which destroys it and, if it was on
     * top, restarts the view below. dismiss behaves the same way.
     */
    public void back() {
        if (mData.mStack != null) {
            mData.mStack.pop(this);
        }
        if (mSupportFragment != null) {
            mSupportFragment.back();
        }
    }

    public final void callOnAttach(LifecycleViewStack stack, Activity activity, ViewGroup parent, ILifecycleStartActivity ins) {
        mIsLifecycleMode = true;
        mData.mAc = activity;
        mData.mStack = stack;
        mData.mLifecycleInstance = ins;

        // The stack references are stored even when the activity is null; only view creation is
        // skipped.
        if (activity == null) {
            SdkLog.logErrorAll("callOnAttach when activity is null,skipping this req");
            return;
        }
        // The arguments set through setArguments are passed as the savedInstanceState parameter.
        mData.mContainerView = onCreateView(LayoutInflater.from(activity), parent, mData.mBundle);
        if (mData.mContainerView == null) {
            // This base class returns null from onCreateView, so every subclass attached to a
            // stack must override it.
            throw new IllegalArgumentException("onCreateView fail" + this);
        }
    }

    public final void callOnFragmentAttach(BaseFragment fragment) {
        mData.mBundle = fragment.getArguments();
        // mAc is a field of the fragment and is read directly.
        mData.mAc = fragment.mAc;
        mSupportFragment = fragment;
        mIsLifecycleMode = false;
    }

    /**
     * In lifecycle mode this closes every view on the stack. In fragment mode it finishes the
     * hosting activity.
     */
    public void closeAll() {
        if (mData.mStack != null) {
            mData.mStack.closeAll();
        }

        if (mSupportFragment != null) {
            mSupportFragment.mAc.finish();
        }
    }

    public void dismiss() {
        if (mData.mStack != null) {
            mData.mStack.pop(this);
        }
        if (mSupportFragment != null) {
            mSupportFragment.back();
        }
    }

    public final Activity getActivity() {
        if (mSupportFragment != null) {
            return mSupportFragment.mAc;
        }

        return mData.mAc;
    }

    public final Bundle getArguments() {
        return mData.mBundle;
    }

    public final View getRootView() {
        if (mSupportFragment != null) {
            return mSupportFragment.getRootView();
        }
        return mData.mContainerView;
    }

    protected boolean isInLifecycleMode() {
        return mIsLifecycleMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the stack pop this view on Back; returning true keeps it open and
        // consumes the key.
        return false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onDestroy() {
        onDestroyView();
    }

    public void onDestroyView() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public final void setArguments(Bundle bundle) {
        mData.mBundle = bundle;
    }

    /**
     * With neither a fragment nor an attached instance, the request is dropped without any notice.
     */
    @Override
    public void startActivityFromFragment(Intent intent, int requestCode) {
        if (mSupportFragment != null) {
            mSupportFragment.startActivityFromFragment(intent, requestCode);
        } else {
            if (mData.mLifecycleInstance != null) {
                mData.mLifecycleInstance.startActivityFromFragment(intent, requestCode);
            }
        }
    }
}
