package work;

/** The result of a piece of work. */
public interface TaskResult {
}
