/*
 * Immutable pair of the IOException a load hit and the count of errors it has had so far.
 */
package loaderror;

import java.io.IOException;

/** A load error and how many errors the load has had. */
public class LoadErrorInfo {
    public final IOException exception;
    public final int errorCount;

    public LoadErrorInfo(IOException exception, int errorCount) {
        this.exception = exception;
        this.errorCount = errorCount;
    }
}
