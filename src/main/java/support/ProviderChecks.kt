/*
 * Two helpers. One returns a provided value or throws NullPointerException for null. The other
 * rethrows only VirtualMachineError and LinkageError and lets other errors pass.
 */
package support

/** Checks on what a provider gives. */
object ProviderChecks {
    fun <T> checkProvided(value: T?): T = value ?: throw NullPointerException("Cannot provide null")
}

/** Handling of errors caught while subscribing. */
object ErrorHandling {
    /** Rethrows the errors no caller can recover from. */
    fun throwIfFatal(e: Throwable) {
        if (e is VirtualMachineError || e is LinkageError) throw e
    }
}
