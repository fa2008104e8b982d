/*
 * Adapts a CompatInsetsCallback to the platform insets listener.
 */
package app.insets;

import android.view.View;
import android.view.WindowInsets;

public final class CompatInsetsWrapper implements View.OnApplyWindowInsetsListener {
   public final View view;
   public final CompatInsetsCallback callback;

   public CompatInsetsWrapper(View view, CompatInsetsCallback callback) {
      this.view = view;
      this.callback = callback;
   }

   @Override
   public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
      // Passes the view fixed at construction rather than the one the platform supplies, and
      // returns whatever insets the callback gives.
      return this.callback.onApplyWindowInsets(this.view, insets);
   }
}
