package parser;

import java.io.IOException;

/** Loaded data could not be parsed; such a load is not retried. */
public class ParseFailureException extends IOException {
}
