/*
 * Sends warnings to the Android log under one shared tag.
 */
package app.attribution;

import android.util.Log;

public abstract class Diagnostics {
   public static final String TAG = "ApkAttribution";

   public static void warn(String message) {
      Log.w(TAG, message);
   }
}
