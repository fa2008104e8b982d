/*
 * Stand-in for Flutter's host activity: the Flutter engine can't be had here. It makes a
 * stand-in engine in onCreate and hands it to configureFlutterEngine, as the real host does.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
   private FlutterEngine flutterEngine;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.flutterEngine = new FlutterEngine();
      configureFlutterEngine(this.flutterEngine);
   }

   public void configureFlutterEngine(FlutterEngine flutterEngine) {
   }

   public FlutterEngine getFlutterEngine() {
      return this.flutterEngine;
   }
}
