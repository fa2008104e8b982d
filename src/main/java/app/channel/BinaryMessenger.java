/*
 * Declares how a handler is bound to a named channel.
 */
package app.channel;

public interface BinaryMessenger {
   void setMethodCallHandler(String channel, MethodCallHandler handler);
}
