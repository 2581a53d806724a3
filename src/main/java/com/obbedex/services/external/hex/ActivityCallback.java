/*
 * Adapts ResultCallback to an Activity: the final onFinish and onException post their work to the
 * activity's UI thread, and skip it when the activity is null or finishing. A result that is a
 * BaseResponse with code 0 goes to the overridable onDataLoaded. Any other code shows the response
 * message as a warning toast. An exception, or a result that is not a BaseResponse, shows the
 * load-failure tip string.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

public class ActivityCallback<T> implements ResultCallback<T> {
   private Activity activity;

   public ActivityCallback(Activity activity) {
      this.activity = activity;
   }

   public void onDataLoaded(T data) {
   }

   public void showToast(String message) {
      ToastUtil.showWarningWithDuration(this.activity, message, 0);
   }

   @Override
   public final void onException(final Exception exception) {
      if (this.activity != null && !this.activity.isFinishing()) {
         this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               SdkLog.logException(exception);
               ActivityCallback.this.showToast(ActivityCallback.this.activity.getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_webview_load_fail_tips")));
            }
         });
      }

   }

   @Override
   public final void onFinish(final T result) {
      if (this.activity != null && !this.activity.isFinishing()) {
         this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // A result that is not a BaseResponse, including null, never reaches onDataLoaded.
               if (result instanceof BaseResponse) {
                  if (((BaseResponse)result).getCode() == 0) {
                     try {
                        // An exception thrown by a subclass's onDataLoaded is only logged at debug
                        // level, so no toast appears.
                        ActivityCallback.this.onDataLoaded(result);
                     } catch (Exception e) {
                        SdkLog.logDebugAll("TAG", "run: " + e.fillInStackTrace());
                     }
                  } else {
                     ActivityCallback.this.showToast(((BaseResponse)result).getMsg());
                  }
               } else {
                  ActivityCallback.this.showToast(ActivityCallback.this.activity.getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_webview_load_fail_tips")));
               }

            }
         });
      }

   }
}
