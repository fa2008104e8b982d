package app.firebase;

import android.content.Context;

import java.util.function.Supplier;

/**
 * The app's context and its components; components.get() gives the DataCollectionState.
 */
public final class FirebaseAppInfo {
   public final Context context;
   public final Supplier<Object> components;
   private volatile boolean deleted;

   public FirebaseAppInfo(Context context, Supplier<Object> components) {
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
