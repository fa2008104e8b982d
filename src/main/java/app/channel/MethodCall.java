/*
 * Holds the name of the method invoked over a channel.
 */
package app.channel;

public final class MethodCall {
   public final String method;

   public MethodCall(String method) {
      this.method = method;
   }
}
