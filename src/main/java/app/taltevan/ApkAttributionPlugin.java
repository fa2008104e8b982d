/*
 * Serves attribution data over a method channel and also reads the messaging auto-init setting.
 * The MainActivity constructor fills the shared fields with a main-thread handler, a single-thread
 * executor, the current AttributionInfo and the application Context, then starts a
 * StartupRunnable. The other constructor puts a FirebaseMessaging instance and a PluginRegistrar
 * in the same fields. Each method casts these fields to the types its own path expects, so which
 * methods work depends on the constructor used. loadAttribution prefers the copy in
 * SharedPreferences, reads the APK otherwise, and caches the result.
 */
package app.taltevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;

import app.apk.ApkSigningReader;
import app.apk.AttributionPayload;
import app.attribution.AttributionInfo;
import app.channel.BinaryMessenger;
import app.channel.MethodCall;
import app.channel.MethodCallHandler;
import app.channel.MethodChannel;
import app.channel.Result;
import app.channel.ResultSink;
import app.components.ListenerRegistry;
import app.datacollection.DataCollectionState;
import app.events.PluginRegistrar;
import app.firebase.FirebaseAppInfo;
import app.util.AttributionRunnable;
import app.util.PriorityThreadFactory;
import app.util.StartupRunnable;

import com.example.cpgame.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ApkAttributionPlugin implements MethodCallHandler {
   public final Object appContext;
   public Object handler;
   public Object executor;
   public Object state;
   public boolean initialized;

   public ApkAttributionPlugin(MainActivity activity, BinaryMessenger messenger) {
      this.handler = new Handler(Looper.getMainLooper());
      ThreadFactory threadFactory = new PriorityThreadFactory(1);
      Executor singleExecutor = Executors.newSingleThreadExecutor(threadFactory);
      this.executor = singleExecutor;
      this.state = AttributionInfo.empty();
      this.appContext = activity.getApplicationContext();
      (new MethodChannel(messenger, "cpgame/apk_attribution")).setMethodCallHandler(this);
      singleExecutor.execute(new StartupRunnable(1, this));
   }

   public ApkAttributionPlugin(FirebaseMessaging messaging, PluginRegistrar registrar) {
      this.state = messaging;
      this.appContext = registrar;
   }

   /**
    * Reply map for the channel: fixed enabled, eventConfigId, eventType and pixelId values plus
    * the four record fields. The String casts hold for records built by parse, by empty or by the
    * String constructor.
    */
   public static HashMap toMap(AttributionInfo info) {
      HashMap map = new HashMap();
      map.put("enabled", true);
      map.put("eventConfigId", 648L);
      map.put("eventType", 99);
      map.put("pixelId", "0");
      map.put("fbc", (String) info.fbc);
      map.put("tenantId", info.tenantId);
      map.put("ts", info.timestamp);
      map.put("source", (String) info.source);
      return map;
   }

   /**
    * Runs once per instance. It caches the explicit auto-init flag in executor, and when neither
    * preferences nor the manifest sets one, it registers an InitListener with the registry held in
    * appContext. The initialized flag is the same one loadAttribution uses.
    */
   public synchronized void ensureInitialized() {
      if(!this.initialized) {
         this.executor = this.readAutoInitFlag();
         if(this.executor == null) {
            InitListener listener = new InitListener(this);
            this.handler = listener;
            ((ListenerRegistry)this.appContext).register(listener);
         }

         this.initialized = true;
      }
   }

   /**
    * An explicit flag wins; otherwise the value comes from the app's data-collection state, read
    * under that object's lock.
    */
   public synchronized boolean isAutoInitEnabled() {
      this.ensureInitialized();
      Boolean autoInit = (Boolean) this.executor;
      boolean returnValue;
      if(autoInit != null) {
         returnValue = autoInit;
      } else {
         FirebaseAppInfo app = ((FirebaseMessaging)this.state).a;
         app.checkNotDeleted();
         DataCollectionState dataCollection = app.components.get();
         synchronized(dataCollection) {
            returnValue = dataCollection.autoInitEnabled;
         }
      }

      return returnValue;
   }

   public synchronized AttributionInfo loadAttribution() {
      AttributionInfo result;
      // After the first call the cached state is returned without touching storage, even if the
      // first attempt found nothing.
      if(this.initialized) {
         result = (AttributionInfo) this.state;
      } else {
         this.initialized = true;
         SharedPreferences prefs = ((Context)this.appContext).getSharedPreferences("cpgame_apk_attribution", Context.MODE_PRIVATE);
         String fbc = prefs.getString("fbc", "");
         // A valid stored fbc skips the APK read, and the record is labelled "sharedPreferences"
         // instead of its original source.
         if(AttributionInfo.isValidFbc(fbc)) {
            long tenantId = Math.max(0L, prefs.getLong("tenant_id", 0L));
            long timestamp = Math.max(0L, prefs.getLong("timestamp", 0L));
            AttributionInfo info = new AttributionInfo(fbc, tenantId, timestamp, "sharedPreferences");
            this.state = info;
            result = (AttributionInfo) this.state;
         } else {
            AttributionPayload payload = null;

            try {
               String sourceDir = ((Context)this.appContext).getApplicationInfo().sourceDir;
               File apkFile;
               // A null sourceDir gives a null File, which readAttributionFromApk answers with
               // null; parse then yields the empty record.
               if(sourceDir == null) {
                  apkFile = null;
               } else {
                  apkFile = new File(sourceDir);
               }

               payload = ApkSigningReader.readAttributionFromApk(apkFile);
               AttributionInfo info = AttributionInfo.parse(payload);
               // Only a valid fbc is saved and replaces state; otherwise state stays as it was.
               if(AttributionInfo.isValidFbc((String) info.fbc)) {
                  SharedPreferences.Editor edit = prefs.edit();
                  edit.putString("fbc", (String) info.fbc)
                                       .putLong("tenant_id", info.tenantId)
                                       .putLong("timestamp", info.timestamp)
                          .apply();
                  this.state = info;
               }
            } catch (Exception e) {
            }

            // An exception from the APK read or the JSON parse is swallowed, so the caller gets
            // the unchanged state.
            result = (AttributionInfo) this.state;
         }
      }
      return result;
   }

   /**
    * An explicit auto_init preference wins, then the manifest meta-data key. null means neither is
    * set, which includes a missing package manager or a package that is not found.
    */
   public Boolean readAutoInitFlag() {
      Boolean result;

      done: {
         FirebaseAppInfo firebaseApp;
         Context context;
         SharedPreferences prefs;
         lookup: {
            firebaseApp = ((FirebaseMessaging)this.state).a;
            firebaseApp.checkNotDeleted();
            context = firebaseApp.context;
            prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
            if(prefs.contains("auto_init")) {
               result = Boolean.valueOf(prefs.getBoolean("auto_init", false));
               break done;
            }

            try {
               PackageManager manager = context.getPackageManager();
               if(manager == null) {
                  break lookup;
               }

               // Without GET_META_DATA, metaData is not filled in.
               ApplicationInfo applicationInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
               if(applicationInfo != null) {
                  BaseBundle metaData = applicationInfo.metaData;
                  if(metaData != null && metaData.containsKey("firebase_messaging_auto_init_enabled")) {
                     result = Boolean.valueOf(applicationInfo.metaData.getBoolean("firebase_messaging_auto_init_enabled"));
                     break done;
                  }
               }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
         }

         result = null;
      }

      return result;
   }

   @Override
   public void onMethodCall(MethodCall call, Result result) {
      // getConfig answers with the empty record's map, not the loaded attribution. getAttribution
      // runs on the single-thread executor instead of the calling thread, and any other method
      // replies not implemented.
      if("getConfig".equals(call.method)) {
         ((ResultSink)result).success(toMap(AttributionInfo.empty()));
      } else if("getAttribution".equals(call.method)) {
         ((ExecutorService)this.executor).execute(new AttributionRunnable(15, this, (ResultSink) result));
      } else {
         ((ResultSink)result).notImplemented();
      }
   }
}
