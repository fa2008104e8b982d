/*
 * Binds a name to a messenger. Setting a handler hands it to the messenger under that name, so
 * calls on that name reach it.
 */
package app.channel;

public final class MethodChannel {
   public final BinaryMessenger messenger;
   public final String name;

   public MethodChannel(BinaryMessenger messenger, String name) {
      this.messenger = messenger;
      this.name = name;
   }

   public void setMethodCallHandler(MethodCallHandler handler) {
      this.messenger.setMethodCallHandler(this.name, handler);
   }
}
