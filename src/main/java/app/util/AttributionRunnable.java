package app.util;

import android.os.Handler;

import app.attribution.AttributionInfo;
import app.channel.ResultSink;
import app.taltevan.ApkAttributionPlugin;

/**
 * Loads off the main thread, then answers on the main looper, where channel replies belong.
 */
public final class AttributionRunnable implements Runnable {
   public final int kind;
   public final ApkAttributionPlugin plugin;
   public final ResultSink result;

   public AttributionRunnable(int kind, ApkAttributionPlugin plugin, ResultSink result) {
      this.kind = kind;
      this.plugin = plugin;
      this.result = result;
   }

   @Override
   public void run() {
      AttributionInfo info = this.plugin.loadAttribution();
      ((Handler) this.plugin.handler).post(() -> this.result.success(ApkAttributionPlugin.toMap(info)));
   }
}
