/*
 * Stand-in for the push service's FirebaseMessaging, which can't be had here: it holds the app
 * info in field a, as the plugin reads it, and only records an auto-init request.
 */
package com.google.firebase.messaging;

import app.firebase.FirebaseAppInfo;

public class FirebaseMessaging {
   public final FirebaseAppInfo a;
   public boolean autoInitRequested;

   public FirebaseMessaging(FirebaseAppInfo app) {
      this.a = app;
   }

   public void requestAutoInit() {
      this.autoInitRequested = true;
   }
}
