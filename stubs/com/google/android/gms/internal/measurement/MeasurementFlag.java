package com.google.android.gms.internal.measurement;

import flags.FlagRegistry;

/** Stand-in for a flag of the obfuscated measurement SDK: holds a current value, registered in FlagRegistry. */
public class MeasurementFlag<T> {
    private volatile T value;

    public MeasurementFlag(T value) {
        this.value = value;
        FlagRegistry.entries.add(this);
    }

    public T b() {
        return value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
