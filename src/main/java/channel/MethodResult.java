package channel;

/** Where the answer to a method call goes. */
public interface MethodResult {
}
