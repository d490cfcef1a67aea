/*
 * Callback for a profile install's result code and response.
 */
package profiling

import java.io.Serializable

/** Told how a profile install went. */
interface InstallDiagnostics {
    fun logCompressed()

    fun onInstallResult(resultCode: Int, response: Serializable?)
}
