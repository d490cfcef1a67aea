/*
 * A process-wide registry. track appends an executor to a static copy-on-write list, which readers
 * can walk while others add to it; duplicates are kept.
 */
package threading;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/** Holds the executors handed out, so that they can be found and shut down. */
public final class ExecutorTracker {
    public static final List<ExecutorService> executors = new CopyOnWriteArrayList<>();

    public static void track(ExecutorService executor) {
        executors.add(executor);
    }
}
