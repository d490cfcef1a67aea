/*
 * IOException carrying an integer reason code, which also appears in its message as "Reason: "
 * plus the code.
 */
package datasource;

import java.io.IOException;

/** Reading data failed for the given reason. */
public class DataReadException extends IOException {
    public final int reason;

    public DataReadException(int reason) {
        super("Reason: " + reason);
        this.reason = reason;
    }
}
