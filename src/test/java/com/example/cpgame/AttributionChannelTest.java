package com.example.cpgame;

import static app.apk.TestApk.ARFB;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import app.apk.TestApk;
import app.channel.MethodCall;
import app.channel.ResultSink;

import io.flutter.embedding.engine.FlutterEngine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttributionChannelTest {
   static final String CHANNEL = "cpgame/apk_attribution";
   static final String JSON = "{\"fbc\":\"fb.1.abc\",\"tenantId\":7,\"ts\":1700000000}";

   static final class Replies implements ResultSink {
      final List<Object> values = new ArrayList<>();

      @Override
      public void success(Object result) {
         this.values.add(result);
      }

      @Override
      public void notImplemented() {
         this.values.add("notImplemented");
      }
   }

   /** Launches the app over an APK with the given signing block and EOCD comment. */
   static FlutterEngine.Messenger launch(byte[] block, byte[] comment) throws Exception {
      RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = TestApk.write(block, comment).getPath();
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      return activity.getFlutterEngine().getMessenger();
   }

   static Object call(FlutterEngine.Messenger messenger, String method) throws Exception {
      Replies replies = new Replies();
      messenger.send(CHANNEL, new MethodCall(method), replies);
      for (int i = 0; i < 500 && replies.values.isEmpty(); i++) {
         Thread.sleep(10);
         shadowOf(Looper.getMainLooper()).idle();
      }
      assertEquals(1, replies.values.size());
      return replies.values.get(0);
   }

   static SharedPreferences prefs() {
      return RuntimeEnvironment.getApplication().getSharedPreferences("cpgame_apk_attribution", 0);
   }

   static void assertRecord(Object reply, String fbc, long tenantId, long ts, String source) {
      Map<?, ?> map = (Map<?, ?>) reply;
      assertEquals(fbc, map.get("fbc"));
      assertEquals(tenantId, map.get("tenantId"));
      assertEquals(ts, map.get("ts"));
      assertEquals(source, map.get("source"));
      assertEquals(true, map.get("enabled"));
      assertEquals(648L, map.get("eventConfigId"));
      assertEquals(99, map.get("eventType"));
      assertEquals("0", map.get("pixelId"));
   }

   /** The README's start: prints what the channel answers. */
   @Test
   public void startAnswersConfigAndAttribution() throws Exception {
      FlutterEngine.Messenger messenger = launch(TestApk.signingBlock(TestApk.pair(ARFB, JSON.getBytes(StandardCharsets.UTF_8))), new byte[0]);
      Object config = call(messenger, "getConfig");
      System.out.println("getConfig -> " + config);
      assertRecord(config, "", 0L, 0L, "none");
      // The start-up load saves the fbc before any getAttribution.
      for (int i = 0; i < 500 && !prefs().contains("fbc"); i++) {
         Thread.sleep(10);
      }
      assertEquals("fb.1.abc", prefs().getString("fbc", null));
      Object attribution = call(messenger, "getAttribution");
      System.out.println("getAttribution -> " + attribution);
      assertRecord(attribution, "fb.1.abc", 7L, 1700000000L, "signingBlock");
   }

   @Test
   public void laterLaunchAnswersFromPreferences() throws Exception {
      byte[] block = TestApk.signingBlock(TestApk.pair(ARFB, JSON.getBytes(StandardCharsets.UTF_8)));
      call(launch(block, new byte[0]), "getAttribution");
      Object reply = call(launch(new byte[0], new byte[0]), "getAttribution");
      assertRecord(reply, "fb.1.abc", 7L, 1700000000L, "sharedPreferences");
   }

   @Test
   public void eocdCommentIsReadWithoutSigningBlock() throws Exception {
      Object reply = call(launch(new byte[0], TestApk.comment(JSON)), "getAttribution");
      assertRecord(reply, "fb.1.abc", 7L, 1700000000L, "eocdComment");
   }

   @Test
   public void missingOrInvalidFbcAnswersEmptyAndSavesNothing() throws Exception {
      assertRecord(call(launch(new byte[0], new byte[0]), "getAttribution"), "", 0L, 0L, "none");
      assertRecord(call(launch(new byte[0], TestApk.comment("{\"fbc\":\"\",\"tenantId\":7}")), "getAttribution"), "", 0L, 0L, "none");
      assertRecord(call(launch(new byte[0], TestApk.comment("{\"fbc\":\"fb.\\u0001x\"}")), "getAttribution"), "", 0L, 0L, "none");
      assertEquals(false, prefs().contains("fbc"));
   }

   @Test
   public void otherMethodsAreNotImplemented() throws Exception {
      assertEquals("notImplemented", call(launch(new byte[0], new byte[0]), "getSomethingElse"));
   }
}
