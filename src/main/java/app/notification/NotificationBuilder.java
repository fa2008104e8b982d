/*
 * Collects notification settings in public fields and turns them into a platform Notification. The
 * constructor sets the current time and defaults, and setStyle and setLargeIcon adjust that state.
 * build hands the builder to a BuilderWrapper, lets the style apply itself to that wrapper, builds
 * the notification and tags its extras with the style's template name.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import app.taltevan.BuilderWrapper;

import com.ar6013.fb.app.R;

import java.util.ArrayList;

public final class NotificationBuilder {
   public String channelId;
   public int number;
   public boolean showWhen;
   public NotificationStyle style;
   public int priority;
   public Bundle extras;
   public CharSequence contentText;
   public CharSequence contentTitle;
   public final ArrayList actions;
   public final ArrayList wearActions;
   public final ArrayList pendingActions;
   public IconCompat largeIcon;
   public int color;
   public final ArrayList people;
   public int defaults;
   public final boolean localOnly;
   public boolean ongoing;
   public final Notification notification;
   public PendingIntent contentIntent;
   public final Context context;

   public NotificationBuilder(Context context, String channelId) {
      this.actions = new ArrayList();
      this.wearActions = new ArrayList();
      this.pendingActions = new ArrayList();
      this.showWhen = true;
      this.ongoing = false;
      this.priority = Notification.PRIORITY_DEFAULT;
      this.defaults = 0;
      Notification notification = new Notification();
      this.context = context;
      this.channelId = channelId;
      notification.when = System.currentTimeMillis();
      notification.audioStreamType = Notification.STREAM_DEFAULT;
      this.color = Notification.COLOR_DEFAULT;
      this.people = new ArrayList();
      this.localOnly = true;
      this.notification = notification;
   }

   /**
    * Caps text at 5120 chars, so a 6000-char title keeps its first 5120; shorter text and null
    * come back unchanged.
    */
   public static CharSequence truncate(CharSequence cs) {
      if (cs == null) {
         return cs;
      } else {
         int end = cs.length();
         if (end > 5120) {
            end = 5120;
            return cs.subSequence(0, end);
         } else {
            return cs;
         }
      }
   }

   public final Notification build() {
      BuilderWrapper wrapper = new BuilderWrapper(this);
      NotificationBuilder builder = wrapper.builder;
      NotificationStyle style = builder.style;
      // The style applies before the platform build so that its changes reach the wrapped builder.
      if (style != null) {
         style.apply(wrapper);
      }

      Notification notification;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         notification = wrapper.notificationBuilder.build();
      } else {
         notification = wrapper.notificationBuilder.build();
      }

      if (style != null) {
         builder.style.getClass();
      }

      // Records the style's template name under the compat key in the built notification's extras;
      // nothing is written when extras is null.
      if (style != null) {
         BaseBundle notificationExtras = notification.extras;
         if (notificationExtras != null) {
            notificationExtras.putString("androidx.core.app.extra.COMPAT_TEMPLATE", style.templateName());
         }
      }

      return notification;
   }

   public final void setLargeIcon(Bitmap icon) {
      IconCompat compat;
      if (icon == null) {
         compat = null;
      } else {
         // Before O_MR1 an oversized bitmap is scaled to fit the maximum dimensions, keeping its
         // aspect ratio: 400x200 with limits 100x100 uses scale 0.25 and becomes 100x50.
         // Math.max(1, ...) keeps a zero width or height from dividing by zero.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            Resources resources = context.getResources();
            int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (icon.getWidth() > maxWidth || icon.getHeight() > maxHeight) {
               double scale = Math.min((double)maxWidth / (double)Math.max(1, icon.getWidth()), (double)maxHeight / (double)Math.max(1, icon.getHeight()));
               // Rounding up keeps a small side from scaling to 0 pixels: width 3 at scale 0.1
               // becomes 1.
               int scaledWidth = (int)Math.ceil(icon.getWidth() * scale);
               int scaledHeight = (int)Math.ceil(icon.getHeight() * scale);
               icon = Bitmap.createScaledBitmap(icon, scaledWidth, scaledHeight, true);
            }
         }

         icon.getClass();
         // Wraps the bitmap in an IconCompat built with type 1; a null bitmap clears largeIcon
         // instead.
         IconCompat bitmapIcon = new IconCompat(1);
         bitmapIcon.b = icon;
         compat = bitmapIcon;
      }

      largeIcon = compat;
   }

   /**
    * Links style and builder both ways. The recursive call finds style already equal and returns
    * at once, so it runs a single time, and passing the current style again does nothing.
    */
   public final void setStyle(NotificationStyle notificationStyle) {
      if (style != notificationStyle) {
         style = notificationStyle;
         if (notificationStyle != null && notificationStyle.builder != this) {
            notificationStyle.builder = this;
            setStyle(notificationStyle);
         }
      }
   }
}
