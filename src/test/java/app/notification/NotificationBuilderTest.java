/*
 * Builds notifications through NotificationBuilder on Robolectric and checks what reaches the
 * platform Notification: content fields, channel, color, style, large icon and actions, plus
 * large-icon scaling across SDK levels.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import app.taltevan.BuilderWrapper;

import com.ar6013.fb.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {
   final Context context = RuntimeEnvironment.getApplication();

   @Test
   public void buildsWithStyleAndActions() {
      // FLAG_IMMUTABLE is given because recent target SDKs reject PendingIntents that carry no
      // mutability flag.
      PendingIntent open = PendingIntent.getActivity(this.context, 1, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
      PendingIntent share = PendingIntent.getActivity(this.context, 2, new Intent("share"), PendingIntent.FLAG_IMMUTABLE);
      NotificationBuilder builder = new NotificationBuilder(this.context, "news");
      builder.contentTitle = "Title";
      builder.contentText = "Text";
      builder.contentIntent = open;
      builder.number = 3;
      builder.color = 0xFF336699;
      // A 6000-character title is expected to come out cut to 5120 characters.
      builder.actions.add(new ActionBuilder("x".repeat(6000), open));
      builder.actions.add(new ActionBuilder("Share", share));
      builder.setLargeIcon(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
      // apply sets a sub text on the platform builder. templateName is expected to land in the
      // compat-template extra of the built notification.
      NotificationStyle style = new NotificationStyle() {
         @Override
         public void apply(BuilderWrapper wrapper) {
            wrapper.notificationBuilder.setSubText("styled");
         }

         @Override
         public String templateName() {
            return "test.Template";
         }
      };
      builder.setStyle(style);
      // setStyle links the style back to the builder that received it.
      assertSame(builder, style.builder);

      Notification notification = builder.build();
      assertEquals("news", notification.getChannelId());
      assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
      assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
      assertEquals(3, notification.number);
      assertEquals(0xFF336699, notification.color);
      assertSame(open, notification.contentIntent);
      assertEquals("styled", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
      assertEquals("test.Template", notification.extras.getString("androidx.core.app.extra.COMPAT_TEMPLATE"));
      assertNotNull(notification.getLargeIcon());
      // Both actions survive in order, so index 0 is the long-titled one and index 1 is Share.
      assertEquals(2, notification.actions.length);
      assertEquals(5120, notification.actions[0].title.length());
      assertEquals("Share", notification.actions[1].title.toString());
      assertSame(share, notification.actions[1].actionIntent);
      // The Share action is expected to carry this drawable as its icon, although its
      // ActionBuilder was given none.
      assertEquals(R.drawable.common_full_open_on_phone, notification.actions[1].getIcon().getResId());
   }

   @Test
   public void largeIconShrinksOnlyBelowSdk27() {
      NotificationBuilder builder = new NotificationBuilder(this.context, "news");
      builder.setLargeIcon(Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888));
      // At the default test SDK the 512x256 bitmap keeps its full width.
      assertEquals(512, ((Bitmap) builder.largeIcon.b).getWidth());
      int sdk = Build.VERSION.SDK_INT;
      // At SDK 26 the same bitmap is expected to be halved to 256x128, which keeps its 2:1 shape.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
      try {
         builder.setLargeIcon(Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888));
      } finally {
         // Restores SDK_INT even if setLargeIcon throws, so later tests see the real level.
         ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
      }
      Bitmap scaled = (Bitmap) builder.largeIcon.b;
      assertEquals(256, scaled.getWidth());
      assertEquals(128, scaled.getHeight());
      // A null icon clears the field, and the built notification then has no large icon.
      builder.setLargeIcon(null);
      assertNull(builder.largeIcon);
      assertNull(builder.build().getLargeIcon());
   }
}
