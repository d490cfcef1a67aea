/*
 * Immutable holder of an API level number, set once at construction.
 */
package compat;

/** The device's API level. */
public class ApiLevel {
    public final int level;

    public ApiLevel(int level) {
        this.level = level;
    }
}
