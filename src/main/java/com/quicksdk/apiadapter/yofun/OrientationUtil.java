/*
 * Stores a preferred screen orientation in the private "settings" shared preferences and applies
 * it to activities. getOrientation reads the stored value and falls back to sensor landscape.
 * applyOrientation maps that value onto an activity. toggleOrientation flips the stored value
 * between sensor portrait and sensor landscape without touching any activity, so applyOrientation
 * must be called afterwards for the change to show.
 */
package com.quicksdk.apiadapter.yofun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

public final class OrientationUtil {
      private static final String ORIENTATION_KEY = "orientation";

      private static final String SETTING_FILE_NAME = "settings";

      /**
       * Returns sensor landscape when nothing has been stored yet.
       */
      public static int getOrientation(Context context) {
          return context.getSharedPreferences(SETTING_FILE_NAME,
                                              Context.MODE_PRIVATE)
                        .getInt(ORIENTATION_KEY,
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      }
      /**
     * <p>Gets activity orientation from shared preferences, then applies it.</p>
     *
     * @param activity activity which need to apply this config
     */
      public static void applyOrientation(Activity activity) {
        // Any stored value other than sensor portrait is applied as sensor landscape.
        if (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == getOrientation(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

      public static void toggleOrientation(Context context) {
          int orientation;
          // Example: with nothing stored, the read yields landscape, so portrait is written.
          if (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == getOrientation(context)) {
              orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
          } else {
              orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
          }

          final SharedPreferences settings = context.getSharedPreferences(SETTING_FILE_NAME,
                                                                    Context.MODE_PRIVATE);
          final SharedPreferences.Editor editor = settings.edit();
          editor.putInt(ORIENTATION_KEY, orientation);
          // apply updates the in-memory preferences at once and writes to disk in the background,
          // so a following getOrientation already sees the new value.
          editor.apply();
      }
  }
