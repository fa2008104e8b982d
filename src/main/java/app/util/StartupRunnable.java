package app.util;

import app.taltevan.ApkAttributionPlugin;

/**
 * Loads the attribution once at start-up, so the first getAttribution finds it cached.
 */
public final class StartupRunnable implements Runnable {
   public final int kind;
   public final ApkAttributionPlugin plugin;

   public StartupRunnable(int kind, ApkAttributionPlugin plugin) {
      this.kind = kind;
      this.plugin = plugin;
   }

   @Override
   public void run() {
      this.plugin.loadAttribution();
   }
}
