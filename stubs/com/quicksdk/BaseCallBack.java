/* Stand-in for the QuickSDK host framework, which loads the channel adapter; only what the adapter calls or implements. */
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object result);
}
