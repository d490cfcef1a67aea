// Stand-ins for the obfuscated fragment manager classes of androidx.fragment: just the pending
// intent-sender requests and the fragments they were started for.
package androidx.fragment.app

import android.content.Intent
import java.util.ArrayDeque

/** Stand-in: an intent-sender request, started by the fragment g with request code w. */
class L_2(@JvmField val g: String, @JvmField val w: Int)

/** Stand-in: a fragment; k receives the result of a request it started. */
open class StubFragment {
    open fun k(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}

/** Stand-in: the fragments by their who. */
class FragmentStore {
    @JvmField val fragments = HashMap<String, StubFragment>()

    fun s(who: String) = fragments[who]
}

/** Stand-in: a fragment manager, with its pending requests in order in E and its fragments in c. */
open class P_2 {
    @JvmField val E = ArrayDeque<L_2>()
    @JvmField val c = FragmentStore()
}

/** Stand-in: the fragment manager of an activity. */
class Q_2 : P_2()
