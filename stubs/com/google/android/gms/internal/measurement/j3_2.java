package com.google.android.gms.internal.measurement;

/** Stand-in for the obfuscated measurement SDK class of this name: the flag read before the others. */
public class j3_2 {
    public static final MeasurementFlag<Boolean> w = new MeasurementFlag<>(true);
}
