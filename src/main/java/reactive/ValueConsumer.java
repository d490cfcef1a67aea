/*
 * Untyped consumer interface that accepts one object and returns nothing.
 */
package reactive;

/** Takes a value. */
public interface ValueConsumer {
    void accept(Object obj);
}
