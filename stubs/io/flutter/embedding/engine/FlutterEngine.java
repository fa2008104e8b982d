/*
 * Stand-in for the Flutter engine, which can't be had here: no Dart runs. Its messenger keeps
 * the handler of each channel name, and the Dart side (a test, the README's start) delivers
 * method calls to a channel through send().
 */
package io.flutter.embedding.engine;

import app.channel.BinaryMessenger;
import app.channel.MethodCall;
import app.channel.MethodCallHandler;
import app.channel.Result;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngine {
   private final Messenger messenger = new Messenger();

   public Messenger getMessenger() {
      return this.messenger;
   }

   public static final class Messenger implements BinaryMessenger {
      private final Map<String, MethodCallHandler> handlers = new HashMap<>();

      @Override
      public void setMethodCallHandler(String channel, MethodCallHandler handler) {
         this.handlers.put(channel, handler);
      }

      public void send(String channel, MethodCall call, Result result) {
         this.handlers.get(channel).onMethodCall(call, result);
      }
   }
}
