package app.datacollection;

/**
 * The app's data-collection default; the plugin reads it under this object's lock.
 */
public final class DataCollectionState {
   public boolean autoInitEnabled;

   public DataCollectionState(boolean autoInitEnabled) {
      this.autoInitEnabled = autoInitEnabled;
   }
}
