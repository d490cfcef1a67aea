package com.google.android.gms.internal.measurement;

/** Stand-in for the obfuscated measurement SDK class of this name: w.g.g reaches the shared I3_2. */
public class H3_2<T> {
    public static final H3_2<H3_2<I3_2>> w = new H3_2<>(new H3_2<>(new I3_2()));
    public final T g;

    public H3_2(T g) {
        this.g = g;
    }
}
