/*
 * Hangs one headless Fragment, found by tag, on an activity. It forwards that fragment's lifecycle
 * and activity-result events to the registered callbacks, in registration order. attach creates
 * the fragment on first use and returns it as the way to start activities for a result. detach
 * only removes a callback and leaves the fragment in place. Each LifecycleInstance owns its own
 * callback list, which onDestroy empties after notifying.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.SdkLog;

import java.util.ArrayList;

public class LifecycleFunction {
    /**
     * Adds activity-result, start, stop and destroy events to the back handling inherited from
     * FragmentBackHandler.
     */
    public interface SimpleCallback extends FragmentBackHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onDestroy();

        void onStart();

        void onStop();
    }

    static private final String TAG = "MuMuSDK_LifeFunction";

    /**
     * 将回调挂到Activity上的无界面Fragment，已存在则复用
     */
    public static ILifecycleStartActivity attach(Activity ac, SimpleCallback cb) {
        // One LifecycleInstance per activity. Calling attach twice with the same callback keeps
        // one copy, so each event reaches it once.
        final FragmentManager fm = ac.getFragmentManager();
        // The cast assumes no other fragment in this activity uses this tag.
        LifecycleInstance instance = (LifecycleInstance) fm.findFragmentByTag(TAG);
        if (instance != null) {
            instance.addCallback(cb);
            return instance;
        }

        instance = new LifecycleInstance();
        instance.addCallback(cb);
        // The commit runs asynchronously, so findFragmentByTag sees the new fragment only after
        // the transaction has executed. commitAllowingStateLoss lets this happen even after the
        // activity has saved its state.
        fm.beginTransaction().add(instance, TAG).commitAllowingStateLoss();
        return instance;
    }

    /**
     * Does nothing if the fragment was never added or is already gone.
     */
    public static void detach(Activity ac, SimpleCallback cb) {
        LifecycleInstance instance = (LifecycleInstance) ac.getFragmentManager().findFragmentByTag(TAG);
        if (instance != null) {
            instance.removeCallback(cb);
        }
    }

    public static class LifecycleInstance extends Fragment implements ILifecycleStartActivity {
        /**
         * Kept in registration order, which is also the order in which callbacks are notified.
         */
        private final ArrayList<SimpleCallback> mCallbacks = new ArrayList<>();

        public void addCallback(SimpleCallback cb) {
            if (!mCallbacks.contains(cb)) mCallbacks.add(cb);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            for (SimpleCallback c : mCallbacks) {
                c.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Callbacks get onDestroy here. The list is then cleared, so callers must attach again to
         * a new fragment.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            for (SimpleCallback c : mCallbacks) {
                c.onDestroy();
            }
            mCallbacks.clear();
            SdkLog.logInfoAll(TAG, "onDestroy");
        }


        @Override
        public void onStart() {
            super.onStart();
            for (SimpleCallback c : mCallbacks) {
                c.onStart();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            for (SimpleCallback c : mCallbacks) {
                c.onStop();
            }
        }

        public void removeCallback(SimpleCallback cb) {
            mCallbacks.remove(cb);
        }

        @Override
        public void startActivityFromFragment(Intent intent, int requestCode) {
            // Starting from the fragment routes the result back to this fragment's
            // onActivityResult, and from there to every callback. The zero transition suppresses
            // the launch animation.
            startActivityForResult(intent, requestCode);
            getActivity().overridePendingTransition(0, 0);
        }
    }
}
