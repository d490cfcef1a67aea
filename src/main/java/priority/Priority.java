/*
 * Three priority levels for scheduled work: default, highest and very low.
 */
package priority;

/** Priority of scheduled work. */
public enum Priority {
    DEFAULT,
    HIGHEST,
    VERY_LOW
}
