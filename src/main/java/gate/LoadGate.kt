/*
 * Process-wide open flag guarded by a shared lock object; it starts open.
 */
package gate

/** Whether loads may deliver their results; read under the lock. */
object LoadGate {
    val lock = Any()
    var isOpen = true
}
