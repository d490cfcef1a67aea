/*
 * Method-channel result backed by a CompletableFuture; success completes it, and only the first
 * completion counts.
 */
package plugin;

import channel.MethodResult;
import java.util.concurrent.CompletableFuture;

/** The reply to one method call; whoever waits on it gets the value given to success. */
public class ReplyResult extends CompletableFuture<Object> implements MethodResult {
    public void success(Object value) {
        complete(value);
    }
}
