/*
 * Checks how ApkAttributionPlugin decides Firebase Messaging auto-init. When there is no stored
 * preference and no manifest flag, the data-collection default decides and a change listener is
 * registered. A stored preference beats the manifest flag. The registrar appends each registered
 * Runnable to listeners, so the tests can count and run them.
 */
package app.taltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import app.datacollection.DataCollectionState;
import app.events.PluginRegistrar;
import app.firebase.FirebaseAppInfo;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoInitTest {
   final Context context = RuntimeEnvironment.getApplication();
   final DataCollectionState dataCollection = new DataCollectionState(true);
   final FirebaseMessaging messaging = new FirebaseMessaging(new FirebaseAppInfo(this.context, () -> this.dataCollection));
   final List<Runnable> listeners = new ArrayList<>();
   /**
    * PluginRegistrar has one abstract method, so a method reference that adds to listeners
    * implements it.
    */
   final PluginRegistrar registrar = this.listeners::add;

   boolean autoInit() {
      return new ApkAttributionPlugin(this.messaging, this.registrar).isAutoInitEnabled();
   }

   void setManifestFlag(boolean enabled) {
      Bundle metaData = new Bundle();
      metaData.putBoolean("firebase_messaging_auto_init_enabled", enabled);
      // Writes the meta-data straight into Robolectric's package info, as if it were declared in
      // the manifest.
      shadowOf(this.context.getPackageManager()).getInternalMutablePackageInfo(this.context.getPackageName()).applicationInfo.metaData = metaData;
   }

   @Test
   public void dataCollectionDefaultDecidesAndListenerRequestsAutoInit() {
      ApkAttributionPlugin plugin = new ApkAttributionPlugin(this.messaging, this.registrar);
      assertTrue(plugin.isAutoInitEnabled());
      // The default is read on each call, not cached when the plugin is built.
      this.dataCollection.autoInitEnabled = false;
      assertFalse(plugin.isAutoInitEnabled());
      assertEquals(1, this.listeners.size());

      // Running the listener while the default is off must not request auto-init.
      this.listeners.get(0).run();
      assertFalse(this.messaging.autoInitRequested);
      this.dataCollection.autoInitEnabled = true;
      // Once the default is on, the same listener requests auto-init.
      this.listeners.get(0).run();
      assertTrue(this.messaging.autoInitRequested);
   }

   @Test
   public void storedPreferenceThenManifestTakePrecedence() {
      // With no stored preference, the manifest flag alone decides.
      setManifestFlag(false);
      assertFalse(autoInit());
      // commit writes synchronously, so the next plugin built sees the stored value.
      this.context.getSharedPreferences("com.google.firebase.messaging", 0).edit().putBoolean("auto_init", true).commit();
      assertTrue(autoInit());
      this.context.getSharedPreferences("com.google.firebase.messaging", 0).edit().putBoolean("auto_init", false).commit();
      setManifestFlag(true);
      assertFalse(autoInit());
      // None of the three plugins, each decided by an explicit flag, registered a listener.
      assertTrue(this.listeners.isEmpty());
   }
}
