package loader;

import java.io.IOException;

/** The loader itself failed; such a load is not retried. */
public class LoaderFailureException extends IOException {
}
