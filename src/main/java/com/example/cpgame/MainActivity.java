/*
 * Flutter entry activity. Configuring the engine constructs the attribution plugin from this
 * activity and the engine's messenger.
 */
package com.example.cpgame;

import app.taltevan.ApkAttributionPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {
   @Override
   public void configureFlutterEngine(FlutterEngine flutterEngine) {
      new ApkAttributionPlugin(this, flutterEngine.getMessenger());
   }
}
