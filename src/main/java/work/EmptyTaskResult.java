package work;

/** A result that carries nothing. */
public class EmptyTaskResult implements TaskResult {
}
