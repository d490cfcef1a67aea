/*
 * Untyped predicate interface that returns whether a given object passes the test.
 */
package reactive;

/** Tests a value. */
public interface ValuePredicate {
    boolean test(Object obj);
}
