package datasource;

import java.io.IOException;

/** Cleartext traffic is not permitted; such a load is not retried. */
public class CleartextBlockedException extends IOException {
}
