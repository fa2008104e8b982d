/*
 * Reply handle that answers with a value or marks the method unimplemented.
 */
package app.channel;

public interface ResultSink extends Result {
   void success(Object result);

   void notImplemented();
}
