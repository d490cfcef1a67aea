/*
 * Logs a BLE-layer message as a warning under the shared tag.
 */
package logging;

import android.util.Log;

/** The BLE layer's logger, as ValueFactory calls it. */
public class BleLogger extends Logger {
    public static void log(String message) {
        Log.w(TAG, message);
    }
}
