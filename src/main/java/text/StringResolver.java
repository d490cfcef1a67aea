/*
 * One method mapping two keys to a string; the result may be null.
 */
package text;

/** Resolves a string from two keys. */
public interface StringResolver {
    String resolveString(String str, String str2);
}
