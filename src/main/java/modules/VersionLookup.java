package modules;

import android.content.Context;

/** Looks up the versions of a named module. */
public interface VersionLookup {
    int getLocalVersion(Context context, String str);

    int getRemoteVersion(Context context, String str, boolean z);
}
