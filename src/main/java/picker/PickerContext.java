/*
 * Context wrapper that delegates everything to its base context and adds no behavior of its own.
 */
package picker;

import android.content.Context;
import android.content.ContextWrapper;

/** The context a picked file is copied in: its content resolver and cache dir. */
public class PickerContext extends ContextWrapper {
    public PickerContext(Context base) {
        super(base);
    }
}
