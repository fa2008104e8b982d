/*
 * Exercises WindowInsetsHelper's listener installation and manual dispatch on a Robolectric view.
 * The shared callback appends each view and insets it receives to calls and returns the fixed
 * answer object. The size of calls therefore grows by two per invocation, and assertSame shows
 * that the callback's result reached the caller.
 */
package app.insets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.ar6013.fb.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsHelperTest {
   final View view = new View(RuntimeEnvironment.getApplication());
   final WindowInsets insets = new WindowInsets.Builder().build();
   final WindowInsets answer = new WindowInsets.Builder().build();
   final List<Object> calls = new ArrayList<>();
   final CompatInsetsCallback callback = (view, insets) -> {
      this.calls.add(view);
      this.calls.add(insets);
      return this.answer;
   };

   @Test
   public void listenerReachesCallbackAndStoredListenerIsDispatched() {
      WindowInsetsHelper.setCompatInsetsListener(this.view, this.callback);
      // Platform dispatch goes through the installed listener, and the callback's answer comes
      // back unchanged.
      assertSame(this.answer, this.view.dispatchApplyWindowInsets(this.insets));
      assertEquals(List.of(this.view, this.insets), this.calls);

      // With no wrapper stored under the animation-callback tag, manual dispatch is expected not
      // to reach the callback, so the count stays at 2.
      WindowInsetsHelper.dispatchApplyWindowInsets(this.insets, this.view);
      assertEquals(2, this.calls.size());
      // After a wrapper is stored under that tag, the next manual dispatch invokes it, taking the
      // count to 4.
      this.view.setTag(R.id.tag_window_insets_animation_callback, new CompatInsetsWrapper(this.view, this.callback));
      WindowInsetsHelper.dispatchApplyWindowInsets(this.insets, this.view);
      assertEquals(4, this.calls.size());
   }

   @Test
   public void tagBranches() {
      // A null callback clears the listener when none is stored, else restores the stored one.
      WindowInsetsHelper.setCompatInsetsListener(this.view, this.callback);
      WindowInsetsHelper.setCompatInsetsListener(this.view, null);
      this.view.dispatchApplyWindowInsets(this.insets);
      assertTrue(this.calls.isEmpty());
      this.view.setTag(R.id.tag_window_insets_animation_callback, new CompatInsetsWrapper(this.view, this.callback));
      WindowInsetsHelper.setCompatInsetsListener(this.view, null);
      // assertSame shows that the restored wrapper's callback produced this reply; calls now holds
      // two entries.
      assertSame(this.answer, this.view.dispatchApplyWindowInsets(this.insets));

      View dispatching = new View(RuntimeEnvironment.getApplication());
      // A view flagged as already dispatching must not reach the callback: the count stays at the
      // two entries from the previous dispatch.
      dispatching.setTag(R.id.tag_compat_insets_dispatch, Boolean.TRUE);
      WindowInsetsHelper.setCompatInsetsListener(dispatching, this.callback);
      dispatching.dispatchApplyWindowInsets(this.insets);
      assertEquals(2, this.calls.size());

      int sdk = Build.VERSION.SDK_INT;
      // At API 29 the helper is expected to keep the wrapper under tag_on_apply_window_listener
      // and drop it for a null callback. The finally block restores the real level for later
      // tests.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
      try {
         WindowInsetsHelper.setCompatInsetsListener(this.view, this.callback);
         assertTrue(this.view.getTag(R.id.tag_on_apply_window_listener) instanceof CompatInsetsWrapper);
         WindowInsetsHelper.setCompatInsetsListener(this.view, null);
         assertNull(this.view.getTag(R.id.tag_on_apply_window_listener));
      } finally {
         ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
      }
   }
}
