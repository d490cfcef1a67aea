/*
 * Interface that yields a flag's current value as an untyped object.
 */
package flags;

/** Gives the current value of a flag. */
public interface FlagValueSource {
    Object getFlagValue();
}
