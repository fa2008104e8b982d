package app.taltevan;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registered when no explicit auto-init flag exists; each call-back reads the current default.
 */
public final class InitListener implements Runnable {
   public final ApkAttributionPlugin plugin;

   public InitListener(ApkAttributionPlugin plugin) {
      this.plugin = plugin;
   }

   @Override
   public void run() {
      if (this.plugin.isAutoInitEnabled()) {
         ((FirebaseMessaging) this.plugin.state).requestAutoInit();
      }
   }
}
