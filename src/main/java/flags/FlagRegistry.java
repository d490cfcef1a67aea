/*
 * Global list of flags; copy-on-write, so iterators see a snapshot unaffected by concurrent adds.
 */
package flags;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Every flag created registers itself here. */
public final class FlagRegistry {
    public static final List<Object> entries = new CopyOnWriteArrayList<>();
}
