/*
 * Copies a NotificationBuilder's settings onto a new platform Notification.Builder inside the
 * constructor, so notificationBuilder is complete as soon as the wrapper exists. Scalar settings
 * go over in one chain, then people, the optional large icon and each action are added in list
 * order.
 */
package app.taltevan;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import app.notification.ActionBuilder;
import app.notification.NotificationBuilder;

/**
 * Carries a NotificationBuilder's settings over to a platform Notification.Builder.
 */
public final class BuilderWrapper {
   public final NotificationBuilder builder;
   public final Notification.Builder notificationBuilder;

   public BuilderWrapper(NotificationBuilder builder) {
      this.builder = builder;
      Notification.Builder platform;
      // From API 26 the platform builder takes a channel id; older releases use the context-only
      // constructor, which has none.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         platform = new Notification.Builder(builder.context, builder.channelId);
      } else {
         platform = new Notification.Builder(builder.context);
      }
      platform.setWhen(builder.notification.when)
            .setContentTitle(builder.contentTitle)
            .setContentText(builder.contentText)
            .setContentIntent(builder.contentIntent)
            .setNumber(builder.number)
            .setOngoing(builder.ongoing)
            .setDefaults(builder.defaults)
            .setShowWhen(builder.showWhen)
            .setLocalOnly(builder.localOnly)
            .setPriority(builder.priority)
            .setColor(builder.color)
            .setExtras(builder.extras);
      // people holds raw Objects, and each one is cast to String before it is added.
      for (Object person : builder.people) {
         platform.addPerson((String) person);
      }
      // A null largeIcon leaves the platform icon unset; otherwise its b field must hold a Bitmap.
      if (builder.largeIcon != null) {
         platform.setLargeIcon((Bitmap) builder.largeIcon.b);
      }
      for (Object item : builder.actions) {
         ActionBuilder action = (ActionBuilder) item;
         // Each action's icon comes from its resource id in the builder's context. Its extras and
         // generated-replies flag are copied before build.
         Icon icon = Icon.createWithResource(builder.context, action.iconResId);
         platform.addAction(new Notification.Action.Builder(icon, action.title, action.actionIntent)
               .addExtras(action.extras)
               .setAllowGeneratedReplies(action.allowGeneratedReplies)
               .build());
      }
      this.notificationBuilder = platform;
   }
}
