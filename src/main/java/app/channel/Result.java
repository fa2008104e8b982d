package app.channel;

/**
 * The reply handle that comes with each MethodCall.
 */
public interface Result {
}
