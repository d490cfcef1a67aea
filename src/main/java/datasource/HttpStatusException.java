/*
 * IOException carrying the server's error status code; the message reads, for example, "Response
 * code: 404".
 */
package datasource;

import java.io.IOException;

/** The server answered with an error status. */
public class HttpStatusException extends IOException {
    public final int responseCode;

    public HttpStatusException(int responseCode) {
        super("Response code: " + responseCode);
        this.responseCode = responseCode;
    }
}
