/*
 * Routes window insets through listeners kept in view tags. setCompatInsetsListener wraps a
 * callback, stores the wrapper in a tag on releases before R, and installs it as the view's insets
 * listener unless the dispatch tag is already set. dispatchApplyWindowInsets forwards insets to
 * the listener stored under the animation-callback tag, if any.
 */
package app.insets;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.ar6013.fb.app.R;

public abstract class WindowInsetsHelper {
   public static void dispatchApplyWindowInsets(WindowInsets insets, View view) {
      View.OnApplyWindowInsetsListener listener = (View.OnApplyWindowInsetsListener)view.getTag(R.id.tag_window_insets_animation_callback);
      if (listener != null) {
         listener.onApplyWindowInsets(view, insets);
      }
   }

   public static void setCompatInsetsListener(View view, CompatInsetsCallback callback) {
      CompatInsetsWrapper listener = null;

      if (callback != null) {
         listener = new CompatInsetsWrapper(view, callback);
      }

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
         view.setTag(R.id.tag_on_apply_window_listener, listener);
      }

      if (view.getTag(R.id.tag_compat_insets_dispatch) != null) {
         return;
      }

      if (listener != null) {
         view.setOnApplyWindowInsetsListener(listener);
         return;
      }

      // With no callback, reinstalls the listener held in the animation-callback tag, or clears
      // the listener if that tag is empty.
      view.setOnApplyWindowInsetsListener((View.OnApplyWindowInsetsListener)view.getTag(R.id.tag_window_insets_animation_callback));
   }
}
