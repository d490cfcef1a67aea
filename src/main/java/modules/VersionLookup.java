/*
 * Interface to look up a named module's local and remote versions in a context.
 */
package modules;

import android.content.Context;

/** Looks up the versions of a named module. */
public interface VersionLookup {
    int getLocalVersion(Context context, String name);

    int getRemoteVersion(Context context, String name, boolean z);
}
