package app.notification;

import app.taltevan.BuilderWrapper;

/**
 * A style handed in by the caller of setStyle; builder links it back to its NotificationBuilder.
 */
public abstract class NotificationStyle {
   public NotificationBuilder builder;

   public abstract void apply(BuilderWrapper wrapper);

   public abstract String templateName();
}
