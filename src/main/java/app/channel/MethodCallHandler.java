/*
 * Callback that receives each method call with its reply handle.
 */
package app.channel;

public interface MethodCallHandler {
   void onMethodCall(MethodCall call, Result result);
}
