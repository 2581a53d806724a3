/*
 * Shows toasts with a custom layout. Every show method ends in showToastWithIcon, which builds the
 * toast with createToast and shows it only if one was made. Plain toasts pass -1 as the icon,
 * while success and warning toasts pass their drawable ids. The Default and Res variants use the
 * application context from MuMuApiImpl. Exceptions from building or showing a toast are printed
 * and swallowed.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.core.MuMuApiImpl;

public class ToastUtil {
   /**
    * Loads the string resource through the application's resources and shows it as a short plain
    * toast. A -1 id and empty text are both ignored. An id with no resource throws inside the try,
    * and the exception is only printed.
    */
   public static void showToastRes(int resId) {
      try {
         if (resId == -1) {
            return;
         }

         Context application = MuMuApiImpl.getApplication();
         Resources resources = application.getResources();
         if (resources == null) {
            return;
         }

         CharSequence text = resources.getText(resId);
         if (text.length() > 0) {
            showPlainToast(application, text.toString(), Toast.LENGTH_SHORT);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns null for a null context, a null or empty message, or any exception while building.
    * The custom view is set only when the inflater and its text view are found; otherwise the
    * toast comes back without a view.
    */
   public static Toast createToast(Context context, String message, int duration, int iconResId) {
      if (context != null && message != null && !message.isEmpty()) {
         try {
            Toast toast = new Toast(context);
            Object systemService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (systemService instanceof LayoutInflater) {
               View view = ((LayoutInflater)systemService).inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_toast"), null, false);
               TextView textView = (TextView)view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_toast_text"));
               if (textView != null) {
                  UiScaleUtil.initIfNeeded(context);
                  int leftPadding = UiScaleUtil.scaledPixels(12);
                  int horizontalPadding = UiScaleUtil.scaledPixels(20);
                  int iconSize = UiScaleUtil.scaledPixels(24);
                  int drawablePadding = UiScaleUtil.scaledPixels(8);
                  int minHeight = UiScaleUtil.scaledPixels(48);
                  int hasIcon;
                  if (iconResId != -1) {
                     hasIcon = 1;
                  } else {
                     hasIcon = 0;
                  }

                  textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                  textView.setMinHeight(minHeight);
                  // With an icon the padding is 12 on the left and 20 on the right. With no icon
                  // both sides are 20: iconResId -1 gives padding (20, 0, 20, 0).
                  if (hasIcon == 0) {
                     leftPadding = horizontalPadding;
                  }

                  textView.setPadding(leftPadding, 0, horizontalPadding, 0);
                  textView.setText(message);
                  UiScaleUtil.setScaledTextSize(textView, 16);
                  if (hasIcon != 0) {
                     textView.setCompoundDrawablePadding(drawablePadding);
                     Resources resources = context.getResources();
                     if (resources != null) {
                        Drawable drawable = resources.getDrawable(iconResId);
                        if (drawable != null) {
                           // setCompoundDrawables draws with the drawable's current bounds, so
                           // they are set here to a square of 24 scaled px.
                           drawable.setBounds(0, 0, iconSize, iconSize);
                           textView.setCompoundDrawables(drawable, null, null, null);
                        }
                     }
                  }

                  // Runs only after the text view is set up; if it was missing, the toast keeps no
                  // view.
                  toast.setView(view);
               }
            }

            toast.setDuration(duration);
            // The toast sits 50 scaled px below the top edge.
            toast.setGravity(Gravity.TOP, 0, UiScaleUtil.scaledPixels(50));
            return toast;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return null;
   }

   /**
    * Unlike showToastWithDuration, this does not check the message; createToast still rejects a
    * null or empty one.
    */
   public static void showToast(Context context, String message) {
      if (context != null) {
         showPlainToast(context, message, Toast.LENGTH_SHORT);
      }
   }

   public static void showToastWithDuration(Context context, String message, int duration) {
      if (context != null && message != null && !TextUtils.isEmpty(message)) {
         showPlainToast(context, message, duration);
      }
   }

   public static void showToastDefault(String message) {
      if (message != null && !message.isEmpty()) {
         Context application = MuMuApiImpl.getApplication();
         showPlainToast(application, message, Toast.LENGTH_SHORT);
      }
   }

   /**
    * Uses the same lookup as showToastRes but shows the text with the success icon.
    */
   public static void showSuccessRes(int resId) {
      try {
         if (resId == -1) {
            return;
         }

         Context application = MuMuApiImpl.getApplication();
         Resources resources = application.getResources();
         if (resources == null) {
            return;
         }

         CharSequence text = resources.getText(resId);
         if (text.length() > 0) {
            showSuccessWithDuration(application, text.toString(), Toast.LENGTH_SHORT);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void showSuccess(Context context, String message) {
      if (context != null && message != null && !message.isEmpty()) {
         showToastWithIcon(context, message, Toast.LENGTH_SHORT, ResourceUtil.getResourceId("drawable", "mumu_sdk_toast_success"));
      }
   }

   public static void showSuccessWithDuration(Context context, String message, int duration) {
      if (context != null && message != null && !message.isEmpty()) {
         showToastWithIcon(context, message, duration, ResourceUtil.getResourceId("drawable", "mumu_sdk_toast_success"));
      }
   }

   /**
    * The only place a toast is shown; nothing happens when createToast returns null.
    */
   public static void showToastWithIcon(Context context, String message, int duration, int iconResId) {
      try {
         Toast toast = createToast(context, message, duration, iconResId);
         if (toast != null) {
            toast.show();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void showSuccessDefault(String message) {
      if (message != null && !message.isEmpty()) {
         Context application = MuMuApiImpl.getApplication();
         showToastWithIcon(application, message, Toast.LENGTH_SHORT, ResourceUtil.getResourceId("drawable", "mumu_sdk_toast_success"));
      }
   }

   /**
    * -1 tells createToast to add no icon and to use the same padding on both sides.
    */
   public static void showPlainToast(Context context, String message, int duration) {
      showToastWithIcon(context, message, duration, -1);
   }

   /**
    * Uses the warning icon and always shows a short toast on the application context.
    */
   public static void showWarningDefault(String message) {
      if (message != null && !message.isEmpty()) {
         Context application = MuMuApiImpl.getApplication();
         showToastWithIcon(application, message, Toast.LENGTH_SHORT, ResourceUtil.getResourceId("drawable", "mumu_sdk_toast_warn"));
      }
   }

   public static void showWarningWithDuration(Context context, String message, int duration) {
      if (context != null && message != null && !message.isEmpty()) {
         showToastWithIcon(context, message, duration, ResourceUtil.getResourceId("drawable", "mumu_sdk_toast_warn"));
      }
   }
}
