package com.google.android.gms.internal.measurement;

/** Stand-in for the obfuscated measurement SDK class of this name: a boolean flag. */
public class J3_2 {
    public static final MeasurementFlag<Boolean> a = new MeasurementFlag<>(false);
}
