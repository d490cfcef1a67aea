/*
 * Runs create once on the first get, then returns the cached value.
 */
package logging

/** A value made the first time it is asked for. */
class LazyValue(create: () -> Any?) {
    private val value by lazy(create)

    fun get() = value
}
