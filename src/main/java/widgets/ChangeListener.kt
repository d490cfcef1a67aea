/*
 * A single-method callback that receives a widget's state as an int snapshot.
 */
package widgets

/** Told of a widget's state changes. */
interface ChangeListener {
    fun onSnapshot(state: Int)
}
