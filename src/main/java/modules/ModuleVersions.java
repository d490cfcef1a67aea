/*
 * Reads a module's version in two ways: from the app's manifest meta-data integer of that name, or
 * from the version code of an installed package of that name.
 */
package modules;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Module versions: the app's own from its meta-data, the device's from the installed package of that name. */
public final class ModuleVersions {
    public static int getLocalVersion(Context context, String name) {
        Bundle metaData = context.getApplicationInfo().metaData;
        // Both a missing meta-data bundle and a missing key give 0.
        return metaData == null ? 0 : metaData.getInt(name, 0);
    }

    public static int getRemoteVersion(Context context, String name, boolean z) {
        try {
            // The long version code is cast to int, so only its low 32 bits remain.
            return (int) context.getPackageManager().getPackageInfo(name, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gives 0, like a missing local version.
            return 0;
        }
    }
}
