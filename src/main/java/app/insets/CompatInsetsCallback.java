package app.insets;

import android.view.View;
import android.view.WindowInsets;

/**
 * The caller's insets callback: the view and its insets in, the insets to pass on out.
 */
public interface CompatInsetsCallback {
   WindowInsets onApplyWindowInsets(View view, WindowInsets insets);
}
