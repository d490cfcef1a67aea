/*
 * Writes debug lines and throwable reports under one log tag; a report puts the stack trace on the
 * lines after the message, at the given priority.
 */
package logging;

import android.util.Log;

/** Logs the BLE layer's messages under one tag. */
public class Logger {
    public static final String TAG = "BleLogger";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void logThrowable(int priority, Throwable throwable, String message) {
        Log.println(priority, TAG, message + '\n' + Log.getStackTraceString(throwable));
    }
}
