/*
 * Carries an activity result as its code and optional data, and names the callback told of it.
 */
package activityresult

import android.content.Intent

/** The result an activity or intent sender gave back. */
class ActivityOutcome(@JvmField val resultCode: Int, @JvmField val data: Intent?)

/** Told of an activity result. */
interface ResultCallback {
    fun onActivityResult(result: Any?)
}
