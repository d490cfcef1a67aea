package channel;

/** A call that came in over a method channel. */
public class MethodCall {
}
