/*
 * Handler interface for method-channel calls, answering each through its result.
 */
package channel;

/** Answers calls that come in over a method channel. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
