/*
 * Supplies a TaskResult on each call, taking no arguments and declaring no checked exceptions.
 */
package work;

/** Gives the result of a piece of work. */
public interface ResultFactory {
    TaskResult call();
}
