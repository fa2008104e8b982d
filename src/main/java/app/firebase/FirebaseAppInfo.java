/*
 * Pairs an Android context with a supplier of the data-collection state, and tracks whether the
 * app info was deleted. After delete runs, every later checkNotDeleted throws
 * IllegalStateException.
 */
package app.firebase;

import android.content.Context;

import app.datacollection.DataCollectionState;

import java.util.function.Supplier;

/**
 * The app's context and its components; components.get() gives the DataCollectionState.
 */
public final class FirebaseAppInfo {
   public final Context context;
   public final Supplier<DataCollectionState> components;
   /**
    * Volatile, so a deletion made on one thread is seen by checks on any other.
    */
   private volatile boolean deleted;

   public FirebaseAppInfo(Context context, Supplier<DataCollectionState> components) {
      this.context = context;
      this.components = components;
   }

   public void delete() {
      this.deleted = true;
   }

   public void checkNotDeleted() {
      if (this.deleted) {
         throw new IllegalStateException("FirebaseAppInfo was deleted");
      }
   }
}
