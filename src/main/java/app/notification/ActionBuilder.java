/*
 * Holds one notification action with a fixed drawable icon, a title cut to NotificationBuilder's
 * length limit, the intent and an empty extras bundle; each action starts visible with generated
 * replies allowed.
 */
package app.notification;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import com.ar6013.fb.app.R;

public final class ActionBuilder {
   public int iconResId;
   public IconCompat icon;
   public final CharSequence title;
   public final PendingIntent actionIntent;
   public boolean visible;
   public final Bundle extras;
   public final boolean allowGeneratedReplies;

   public ActionBuilder(String title, PendingIntent pendingIntent) {
      IconCompat iconCompat = IconCompat.b(R.drawable.common_full_open_on_phone);
      this.icon = iconCompat;
      // iconResId is copied from c() only when d() returns 2; otherwise it stays 0.
      if (iconCompat != null && iconCompat.d() == 2) {
         this.iconResId = this.icon.c();
      }

      this.title = NotificationBuilder.truncate(title);
      this.actionIntent = pendingIntent;
      this.extras = new Bundle();
      this.allowGeneratedReplies = true;
      this.visible = true;
   }
}
