/*
 * Set of the fallback type codes a load may use; duplicates collapse, and an empty argument list
 * allows none.
 */
package loader;

import java.util.HashSet;
import java.util.Set;

/** The types of fallback a load can turn to. */
public class FallbackOptions {
    private final Set<Integer> types = new HashSet<>();

    public FallbackOptions(int... types) {
        for (int type : types) {
            this.types.add(type);
        }
    }

    public boolean isFallbackAvailable(int type) {
        return types.contains(type);
    }
}
